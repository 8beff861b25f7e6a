// Stand-in for the app's backend: the data files, held in memory for the run.
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Every *.json file of the data folder, parsed at start, kept in memory and changed there by the
 * requests (accounts registering, passwords changing...). Files on disk are never written:
 * reset() reads them again. A data file is named by its base name, "accounts" for
 * accounts.json.
 * <p>
 * Data files use snake_case keys; {@link #DATA} maps them onto camelCase Java fields, so a data
 * class needs no annotations. Files uploaded by requests (profile pictures) are kept here too,
 * by URL path, and are dropped on reset.
 */
final class DataStore {

    /** Reads and writes the data files: snake_case keys onto camelCase fields. */
    static final Gson DATA = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(String.class, new NullAsEmpty())
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();

    /** Writes the answers: keys exactly as given. */
    static final Gson REPLY = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Text fields of the data classes read a JSON null as "" (and write null as ""), so data
     * put by a test with nulls in it does not break the comparisons in the endpoints.
     */
    private static final class NullAsEmpty extends TypeAdapter<String> {
        @Override
        public void write(JsonWriter out, String value) throws IOException {
            out.value(value == null ? "" : value);
        }

        @Override
        public String read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            return in.nextString();
        }
    }

    /** A file kept in memory, served back by GET. */
    static final class StoredFile {
        final String contentType;
        final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Path dir;
    private final Map<String, JsonElement> files = new TreeMap<>();
    private final Map<String, StoredFile> uploads = new ConcurrentHashMap<>();
    private final List<Runnable> resetListeners = new ArrayList<>();

    DataStore(Path dir) throws IOException {
        this.dir = dir;
        if (!Files.isDirectory(dir)) {
            throw new IOException("data folder not found: " + dir.toAbsolutePath());
        }
        load();
    }

    private void load() throws IOException {
        files.clear();
        try (DirectoryStream<Path> list = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : list) {
                try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    files.put(baseName(file.getFileName().toString()), JsonParser.parseReader(in));
                } catch (RuntimeException e) {
                    throw new IOException("bad JSON in " + file + ": " + e.getMessage(), e);
                }
            }
        }
    }

    static String baseName(String fileName) {
        return fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - 5) : fileName;
    }

    synchronized List<String> names() {
        return new ArrayList<>(files.keySet());
    }

    synchronized boolean has(String name) {
        return files.containsKey(name);
    }

    /** A copy of the current content, or null when there is no such data file. */
    synchronized JsonElement json(String name) {
        JsonElement element = files.get(name);
        return element == null ? null : element.deepCopy();
    }

    /** The current content read into a data class. */
    synchronized <T> T read(String name, Class<T> type) {
        JsonElement element = files.get(name);
        if (element == null) {
            throw new IllegalStateException("no data file " + name + ".json");
        }
        return DATA.fromJson(element, type);
    }

    /** Replaces the content of a data file (or adds one) for the rest of the run. */
    synchronized void replace(String name, JsonElement content) {
        files.put(name, content.deepCopy());
    }

    synchronized void write(String name, Object content) {
        files.put(name, DATA.toJsonTree(content));
    }

    /**
     * Reads a data file into its class, lets change() work on it, writes it back and hands on
     * what change() returned. Runs under the store's lock, so two requests changing the same
     * file do not lose each other's changes.
     */
    synchronized <T, R> R update(String name, Class<T> type, Function<T, R> change) {
        T content = read(name, type);
        R result = change.apply(content);
        write(name, content);
        return result;
    }

    void putUpload(String path, String contentType, byte[] bytes) {
        uploads.put(path, new StoredFile(contentType, bytes));
    }

    StoredFile upload(String path) {
        return uploads.get(path);
    }

    synchronized void onReset(Runnable listener) {
        resetListeners.add(listener);
    }

    /** Everything back as on disk: data files re-read, uploads and other run state dropped. */
    synchronized void reset() throws IOException {
        load();
        uploads.clear();
        for (Runnable listener : resetListeners) {
            listener.run();
        }
    }
}
