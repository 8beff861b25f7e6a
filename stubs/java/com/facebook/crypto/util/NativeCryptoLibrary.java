// Stand-in for Conceal's NativeCryptoLibrary (Conceal's native library cannot load on a host JVM).
// Here "loading" means checking that the JVM provides AES-GCM.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

public interface NativeCryptoLibrary {
    void ensureCryptoLoaded() throws CryptoInitializationException;
}
