/*
 * Runs the two data update services under Robolectric against a local HTTPS DataServer, an
 * unreachable port or an error page, then checks the database rows and the saved data versions.
 * serverFile builds the server's data from the bundled raw JSON lines, run starts a service and
 * polls until it has stopped itself, and rows and pref read the results. Contract.API_HOST is a
 * static field that each test points at its server and that is reset afterwards. The element
 * update starts the conversions update, so tests run them in that order.
 */
package it.onit.antichevieromane.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import dataservice.DataServer;
import it.onit.antichevieromane.HomeActivity;
import it.onit.antichevieromane.core.Contract;
import it.onit.antichevieromane.core.DBContract;
import it.onit.antichevieromane.core.DbHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DataServer server;

    @After
    public void stopServer() {
        // Reset to a placeholder host so a later test does not reach a stopped server.
        Contract.API_HOST = "data-service.example";
        if (server != null) {
            server.stop();
        }
    }

    /** The bundled file with its first line changed, Ravenna gone and the given lines added. */
    private static Path serverFile(String name, String firstLine, String... added) throws IOException {
        // Every line with the ravenna id is dropped, and the first line kept is replaced by
        // firstLine before the added lines go at the end.
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("src/main/res/raw", name), StandardCharsets.UTF_8)) {
            if (!line.contains("\"id\":\"ravenna\"")) {
                lines.add(lines.isEmpty() ? firstLine : line);
            }
        }
        lines.addAll(List.of(added));
        Path file = Files.createTempFile("data", ".json");
        Files.write(file, lines, StandardCharsets.UTF_8);
        return file;
    }

    /** Runs the service as Android does and waits until it has stopped itself. */
    private static void run(Class<? extends IntentService> service, Intent intent) throws Exception {
        // startCommand(0, 1) passes flags 0 and start id 1. The service's work finishes off the
        // test thread, so the loop polls up to 1000 times at 10 ms, about 10 seconds.
        IntentService started = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 1000 && !shadowOf(started).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(started).isStoppedBySelf());
    }

    private TreeMap<String, String> rows(android.net.Uri uri) {
        // A TreeMap keyed by _id makes before and after maps equal whatever order the rows come
        // in.
        TreeMap<String, String> rows = new TreeMap<>();
        try (Cursor c = app.getContentResolver().query(uri, new String[]{"_id", "NAME"}, null, null, null)) {
            for (c.moveToPosition(-1); c.moveToNext(); ) {
                rows.put(c.getString(0), c.getString(1));
            }
        }
        return rows;
    }

    private String pref(String key) {
        // Defaults to "0", which the failure test reads as "no version was saved".
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "0");
    }

    @Test
    public void updatesChangedNewAndGoneElementsAndThenTheConversions() throws Exception {
        // Port 0 lets the system choose a free port. The added lines bring a changed via-flaminia
        // at rowVersion 2, a new caesena with coordinates, mutina with none, and an AQUEDUCT
        // element.
        server = new DataServer(0,
                serverFile("elementi_romani_it.json",
                        "{\"type\":\"STREET\",\"id\":\"via-flaminia\",\"rowVersion\":\"2\",\"name\":\"Via Flaminia maggiore\",\"description\":\"\",\"image\":\"\"}",
                        "{\"type\":\"POI\",\"id\":\"caesena\",\"rowVersion\":\"1\",\"name\":\"Caesena\",\"description\":\"\",\"image\":\"\",\"lat\":\"44°08'16\\\"\",\"lng\":\"12°14'36\\\"\",\"streetID\":\"via-emilia\",\"temaType\":\"Centro di strada\"}",
                        "{\"type\":\"POI\",\"id\":\"mutina\",\"rowVersion\":\"1\",\"name\":\"Mutina\",\"streetID\":\"via-emilia\",\"temaType\":\"Centro di strada\"}",
                        "{\"type\":\"AQUEDUCT\",\"id\":\"acquedotto\",\"rowVersion\":\"1\",\"name\":\"Acquedotto\"}"),
                serverFile("elementi_romani_en.json",
                        "{\"conversionType\":\"EN\",\"id\":\"via-flaminia\",\"parentId\":\"via-flaminia\",\"rowVersion\":\"2\",\"type\":\"STREET\",\"name\":\"Greater Flaminian Way\",\"description\":\"\"}",
                        "{\"conversionType\":\"EN\",\"id\":\"caesena\",\"parentId\":\"caesena\",\"rowVersion\":\"1\",\"type\":\"POI\",\"name\":\"Caesena\",\"description\":\"\"}"));
        Contract.API_HOST = server.host();

        // The home screen starts the update on a fresh start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent update = shadowOf(home).getNextStartedService();
        assertEquals(DataUpdateService.class.getName(), update.getComponent().getClassName());
        run(DataUpdateService.class, update);

        TreeMap<String, String> elements = rows(DBContract.CONTENT_URI);
        assertEquals("Via Flaminia maggiore", elements.get("via-flaminia"));
        assertEquals("Caesena", elements.get("caesena"));
        // A place without coordinates is kept.
        assertEquals("Mutina", elements.get("mutina"));
        assertEquals(false, elements.containsKey("ravenna"));
        // The element that does not parse is skipped.
        assertEquals(false, elements.containsKey("acquedotto"));
        // 9 bundled, minus ravenna, plus caesena and mutina, gives 10.
        assertEquals(10, elements.size());
        assertTrue(pref(DbHelper.PREF_CURRENT_DATA_VERSION).matches("[0-9a-f]+"));

        // The element service has started the conversions service on the application.
        Intent conversions = shadowOf(app).getNextStartedService();
        assertEquals(ConversionsUpdateService.class.getName(), conversions.getComponent().getClassName());
        run(ConversionsUpdateService.class, conversions);
        assertEquals("Greater Flaminian Way", rows(DBContract.getContentConvertedIdUri("via-flaminia")).get("via-flaminia"));
        assertEquals("Caesena", rows(DBContract.getContentConvertedIdUri("caesena")).get("caesena"));
        assertEquals(false, rows(DBContract.CONTENT_CONVERSION_URI).containsKey("ravenna"));
        // 9 bundled conversions, minus ravenna, plus caesena, gives 9.
        assertEquals(9, rows(DBContract.CONTENT_CONVERSION_URI).size());
        assertTrue(pref(DbHelper.PREF_CURRENT_CONVERSIONS_DATA_VERSION).matches("[0-9a-f]+"));
    }

    @Test
    public void anUnreachableServerOrAnErrorPageChangesNothing() throws Exception {
        String unreachable;
        // The socket takes a free port and then closes, so nothing listens there any more.
        try (ServerSocket closed = new ServerSocket(0)) {
            unreachable = "127.0.0.1:" + closed.getLocalPort();
        }
        // An HTTPS server with DataServer's TLS setup that answers every path with 503 and an HTML
        // page.
        HttpsServer errorPage = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.setHttpsConfigurator(new HttpsConfigurator(DataServer.tls()));
        errorPage.createContext("/", exchange -> {
            byte[] page = "<html><body>Service unavailable</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        errorPage.start();
        TreeMap<String, String> before = rows(DBContract.CONTENT_URI);
        // For each host both services run; rows, the conversion count and both saved versions must
        // be as before.
        for (String host : new String[]{unreachable, "127.0.0.1:" + errorPage.getAddress().getPort()}) {
            Contract.API_HOST = host;
            run(DataUpdateService.class, new Intent(app, DataUpdateService.class));
            run(ConversionsUpdateService.class, shadowOf(app).getNextStartedService());
            assertEquals(before, rows(DBContract.CONTENT_URI));
            assertEquals(9, rows(DBContract.CONTENT_CONVERSION_URI).size());
            assertEquals("0", pref(DbHelper.PREF_CURRENT_DATA_VERSION));
            assertEquals("0", pref(DbHelper.PREF_CURRENT_CONVERSIONS_DATA_VERSION));
        }
        errorPage.stop(0);
    }
}
