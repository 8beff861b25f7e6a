// Stand-in for Conceal's Entity (Conceal's native library cannot load on a host JVM). Names the data;
// the name is bound to the ciphertext as AES-GCM associated data.
package com.facebook.crypto;

import java.nio.charset.StandardCharsets;

public class Entity {
    private final String name;

    public Entity(String name) {
        this.name = name;
    }

    byte[] getBytes() {
        return name.getBytes(StandardCharsets.UTF_8);
    }
}
