/*
 * Runs one local HttpServer for the whole class, whose JSON reply carries the current sos value.
 * Tests switch sos between "0" and "1" and wait for the dialer or the screensaver to return to the
 * panel. Another test checks that screens torn down outside their exits release the wake lock and
 * stop polling. The last test probes PageConnection with a good URL, an erroring one, a closed one
 * and an https one.
 */
package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import android.os.PowerManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The web server on this machine: the SOS warning poll and the page check. */
@RunWith(RobolectricTestRunner.class)
public class WebServerTest {
    private static HttpServer server;
    /**
     * Volatile because the server's handler threads read it while the test thread writes it.
     */
    private static volatile String sos = "0";

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 picks a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"result\":[{\"id\":\"1\",\"content\":\"door\",\"sos\":\"" + sos + "\"}]}").getBytes(StandardCharsets.UTF_8);
            // Any path starting with /broken gets a 500, so the page check meets an error from a
            // live server.
            int status = exchange.getRequestURI().getPath().startsWith("/broken") ? 500 : 200;
            // For HEAD, -1 sends no body, and nothing is written below.
            exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    private static String url() {
        return "http://" + HOST + ":" + server.getAddress().getPort();
    }

    @Test
    public void sosWarningBringsTheDialerAndTheScreensaverBackToThePanel() {
        storeAccount(HOST, url());
        sos = "0";
        MainActivity dialer = openDialer(launchPanel());
        // The dialer must still be open after 2.5 s of polling with sos at 0.
        settle(2500);
        assertFalse(dialer.isFinishing());

        sos = "1";
        waitFor("dialer back to the panel", dialer::isFinishing);
        assertEquals("CATCH", shadowOf(dialer).getResultIntent().getStringExtra("CODE"));
        assertEquals("PANEL", act());

        sos = "0";
        // The pause with sos at 0 comes before warning is cleared, so the screensaver starts with
        // warning false.
        settle(1500);
        LinphoneMiniActivity.warning = false;
        BlackActivity black = Robolectric.buildActivity(BlackActivity.class).setup().get();
        settle(1500);
        assertFalse(black.isFinishing());
        sos = "1";
        waitFor("screensaver back to the panel", black::isFinishing);
        assertEquals("CATCH", shadowOf(black).getResultIntent().getStringExtra("CODE"));
        assertEquals("PANEL", act());
    }

    @Test
    public void screensLeftOutsideTheirExitsStopPollingAndLetTheScreenSleep() {
        storeAccount(HOST, url());
        sos = "0";
        settle(1500);
        LinphoneMiniActivity.warning = false;
        LinphoneMiniActivity panel = launchPanel();
        page().sendMessage(1);
        ActivityController<MainActivity> dialer = Robolectric.buildActivity(MainActivity.class, shadowOf(panel).getNextStartedActivity()).setup();
        ActivityController<BlackActivity> black = Robolectric.buildActivity(BlackActivity.class).setup();
        // The latest wake lock, expected to be held once both screens are up.
        PowerManager.WakeLock dim = ShadowPowerManager.getLatestWakeLock();
        assertTrue(dim.isHeld());

        dialer.pause().stop().destroy();
        // Leaves through a back press before the lifecycle is torn down.
        black.get().onBackPressed();
        black.pause().stop().destroy();
        assertFalse("screensaver left the screen kept on", dim.isHeld());

        sos = "1";
        // With sos at 1, any screen still polling would get a result intent within these 3 s, so a
        // null result means the screen stopped polling.
        settle(3000);
        assertNull("destroyed dialer still polled", shadowOf(dialer.get()).getResultIntent());
        assertNull("destroyed screensaver still polled", shadowOf(black.get()).getResultIntent());
    }

    @Test
    public void pageCheckTellsWhetherTheWebServerAnswers() throws Exception {
        LinphoneMiniActivity.web_url = url();
        assertTrue(PageConnection.checkPageConnection(app()));
        LinphoneMiniActivity.web_url = url() + "/broken";
        assertFalse(PageConnection.checkPageConnection(app()));
        LinphoneMiniActivity.web_url = "http://" + HOST + ":" + closedPort();
        assertFalse(PageConnection.checkPageConnection(app()));

        // The same port over https: the server speaks plain HTTP, so the TLS handshake fails. The
        // check must return false and leave web_url unchanged.
        String secure = "https://" + HOST + ":" + server.getAddress().getPort();
        LinphoneMiniActivity.web_url = secure;
        assertFalse(PageConnection.checkPageConnection(app()));
        assertEquals(secure, LinphoneMiniActivity.web_url);
    }
}
