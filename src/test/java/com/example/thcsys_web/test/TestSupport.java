/*
 * Shared helpers for the Robolectric tests. They store the account in the PREF_DATA preferences
 * and open the panel, the dialer and each next-started screen from the intents the app itself
 * produces. Waiting runs the main looper against the wall clock, so timers and background threads
 * make progress. answerAndEnd takes a call through LinphoneMiniManager's core from ring to
 * hang-up, and TcpSink and closedPort supply a listening local port and a refused one.
 */
package com.example.thcsys_web.test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.linphone.core.Factory;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the stored account, the screens as the app opens them, waiting. */
final class TestSupport {
    /**
     * Loopback, so every server and socket the tests use stays on this machine.
     */
    static final String HOST = "127.0.0.1";

    private TestSupport() {
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("PREF_DATA", 0);
    }

    /** An account as the settings screen stores it. */
    static void storeAccount(String domain, String url) {
        // User 1001 and manager number 1000 are fixed, and only the domain and URL change from
        // test to test.
        prefs().edit().putString("USER", "1001").putString("DOMAIN", domain).putString("PWD", "secret")
                .putString("URL", url).putString("NUM", "1000").commit();
    }

    /** Runs the main looper until the condition holds; the call layer's timers run meanwhile. */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock: the condition gets about 8 seconds of real time, with the
        // main looper idled and a 20 ms sleep between checks.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The check comes after the condition, so a condition that holds on the last pass
            // still succeeds.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Wrapping the interrupt in an AssertionError fails the test rather than
                // swallowing the interruption.
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the timers run for a while without expecting anything. */
    static void settle(long millis) {
        // Unlike waitFor, this never returns early; it always runs the full span, idling every 20
        // ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int dotOf(Activity activity) {
        // Gives the drawable resource the state dot's background was created from, such as
        // R.drawable.green_dot.
        return shadowOf(activity.findViewById(R.id.state_dot).getBackground()).getCreatedFromResId();
    }

    static String act() {
        return prefs().getString("ACT", "");
    }

    /** The panel, launched as the launcher does. */
    static LinphoneMiniActivity launchPanel() {
        // Resolving the launcher intent through the package manager finds the launcher activity,
        // so the panel starts with the same action, category and component as from the home
        // screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        launcher.setComponent(app().getPackageManager().resolveActivity(launcher, 0).getComponentInfo().getComponentName());
        return Robolectric.buildActivity(LinphoneMiniActivity.class, launcher).setup().get();
    }

    static LinphoneMiniActivity.WebAppInterface page() {
        // The object the panel registered on its WebView under the JavaScript name Android; tests
        // call its methods the way the page would.
        return (LinphoneMiniActivity.WebAppInterface) shadowOf(LinphoneMiniActivity.webview).getJavascriptInterface("Android");
    }

    /** The dialer, opened from the panel's page as the app does. */
    static MainActivity openDialer(LinphoneMiniActivity panel) {
        // sendMessage(1) is expected to start MainActivity, whose intent is replayed to build the
        // dialer, which must then reach the green dot.
        page().sendMessage(1);
        Intent intent = shadowOf(panel).getNextStartedActivity();
        MainActivity dialer = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor("dialer registered", () -> dotOf(dialer) == R.drawable.green_dot);
        return dialer;
    }

    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the next started intent is consumed, so this fails with that intent, or null, when
        // nothing or a different activity was started.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail(type.getSimpleName() + " not started: " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        // One idle after all the clicks lets handlers they posted run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pageUrl() {
        return shadowOf(LinphoneMiniActivity.webview).getLastLoadedUrl();
    }

    /** Incoming call over an idle screen: call panel, answer into video, end removes both. */
    static void answerAndEnd(AppCompatActivity screen) {
        LinphoneMiniManager.mLinphoneCore.farEndCalls(Factory.instance().createAddress("sip:2001@" + HOST));
        // The call fragment is found under the tag TAG, and the video fragment under TAG02.
        waitFor("call panel", () -> screen.getSupportFragmentManager().findFragmentByTag("TAG") instanceof PanelCallFragment);
        Fragment call = screen.getSupportFragmentManager().findFragmentByTag("TAG");
        assertEquals("來電號碼: 2001", ((TextView) call.getView().findViewById(R.id.nameTxt)).getText().toString());
        press(call.getView(), R.id.btnAnswer);
        waitFor("video panel", () -> screen.getSupportFragmentManager().findFragmentByTag("TAG02") != null);
        AudioManager am = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(am.isSpeakerphoneOn());

        press(screen.getSupportFragmentManager().findFragmentByTag("TAG02").getView(), R.id.endCall);
        waitFor("call over", () -> LinphoneMiniManager.mLinphoneCore.getCurrentCall() == null
                && screen.getSupportFragmentManager().findFragmentByTag("TAG02") == null);
        // A short extra run lets removals posted after the call ended finish before the TAG and
        // overlay checks.
        settle(100);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("TAG"));
        assertNull("call overlay left on the window", screen.findViewById(R.id.frameContainer));
        assertFalse(am.isSpeakerphoneOn());
    }

    /** A host on this machine that records what each connection sends (the SOS receiver). */
    static final class TcpSink implements AutoCloseable {
        final ServerSocket server;
        final List<String> received = new CopyOnWriteArrayList<>();

        TcpSink() throws IOException {
            // Port 0 lets the system pick a free port, which port() reads back.
            server = new ServerSocket(0);
            Thread accept = new Thread(() -> {
                while (!server.isClosed()) {
                    // Serves one connection at a time and reads the stream until the client closes
                    // it, so received holds one UTF-8 string per connection.
                    try (Socket client = server.accept()) {
                        InputStream in = client.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[256];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        received.add(out.toString("UTF-8"));
                    } catch (IOException e) {
                        // Any IOException, including the one close() triggers in accept, ends the
                        // thread.
                        return;
                    }
                }
            });
            // Marked daemon so a sink that is still open does not keep the JVM alive.
            accept.setDaemon(true);
            accept.start();
        }

        int port() {
            return server.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            server.close();
        }
    }

    /** A port on this machine where nothing listens. */
    static int closedPort() throws IOException {
        // The socket is bound only to learn its port and is freed on return, so connections to
        // that port are refused unless something else binds it meanwhile.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
