// Stand-in for Conceal's KeyChainException (see CryptoInitializationException for why Conceal is
// replaced).
package com.facebook.crypto.exception;

public class KeyChainException extends Exception {
    public KeyChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
