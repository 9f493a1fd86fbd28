/*
 * Robolectric tests for the panel screen, LinphoneMiniActivity: first-run settings, permission
 * denial, messages and speech from the page, a call on the panel, loss of connectivity, and the
 * keep-alive service. Every test but the first stores an account before launching; without one the
 * panel opens the settings screen.
 */
package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

    /**
     * Values go in SetActivity's key order (user, domain, password, URL, manager number), and five
     * are needed.
     */
    private static void fill(Activity settings, String... values) {
        int[] fields = {R.id.userTxt, R.id.domainTxt, R.id.pwdTxt, R.id.urlTxt, R.id.numTxt};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) settings.findViewById(fields[i])).setText(values[i]);
        }
    }

    @Test
    public void firstRunOpensSettingsThenLoadsThePanelAndRegisters() {
        String url = "http://" + HOST + ":8080/panel";
        LinphoneMiniActivity panel = launchPanel();
        Intent request = shadowOf(panel).peekNextStartedActivityForResult().intent;
        RegistrationActivity settings = startNext(panel, RegistrationActivity.class);
        assertEquals("SET", act());

        // A blank manager number keeps the screen open and stores nothing, not even the filled
        // user.
        fill(settings, "1001", HOST, "secret", url, "");
        press(settings, R.id.saveBtn);
        assertFalse(settings.isFinishing());
        assertEquals("", prefs().getString("USER", ""));

        fill(settings, "1001", HOST, "secret", url, "1000");
        press(settings, R.id.saveBtn);
        assertTrue(settings.isFinishing());
        assertEquals("FILLED", shadowOf(settings).getResultIntent().getStringExtra("CODE"));

        // Handing the FILLED result to the panel makes it register, load the saved URL and store
        // PANEL. The identity is built from USER and DOMAIN, giving sip:1001@HOST.
        shadowOf(panel).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        waitFor("panel registered", () -> dotOf(panel) == R.drawable.green_dot);
        assertEquals(url, pageUrl());
        assertEquals("PANEL", act());
        assertEquals("sip:1001@" + HOST, LinphoneMiniActivity.proxyConfig.getIdentityAddress().asStringUriOnly());
    }

    @Test
    public void deniedPermissionsCloseThePanel() {
        storeAccount(HOST, "http://" + HOST);
        LinphoneMiniActivity panel = launchPanel();
        ShadowActivity.PermissionsRequest request = shadowOf(panel).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denying every requested permission finishes the panel with CODE CATCH.
        panel.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(panel.isFinishing());
        assertEquals("CATCH", shadowOf(panel).getResultIntent().getStringExtra("CODE"));
    }

    @Test
    public void pageMessagesOpenTheDialerOrSwitchThePanelPage() {
        String url = "http://" + HOST + ":8080";
        storeAccount(HOST, url);
        LinphoneMiniActivity panel = launchPanel();
        assertEquals(url, pageUrl());
        String[] pages = {"#secure", "#media", "#notify", "#manage", "#meet"};
        // Messages 2 to 6 switch the page to the anchor pages[n - 2], so message 4 gives #notify;
        // the main looper is idled before each check.
        for (int n = 2; n <= 6; n++) {
            page().sendMessage(n);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(url + "/index/backend/panel.php" + pages[n - 2], pageUrl());
        }
        // Message 1 starts MainActivity and stores MAIN without any idling.
        page().sendMessage(1);
        assertEquals(MainActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertEquals("MAIN", act());
    }

    @Test
    public void pageToastAndSpeech() throws Exception {
        storeAccount(HOST, "http://" + HOST);
        launchPanel();
        page().showToast("門口有訪客");
        assertEquals("門口有訪客", ShadowToast.getTextOfLatestToast());

        // speak is reached by reflection through the "Core" JavaScript interface; setAccessible
        // lets the call through even if the interface class is not public.
        Object core = shadowOf(LinphoneMiniActivity.webview).getJavascriptInterface("Core");
        java.lang.reflect.Method speak = core.getClass().getMethod("speak", String.class);
        speak.setAccessible(true);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Nothing is spoken until the engine reports SUCCESS to onInit; after that the text is
        // passed through.
        speak.invoke(core, "not ready");
        assertNull(tts.getLastSpokenText());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speak.invoke(core, "visitor at the door");
        assertEquals("visitor at the door", tts.getLastSpokenText());
    }

    @Test
    public void incomingCallOnThePanelAnswersIntoVideoAndEndsCleanly() {
        storeAccount(HOST, "http://" + HOST);
        LinphoneMiniActivity panel = launchPanel();
        waitFor("registered", () -> dotOf(panel) == R.drawable.green_dot);

        answerAndEnd(panel);
        // After the call ends, the audio mode must be back to MODE_NORMAL.
        AudioManager am = (AudioManager) panel.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
    }

    @Test
    public void lostConnectionOpensTheDialerFromThePanelAndTheManageScreen() {
        storeAccount(HOST, "http://" + HOST);
        LinphoneMiniActivity panel = launchPanel();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, DetectConnection reports false, and the connectivity broadcast
        // then sends the panel to the dialer with ACT MAIN.
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
        assertEquals("MAIN", act());

        // The manage screen reacts to the same broadcast by opening the dialer too.
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(manage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepAliveServiceStartsWithThePanelRestartsAndStopsWithIt() {
        storeAccount(HOST, "http://" + HOST);
        org.robolectric.android.controller.ActivityController<LinphoneMiniActivity> controller =
                Robolectric.buildActivity(LinphoneMiniActivity.class).setup();
        // Setting up the panel starts SensorService.
        assertEquals(SensorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class).create();
        // Destroying a service instance broadcasts RESTART_ACTION; once the looper delivers it,
        // the panel's restart receiver starts the service again.
        service.destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(SensorService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // Destroying the panel must stop the service and unregister the restart receiver.
        controller.pause().stop().destroy();
        assertEquals(SensorService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(SensorService.RESTART_ACTION)));
    }
}
