// Stand-in for the app's data server (data-service.example, which can't be had here): a small
// working HTTPS server on this machine that answers the four paths the app calls from two
// JSON-lines files in the format of the bundled res/raw files, one element or conversion a line.
//   app/controllo, app/controlloConvertito: {dataVersion, returnMessage, elementi:[{id,rowVersion}]}
//   app/aggiorna, app/aggiornaConvertito (?Id=...): that element's own line
// Its certificate, for 127.0.0.1, is the self-signed one in dataserver.p12 (password "dataserver");
// a client trusts it by taking that file as its trust store, as the pom does for the tests.
// Start: mvn -q exec:java -Dexec.mainClass=dataservice.DataServer -Dexec.args="PORT ELEMENTS CONVERSIONS"
package dataservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DataServer {
    private static final char[] PASSWORD = "dataserver".toCharArray();
    private final HttpsServer server;

    /** Serves the two files on 127.0.0.1:port (0 takes a free port). */
    public DataServer(int port, Path elements, Path conversions) throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/app/controllo", exchange -> check(exchange, elements));
        server.createContext("/app/aggiorna", exchange -> update(exchange, elements));
        server.createContext("/app/controlloConvertito", exchange -> check(exchange, conversions));
        server.createContext("/app/aggiornaConvertito", exchange -> update(exchange, conversions));
        server.start();
    }

    /** The value for Contract.API_HOST. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** TLS with the certificate and key of dataserver.p12. */
    public static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("stubs/dataservice/dataserver.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Each line of the file by its id, in file order. */
    private static Map<String, String> lines(Path file) throws IOException {
        Map<String, String> lines = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.put(new Gson().fromJson(line, JsonObject.class).get("id").getAsString(), line);
            }
        }
        return lines;
    }

    private static void check(HttpExchange exchange, Path file) throws IOException {
        List<Map<String, String>> elementi = new ArrayList<>();
        for (String line : lines(file).values()) {
            JsonObject element = new Gson().fromJson(line, JsonObject.class);
            Map<String, String> dato = new LinkedHashMap<>();
            dato.put("id", element.get("id").getAsString());
            dato.put("rowVersion", element.get("rowVersion").getAsString());
            elementi.add(dato);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        // The data version changes whenever the file does.
        answer.put("dataVersion", Integer.toHexString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8).hashCode()));
        answer.put("returnMessage", "OK");
        answer.put("elementi", elementi);
        send(exchange, 200, new Gson().toJson(answer));
    }

    private static void update(HttpExchange exchange, Path file) throws IOException {
        String id = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("Id=")) {
                id = URLDecoder.decode(parameter.substring(3), "UTF-8");
            }
        }
        String line = lines(file).get(id);
        if (line == null) {
            send(exchange, 404, "{\"returnMessage\":\"Not found\"}");
        } else {
            send(exchange, 200, line);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        DataServer server = new DataServer(Integer.parseInt(args[0]), Paths.get(args[1]), Paths.get(args[2]));
        System.out.println("Data server on " + server.host());
    }
}
