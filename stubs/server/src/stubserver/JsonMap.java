// Stand-in for the app's backend: small builder for JSON answers.
package stubserver;

import java.util.LinkedHashMap;

/**
 * A JSON object in the order the keys were put, e.g.
 * {@code JsonMap.of("state", "fail", "message", "Email not registered")}.
 */
final class JsonMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    static JsonMap of(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must pair up");
        }
        JsonMap map = new JsonMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    JsonMap with(String key, Object value) {
        put(key, value);
        return this;
    }

    /** The usual {"state":"fail","message":...} answer of the app's API. */
    static JsonMap fail(String message) {
        return of("state", "fail", "message", message);
    }

    static JsonMap success(String message) {
        return of("state", "success", "message", message);
    }
}
