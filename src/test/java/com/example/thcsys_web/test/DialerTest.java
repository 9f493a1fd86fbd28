/*
 * Robolectric tests for the dialer screen reached from the panel, run against the core the manager
 * builds. Each test opens the dialer through launchPanel and openDialer, then acts by pressing
 * view ids or by calling on LinphoneMiniManager.mLinphoneCore. It checks both the screen (texts,
 * button row, status dot, wake lock) and the core's current call. The core is driven on the
 * manager's timer thread, so outcomes are awaited with waitFor instead of asserted at once.
 */
package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Factory;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    /**
     * Id of the view pressed both to place and to end a call; after a call the button row holds
     * only this view.
     */
    private static final int CALL_BUTTON = 1007;

    @Before
    public void account() throws Exception {
        // Each test starts with an account on HOST and a web URL on the port closedPort gives for
        // that host.
        storeAccount(HOST, "http://" + HOST + ":" + closedPort());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Remote URI of the core's current call, or null when there is none; the tests read null as no
     * call.
     */
    private static String calling() {
        Call call = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
        return call == null ? null : call.getRemoteAddress().asStringUriOnly();
    }

    /**
     * Waits for the dialed-number label to show the number, then requires the current call to go
     * to uri, e.g. "123" to sip:123@HOST.
     */
    private static void dialing(MainActivity dialer, String number, String uri) {
        waitFor("dialing " + number, () -> text(dialer, R.id.nameTxt).equals("撥出號碼: " + number));
        assertEquals(uri, calling());
    }

    /**
     * The call button also hangs up. Once the call and the "TAG" fragment are gone, settle gives
     * the screen time to remove its overlay and release the wake lock before those are asserted.
     */
    private static void endCall(MainActivity dialer) {
        press(dialer, CALL_BUTTON);
        waitFor("call over", () -> calling() == null && dialer.getSupportFragmentManager().findFragmentByTag("TAG") == null);
        settle(100);
        assertNull("call overlay left on the window", dialer.findViewById(R.id.frameContainer));
        assertFalse(screenKeptOn());
    }

    /**
     * Reads only the latest wake lock created; a held one means the screen is being kept on.
     */
    private static boolean screenKeptOn() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        return lock != null && lock.isHeld();
    }

    /**
     * A right-to-left drag from x 400 to 50 at y 300 over 80 ms, far past the 100-pixel fling
     * threshold.
     */
    private static void swipe(MainActivity dialer) {
        View page = dialer.findViewById(R.id.mainPage);
        View.OnTouchListener listener = shadowOf(page).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(page, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        listener.onTouch(page, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 250, 300, 0));
        listener.onTouch(page, MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    @Test
    public void keypadCallShowsTheNumberGoesToVideoAndEnds() {
        MainActivity dialer = openDialer(launchPanel());
        // With no digits typed, the call button places no call and takes no wake lock.
        press(dialer, CALL_BUTTON);
        assertNull(calling());
        assertFalse("no call placed, yet the screen is kept on", screenKeptOn());

        press(dialer, R.id.btn01, R.id.btn02, R.id.btn03);
        press(dialer, CALL_BUTTON);
        dialing(dialer, "123", "sip:123@" + HOST);
        assertTrue(screenKeptOn());

        // Once the far end answers, the fragment under "TAG" must become PanelVideoFragment.
        LinphoneMiniManager.mLinphoneCore.farEndAnswers();
        waitFor("video", () -> dialer.getSupportFragmentManager().findFragmentByTag("TAG") instanceof PanelVideoFragment);

        endCall(dialer);
        LinearLayout row = (LinearLayout) dialer.findViewById(R.id.main_btn_area);
        // After the call the row is back to one button drawn with call_btn_bg, and the name label
        // is cleared.
        assertEquals(1, row.getChildCount());
        assertEquals(R.drawable.call_btn_bg, shadowOf(row.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals("", text(dialer, R.id.nameTxt));

        press(dialer, R.id.managerBtn);
        dialing(dialer, "1000", "sip:1000@" + HOST);
        endCall(dialer);
    }

    @Test
    public void speedDialsStoreAndDial() {
        MainActivity dialer = openDialer(launchPanel());
        // An empty speed-dial slot shows a toast and places no call.
        press(dialer, R.id.direct02Btn);
        assertEquals("未儲存號碼。", ShadowToast.getTextOfLatestToast());
        assertNull(calling());

        press(dialer, R.id.btn05, R.id.btn05);
        // The long press stores the typed "55" under DIRC1. Two deletes then clear the typed
        // digits, so the later tap dials from the slot alone.
        dialer.findViewById(R.id.direct01Btn).performLongClick();
        assertEquals("55", prefs().getString("DIRC1", ""));
        press(dialer, R.id.num_del, R.id.num_del);
        assertEquals("", text(dialer, R.id.dials));

        press(dialer, R.id.direct01Btn);
        dialing(dialer, "55", "sip:55@" + HOST);
        endCall(dialer);
    }

    @Test
    public void incomingCallIsAnsweredOrDeclined() {
        MainActivity dialer = openDialer(launchPanel());
        LinearLayout row = (LinearLayout) dialer.findViewById(R.id.main_btn_area);

        // An incoming call shows the caller's number in the label and adds view 1005 to the row.
        // Pressing that view must lead to an answered call with media running.
        LinphoneMiniManager.mLinphoneCore.farEndCalls(Factory.instance().createAddress("sip:2001@" + HOST));
        waitFor("ringing", () -> text(dialer, R.id.nameTxt).equals("來電號碼: 2001") && row.findViewById(1005) != null);
        press(dialer, 1005);
        waitFor("answered", () -> dialer.getSupportFragmentManager().findFragmentByTag("TAG") != null
                && LinphoneMiniManager.mLinphoneCore.getCurrentCall().getState() == Call.State.StreamsRunning);
        endCall(dialer);

        LinphoneMiniManager.mLinphoneCore.farEndCalls(Factory.instance().createAddress("sip:2002@" + HOST));
        waitFor("ringing again", () -> row.findViewById(1006) != null);
        // Pressing view 1006 on a second ringing call ends it without answering, leaving the row
        // with only the call button.
        press(dialer, 1006);
        waitFor("declined", () -> calling() == null);
        settle(100);
        assertEquals(1, row.getChildCount());
        assertEquals(CALL_BUTTON, row.getChildAt(0).getId());
        assertEquals("", text(dialer, R.id.nameTxt));
    }

    @Test
    public void swipeReturnsToThePanelOnlyWithNoCallGoingOn() {
        MainActivity dialer = openDialer(launchPanel());
        press(dialer, R.id.btn07);
        press(dialer, CALL_BUTTON);
        waitFor("ringing", () -> LinphoneMiniManager.mLinphoneCore.getCurrentCall() != null
                && LinphoneMiniManager.mLinphoneCore.getCurrentCall().getState() == Call.State.OutgoingRinging);
        // While the outgoing call rings, the swipe must not close the dialer.
        swipe(dialer);
        assertFalse(dialer.isFinishing());

        endCall(dialer);
        // With no call, the swipe finishes the dialer with CODE CATCH and sets ACT back to PANEL.
        swipe(dialer);
        assertTrue(dialer.isFinishing());
        assertEquals("CATCH", shadowOf(dialer).getResultIntent().getStringExtra("CODE"));
        assertEquals("PANEL", act());
    }

    @Test
    public void settingsFromTheDotReloadTheAccount() {
        MainActivity dialer = openDialer(launchPanel());
        // The status dot opens SetActivity for a result, prefilled from the stored account.
        press(dialer, R.id.state_dot);
        assertEquals("SET", act());
        Intent request = shadowOf(dialer).peekNextStartedActivityForResult().intent;
        SetActivity settings = startNext(dialer, SetActivity.class);
        assertEquals(HOST, ((EditText) settings.findViewById(R.id.domainTxt)).getText().toString());

        ((EditText) settings.findViewById(R.id.domainTxt)).setText("pbx.local");
        press(settings, R.id.saveBtn);
        // Delivering the saved result must redo the registration. The dot turns green only once
        // the proxy config's server is the new domain, and later calls go there.
        shadowOf(dialer).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("MAIN", act());
        waitFor("registered anew", () -> dotOf(dialer) == R.drawable.green_dot
                && LinphoneMiniActivity.proxyConfig.getServerAddr().equals("pbx.local"));

        press(dialer, R.id.btn08, CALL_BUTTON);
        dialing(dialer, "8", "sip:8@pbx.local");
        endCall(dialer);
    }

    @Test
    public void failedRegistrationShowsRedAndANewManagerRetries() {
        LinphoneMiniActivity panel = launchPanel();
        // An empty domain before the dialer opens makes registration fail.
        LinphoneMiniActivity.domain = "";
        page().sendMessage(1);
        MainActivity dialer = startNext(panel, MainActivity.class);
        waitFor("red", () -> dotOf(dialer) == R.drawable.red_dot);
        assertEquals("未註冊", text(dialer, R.id.regis_state));

        // Restoring the static domain alone does not change the proxy config already registered;
        // green comes only from a registration that reads it again.
        LinphoneMiniActivity.domain = HOST;
        waitFor("green after retry", () -> dotOf(dialer) == R.drawable.green_dot);
        assertEquals("註冊成功", text(dialer, R.id.regis_state));
    }
}
