// Stand-in for the app's backend: finds the endpoint for a path, writes the answer, logs it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The one handler behind both listeners. Paths are matched exactly first, then by the longest
 * registered prefix; the method must match too ("*" takes any). Hosts are not told apart: every
 * stand-in host name reaches the same routes.
 * <p>
 * Routes added with {@link #api} are the app's API: unless the endpoint set a "token" header
 * itself, the answer gets the session headers of {@link Sessions#attach}. Routes added with
 * {@link #plain} / {@link #plainPrefix} (files, admin) get none.
 */
final class Router implements HttpHandler {

    private static final class Route {
        final String method;
        final String path;
        final boolean api;
        final Endpoint endpoint;

        Route(String method, String path, boolean api, Endpoint endpoint) {
            this.method = method;
            this.path = path;
            this.api = api;
            this.endpoint = endpoint;
        }

        boolean accepts(String requestMethod) {
            return method.equals("*") || method.equals(requestMethod);
        }
    }

    private final Sessions sessions;
    private final Map<String, List<Route>> exact = new HashMap<>();
    private final List<Route> prefixes = new ArrayList<>();

    Router(Sessions sessions) {
        this.sessions = sessions;
    }

    /** An app API path, answered with the session headers. */
    void api(String method, String path, Endpoint endpoint) {
        exact.computeIfAbsent(path, k -> new ArrayList<>()).add(new Route(method, path, true, endpoint));
    }

    void plain(String method, String path, Endpoint endpoint) {
        exact.computeIfAbsent(path, k -> new ArrayList<>()).add(new Route(method, path, false, endpoint));
    }

    /** Every path starting with prefix, e.g. a folder of files. */
    void plainPrefix(String method, String prefix, Endpoint endpoint) {
        prefixes.add(new Route(method, prefix, false, endpoint));
        prefixes.sort(Comparator.comparingInt((Route r) -> r.path.length()).reversed());
    }

    @Override
    public void handle(HttpExchange exchange) {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange);
            reply = dispatch(request);
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(500, JsonMap.fail("stand-in server error: " + t));
        }
        int length = reply.body.length;
        // Logged before the answer goes out, so the line is printed by the time the client has
        // its answer.
        String line = request != null ? request.requestLine()
                : exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getProtocol();
        Log.line(exchange.getRemoteAddress().getAddress().getHostAddress() + " "
                + exchange.getRequestHeaders().getFirst("Host") + " \"" + line + "\" " + reply.status + " " + length);
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            boolean noBody = length == 0 || exchange.getRequestMethod().equalsIgnoreCase("HEAD");
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            Log.line("could not send the answer: " + e);
        } finally {
            exchange.close();
        }
    }

    private Reply dispatch(Request request) throws Exception {
        List<Route> candidates = exact.get(request.path);
        if (candidates == null) {
            for (Route route : prefixes) {
                if (request.path.startsWith(route.path)) {
                    candidates = new ArrayList<>();
                    for (Route same : prefixes) {
                        if (same.path.equals(route.path)) {
                            candidates.add(same);
                        }
                    }
                    break;
                }
            }
        }
        if (candidates == null) {
            return Reply.json(404, JsonMap.fail("No such path: " + request.path));
        }
        Set<String> allowed = new LinkedHashSet<>();
        for (Route route : candidates) {
            if (route.accepts(request.method)) {
                Reply reply = route.endpoint.handle(request);
                if (route.api && !reply.hasHeader("token")) {
                    sessions.attach(request, reply);
                }
                return reply;
            }
            allowed.add(route.method);
        }
        return Reply.json(405, JsonMap.fail(request.method + " not allowed on " + request.path))
                .header("Allow", String.join(", ", allowed));
    }
}
