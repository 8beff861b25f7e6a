// Stand-in for Conceal's SystemNativeCryptoLibrary: Conceal's libconceal.so is Android-only and
// cannot load on a host JVM. Checks once that javax.crypto provides AES/GCM/NoPadding.
package com.facebook.crypto.util;

import com.facebook.crypto.exception.CryptoInitializationException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class SystemNativeCryptoLibrary implements NativeCryptoLibrary {
    private static volatile boolean loaded;

    public SystemNativeCryptoLibrary() {
    }

    @Override
    public void ensureCryptoLoaded() throws CryptoInitializationException {
        if (loaded) return;
        try {
            Cipher.getInstance("AES/GCM/NoPadding");
            loaded = true;
        } catch (GeneralSecurityException e) {
            throw new CryptoInitializationException("AES-GCM is not available", e);
        }
    }
}
