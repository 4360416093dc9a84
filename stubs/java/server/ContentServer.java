// Stand-in for the app's content hosts (storage.example, downloads.example, frames.example,
// media.example, patterns.example), which can't be had: an HTTPS static file server on
// 127.0.0.1:443 serving stubs/content/<Host header>/<path>. The JVM points the hosts here
// (-Djdk.net.hosts.file=stubs/hosts) and trusts the certificate in -Dstubs.keystore (made by
// build/resources.sh); -Dstubs.content names the content directory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer {
    private static HttpsServer server;
    private static ExecutorService executor;

    private ContentServer() {
    }

    /** Starts the server unless it runs; waits up to two minutes while another process holds the port. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Path root = Paths.get(System.getProperty("stubs.content")).toAbsolutePath().normalize();

        HttpsServer httpsServer = bind(System.currentTimeMillis() + 120_000);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        httpsServer.createContext("/", exchange -> serve(exchange, root));
        executor = Executors.newCachedThreadPool();
        httpsServer.setExecutor(executor);
        httpsServer.start();
        server = httpsServer;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private static HttpsServer bind(long deadline) throws IOException, InterruptedException {
        while (true) {
            try {
                return HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
    }

    /**
     * Only file reads are imitated: any request method gets the whole file with status 200 and no
     * Content-Type header, while a missing Host, a path that leaves the content root or a name
     * that is not a regular file gets an empty 404.
     */
    private static void serve(HttpExchange exchange, Path root) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Path file = host == null ? null : root.resolve(host.replaceFirst(":\\d+$", ""))
                    .resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
            if (file == null || !file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
