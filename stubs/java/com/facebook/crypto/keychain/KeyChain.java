// Stand-in for Conceal's KeyChain (Conceal's native library cannot load on a host JVM). Supplies the
// 256-bit AES key the Crypto stand-in uses.
package com.facebook.crypto.keychain;

import com.facebook.crypto.exception.KeyChainException;

public interface KeyChain {
    byte[] getCipherKey() throws KeyChainException;
}
