// Stand-in for the app's backend: the admin paths tests use to change the running server's data.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * GET  /stub/data               names of the data files
 * GET  /stub/data/NAME.json     a data file as it is now (requests may have changed it)
 * PUT  /stub/data/NAME.json     replaces that data file's content for the rest of the run
 * POST /stub/reset              every data file back as on disk; sessions and uploads dropped
 */
final class AdminEndpoints {

    private static final String DATA = "/stub/data";

    private final DataStore store;

    AdminEndpoints(DataStore store) {
        this.store = store;
    }

    void register(Router router) {
        router.plain("GET", DATA, request -> Reply.json(store.names()));
        router.plainPrefix("GET", DATA + "/", this::getFile);
        router.plainPrefix("PUT", DATA + "/", this::putFile);
        router.plain("POST", "/stub/reset", request -> {
            store.reset();
            return Reply.json(JsonMap.success("Data reloaded from disk: " + store.names()));
        });
    }

    /** "accounts" for /stub/data/accounts.json, null for anything else. */
    private static String fileName(Request request) {
        String name = request.path.substring(DATA.length() + 1);
        return name.matches("[A-Za-z0-9_-]+\\.json") ? DataStore.baseName(name) : null;
    }

    private Reply getFile(Request request) {
        String name = fileName(request);
        JsonElement content = name == null ? null : store.json(name);
        if (content == null) {
            return Reply.json(404, JsonMap.fail("No data file " + request.path.substring(DATA.length() + 1)));
        }
        return Reply.bytes(Reply.JSON, DataStore.DATA.toJson(content).getBytes(StandardCharsets.UTF_8));
    }

    private Reply putFile(Request request) {
        String name = fileName(request);
        if (name == null) {
            return Reply.json(400, JsonMap.fail("Name the file as /stub/data/NAME.json"));
        }
        JsonElement content;
        try {
            content = JsonParser.parseString(new String(request.body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return Reply.json(400, JsonMap.fail("Not JSON: " + e.getMessage()));
        }
        if (content.isJsonNull()) {
            return Reply.json(400, JsonMap.fail("Empty body"));
        }
        boolean existed = store.has(name);
        store.replace(name, content);
        return Reply.json(JsonMap.success((existed ? "Replaced " : "Added ") + name + ".json"));
    }
}
