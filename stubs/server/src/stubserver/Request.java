// Stand-in for the app's backend: one incoming request, parsed.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Method, path, parameters and headers of a request. Query parameters and the fields of a
 * form-encoded body are merged into one set of parameters; when a name comes more than once the
 * last value wins (copycount.php's path carries a literal "custid=%s" before the real custid).
 */
final class Request {

    private static final int MAX_BODY = 32 * 1024 * 1024;

    final HttpExchange exchange;
    final String method;
    final String path;
    final byte[] body;
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        this.body = readBody(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.ISO_8859_1));
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            if (out.size() > MAX_BODY) {
                throw new IOException("request body over " + MAX_BODY + " bytes");
            }
        }
        return out.toByteArray();
    }

    private void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    /**
     * Form decoding ("+" is a space, %XX a UTF-8 byte) that leaves a malformed escape such as a
     * bare "%s" as it is instead of failing.
     */
    static String decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                if (Character.isHighSurrogate(c) && i + 1 < text.length()) {
                    bytes = text.substring(i, i + 2).getBytes(StandardCharsets.UTF_8);
                    i++;
                }
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /** The parameter's last value, or "" when it was not sent. */
    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(values.size() - 1);
    }

    boolean has(String name) {
        return params.containsKey(name);
    }

    List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    /** The header's value, or "" when absent. */
    String header(String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    /**
     * The session token the app sends: "Authorization: Bearer &lt;token&gt;", or a bare "token"
     * header. "" when there is none.
     */
    String bearer() {
        String auth = header("Authorization").trim();
        if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return auth.substring(7).trim();
        }
        return header("token").trim();
    }

    String clientAddress() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    boolean isHttps() {
        return exchange instanceof HttpsExchange;
    }

    /** Scheme and host the request was sent to, e.g. "https://newsstand.example/". */
    String baseUrl() {
        String host = header("Host");
        if (host.isEmpty()) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        return (isHttps() ? "https://" : "http://") + host + "/";
    }

    /** The request line as sent, for the log. */
    String requestLine() {
        return exchange.getRequestMethod() + " " + exchange.getRequestURI().toString() + " " + exchange.getProtocol();
    }
}
