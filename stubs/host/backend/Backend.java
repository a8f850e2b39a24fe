// Stand-in for the app's backend, which can't be had here: one store of DDNS settings counted per
// device key, served over HTTPS on 127.0.0.1:443 under both of the app's names (stubs/hosts maps
// backend.example and ddnsfree.example here; target/backend.p12 holds their certificate).
//   /api/count_ddns_setting_set?key=K   answers [{"count":n}], the settings recorded for K
//   /api/update_ddns_setting_set?key=K  records one more setting for K and answers the new count
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    // Starts the server once per JVM; where the port is taken, it is already running there.
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/backend.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String key = query != null && query.startsWith("key=")
                ? URLDecoder.decode(query.substring(4), StandardCharsets.UTF_8) : null;
        int status = 200;
        String body;
        if (key == null) {
            status = 400;
            body = "[]";
        } else if (path.equals("/api/count_ddns_setting_set")) {
            body = "[{\"count\":" + COUNTS.getOrDefault(key, 0) + "}]";
        } else if (path.equals("/api/update_ddns_setting_set")) {
            body = "[{\"count\":" + COUNTS.merge(key, 1, Integer::sum) + "}]";
        } else {
            status = 404;
            body = "[]";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
