// Stand-in for the app's backend: starts the HTTP and HTTPS listeners and wires the endpoints.
package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry point. Settings come from system properties:
 * <ul>
 * <li>stub.data: folder of the JSON data files (default stubs/server/data)</li>
 * <li>stub.keystore: PKCS12 file holding the certificate for HTTPS (no HTTPS without it)</li>
 * <li>stub.storepass: password of that keystore (default changeit)</li>
 * <li>stub.httpPort: default 80; stub.httpsPort: default 443</li>
 * <li>stub.address: the loopback address to bind, default 127.0.0.1</li>
 * </ul>
 * Both listeners bind that loopback address only and serve the same handlers. SIGTERM stops them through a
 * shutdown hook.
 */
public final class Main {

    private static final String LOOPBACK = "127.0.0.1";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path dataDir = Paths.get(System.getProperty("stub.data", "stubs/server/data"));
        int httpPort = Integer.parseInt(System.getProperty("stub.httpPort", "80"));
        int httpsPort = Integer.parseInt(System.getProperty("stub.httpsPort", "443"));
        String keystore = System.getProperty("stub.keystore");
        String storepass = System.getProperty("stub.storepass", "changeit");

        DataStore store = new DataStore(dataDir);
        Sessions sessions = new Sessions(store);
        Router router = buildRouter(store, sessions);

        ExecutorService executor = Executors.newFixedThreadPool(16);
        InetAddress loopback = InetAddress.getByName(System.getProperty("stub.address", LOOPBACK));

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", router);
        http.setExecutor(executor);

        HttpsServer https = null;
        if (keystore != null && !keystore.isEmpty()) {
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(Paths.get(keystore), storepass)));
            https.createContext("/", router);
            https.setExecutor(executor);
        } else {
            Log.line("stub.keystore not set: HTTPS is off");
        }

        http.start();
        Log.line("HTTP  listening on " + LOOPBACK + ":" + httpPort);
        if (https != null) {
            https.start();
            Log.line("HTTPS listening on " + LOOPBACK + ":" + httpsPort);
        }
        Log.line("data from " + dataDir.toAbsolutePath().normalize() + ": " + store.names());

        final HttpsServer httpsToStop = https;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // stop() waits for the listener's dispatcher to notice, up to a second each, so
            // both listeners are stopped side by side.
            Thread stopHttps = new Thread(() -> {
                if (httpsToStop != null) {
                    httpsToStop.stop(0);
                }
            });
            stopHttps.start();
            http.stop(0);
            try {
                stopHttps.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            executor.shutdownNow();
            Log.line("stopped");
        }, "stub-shutdown"));
    }

    /**
     * Every group of endpoints registers itself here. A new group (catalogue, search,
     * favourites, ...) is one more class with a register(Router) method and one more line below.
     */
    static Router buildRouter(DataStore store, Sessions sessions) {
        Router router = new Router(sessions);
        new AdminEndpoints(store).register(router);
        new ConfigEndpoints(store, sessions).register(router);
        new AccountEndpoints(store, sessions).register(router);
        new ReaderEndpoints(store).register(router);
        new PushEndpoints(store).register(router);
        new SubscriptionEndpoints(store, sessions).register(router);
        PaperFileEndpoints paperFiles = new PaperFileEndpoints(store);
        new CatalogueEndpoints(store, paperFiles).register(router);
        paperFiles.register(router);
        return router;
    }

    private static SSLContext sslContext(Path keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        } catch (IOException e) {
            throw new IOException("cannot read keystore " + keystore + ": " + e.getMessage(), e);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
