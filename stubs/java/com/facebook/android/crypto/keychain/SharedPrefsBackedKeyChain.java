// Stand-in for Conceal's SharedPrefsBackedKeyChain (Conceal's native library cannot load on a host
// JVM). A random 256-bit key is made once and kept, Base64-encoded, in a SharedPreferences file.
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.security.SecureRandom;
import java.util.Base64;

public class SharedPrefsBackedKeyChain implements KeyChain {
    /**
     * This preferences file name is not the one Conceal uses, so a key stored by the real library
     * is not found, and a new one is made.
     */
    private static final String PREFS = "stub_conceal_keychain";
    private static final String KEY_CIPHER = "cipher_key";
    private static final int KEY_BYTES = 32;

    private final SharedPreferences prefs;

    public SharedPrefsBackedKeyChain(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public byte[] getCipherKey() throws KeyChainException {
        synchronized (SharedPrefsBackedKeyChain.class) {
            String stored = prefs.getString(KEY_CIPHER, null);
            if (stored != null) {
                try {
                    byte[] key = Base64.getDecoder().decode(stored);
                    if (key.length == KEY_BYTES) return key;
                } catch (IllegalArgumentException e) {
                    throw new KeyChainException("Stored key is not valid Base64", e);
                }
                throw new KeyChainException("Stored key has the wrong length", null);
            }
            byte[] key = new byte[KEY_BYTES];
            new SecureRandom().nextBytes(key);
            if (!prefs.edit().putString(KEY_CIPHER, Base64.getEncoder().encodeToString(key)).commit()) {
                throw new KeyChainException("Could not store the new key", null);
            }
            return key;
        }
    }
}
