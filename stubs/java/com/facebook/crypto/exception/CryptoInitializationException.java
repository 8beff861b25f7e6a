// Stand-in for Conceal's CryptoInitializationException: Conceal's native library cannot load on a
// host JVM, so com.facebook.crypto is a pure-Java (javax.crypto AES-GCM) stand-in.
package com.facebook.crypto.exception;

public class CryptoInitializationException extends Exception {
    public CryptoInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
