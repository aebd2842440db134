// Stand-in for the app's data server (data-service.example, which can't be had here): a small
// working HTTP server on this machine that answers the four paths the app calls from two
// JSON-lines files in the format of the bundled res/raw files, one element or conversion a line.
//   app/controllo, app/controlloConvertito: {dataVersion, returnMessage, elementi:[{id,rowVersion}]}
//   app/aggiorna, app/aggiornaConvertito (?Id=...): that element's own line
// Start: mvn -q exec:java -Dexec.mainClass=dataservice.DataServer -Dexec.args="PORT ELEMENTS CONVERSIONS"
package dataservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataServer {
    private final HttpServer server;

    /** Serves the two files on 127.0.0.1:port (0 takes a free port). */
    public DataServer(int port, Path elements, Path conversions) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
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
