package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls and that can't be had here: the balance service, the two
 * feedback services and the carrier's lookup address (R.string.url). One HTTPS server on
 * 127.0.0.1:443 answers them all; the test JVM's hosts file and trust store (pom.xml) point the
 * app's unchanged URLs at it. Feedback and lookup requests are kept, one line each, in the folder
 * named by the system property stand-in.dir, where a run reads them back with received().
 */
public class StandInServer {

    public static final String FEEDBACK = "feedback.txt";
    public static final String LOOKUP = "lookup.txt";

    /** Starts the server once per JVM (Robolectric may load this class in more than one sandbox). */
    public static synchronized void start() throws Exception {
        if (Boolean.getBoolean("stand-in.running")) {
            return;
        }
        File dir = new File(System.getProperty("stand-in.dir"));
        dir.mkdirs();
        new File(dir, FEEDBACK).delete();
        new File(dir, LOOKUP).delete();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("test.tls.dir"), "server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password);
        // Robolectric makes Conscrypt the JVM's first provider; the JDK's own TLS engine fails beside it.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/app/service.php", exchange -> reply(exchange, balance(query(exchange))));
        server.createContext("/tracapp/index.php", exchange -> reply(exchange, keep(FEEDBACK, exchange)));
        server.createContext("/app/index.php", exchange -> reply(exchange, keep(FEEDBACK, exchange)));
        server.createContext("/ild/lookup.php", exchange -> {
            Map<String, String> query = query(exchange);
            keep(LOOKUP, exchange);
            boolean both = !query.getOrDefault("ani", "").isEmpty() && !query.getOrDefault("dest", "").isEmpty();
            reply(exchange, both ? "OK" : "MISSING ani or dest");
        });
        server.start();
        System.setProperty("stand-in.running", "true");
    }

    /** The account of the number in the accounts file, in the Key=value lines the app parses. */
    static String balance(Map<String, String> query) throws IOException {
        String ani = query.getOrDefault("ani", "");
        if (ani.isEmpty()) {
            return "ERROR: no ani given";
        }
        for (String line : Files.readAllLines(new File(System.getProperty("stand-in.accounts")).toPath())) {
            String[] account = line.split(";");
            if (!line.startsWith("#") && account.length == 4 && account[0].equals(ani)) {
                return "Plan=" + account[1] + "\nRemaining_to_Mexico_Minutes=" + account[2]
                        + "\nG10Card_Balance=" + account[3];
            }
        }
        return "No Account for " + ani;
    }

    static String keep(String log, HttpExchange exchange) throws IOException {
        String line = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery() + "\n";
        Files.write(new File(System.getProperty("stand-in.dir"), log).toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return "OK";
    }

    /** Every request kept in the log, oldest first, as its path ("path") and decoded query keys. */
    public static List<Map<String, String>> received(String log) throws IOException {
        List<Map<String, String>> requests = new ArrayList<>();
        File file = new File(System.getProperty("stand-in.dir"), log);
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath())) {
                Map<String, String> request = parse(line.substring(line.indexOf('?') + 1));
                request.put("path", line.substring(0, line.indexOf('?')));
                requests.add(request);
            }
        }
        return requests;
    }

    static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> parse(String rawQuery) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String pair : String.valueOf(rawQuery).split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
