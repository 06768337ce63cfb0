/*
 * Serves a version JSON from a local HTTP server and points the app at it through the
 * appbackup.api.url system property. Each check then launches the app, runs its started services
 * and reads the posted notifications. The tests expect version code 2 to give one update
 * notification that opens the store page, and code 1 or an unreachable server to give none. After
 * each test the property is cleared and the server stopped, so one test's settings don't carry
 * into the next.
 */
package com.nortatra.appbackup.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.nortatra.appbackup.AndroidHost;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private HttpServer store;

    @After
    public void stopStore() {
        // Clearing the property undoes startStore's setting even when the test failed partway.
        System.clearProperty("appbackup.api.url");
        if (store != null) {
            store.stop(0);
        }
    }

    /** A JSON store on this machine whose latest_app_version.json holds the given version code. */
    private void startStore(int versionCode) throws Exception {
        byte[] body = ("{\"version_code\": " + versionCode + "}").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the URL.
        store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/backup/latest_app_version.json", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        store.start();
        System.setProperty("appbackup.api.url", "http://127.0.0.1:" + store.getAddress().getPort() + "/backup/");
    }

    /** Starts the app as the launcher does, runs the started services, and lists the notifications. */
    private static List<Notification> startAndCheck() throws Exception {
        AndroidHost host = new AndroidHost();
        host.launch();
        // The update check runs inside a started service, so no notification exists until
        // runStartedServices has run it.
        host.runStartedServices();
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aHigherVersionInTheStoreGivesTheUpdateNotification() throws Exception {
        startStore(2);

        List<Notification> posted = startAndCheck();

        assertEquals(1, posted.size());
        ShadowNotification notification = shadowOf(posted.get(0));
        assertEquals("Update available", notification.getContentTitle());
        assertEquals("market://details?id=com.nortatra.appbackup",
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theInstalledVersionOrNoStoreGivesNoNotification() throws Exception {
        startStore(1);
        assertTrue(startAndCheck().isEmpty());

        // With the server stopped the request fails, and the check is expected to absorb that and
        // post nothing.
        store.stop(0);
        assertTrue(startAndCheck().isEmpty());
    }
}
