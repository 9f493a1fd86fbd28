/*
 * Exercises the SOS alarm, its release and the password change, from the dialer and from the
 * page's JavaScript interface. Each test gets a TcpSink whose port becomes cks_port, so SOS
 * messages land in host.received. The stored account URL points at a port where nothing listens.
 * Digits are entered by clicking the dialog's digit buttons, and ShadowToast shows how each
 * attempt ended.
 */
package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    /**
     * Indexed by digit value, so DIGITS[c - '0'] maps '7' to R.id.sos7.
     */
    private static final int[] DIGITS = {R.id.sos0, R.id.sos1, R.id.sos2, R.id.sos3, R.id.sos4, R.id.sos5, R.id.sos6, R.id.sos7, R.id.sos8, R.id.sos9};
    private TcpSink host;

    @Before
    public void host() throws Exception {
        host = new TcpSink();
        LinphoneMiniActivity.cks_port = host.port();
        // The account URL targets closedPort(), so HTTP requests to it are refused.
        storeAccount(HOST, "http://" + HOST + ":" + closedPort());
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    private static View dialog() {
        // Idling first lets a dialog posted by the last click be shown, and the assertion fails if
        // the latest dialog is already dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static void enter(View dialog, String password) {
        // Only the characters 0-9 work here; any other character gives an index outside DIGITS and
        // throws.
        for (char c : password.toCharArray()) {
            press(dialog, DIGITS[c - '0']);
        }
        press(dialog, R.id.sos_submit);
    }

    /**
     * Takes two submissions: first the current password 1234, then the new 5678, which must land
     * in the RELEASE preference. The callers preset DIRC2, and the last assertion checks that no
     * speed-dial save toast was shown.
     */
    private void changePassword(View dialog) {
        enter(dialog, "1234");
        assertEquals("密碼正確。", ShadowToast.getTextOfLatestToast());
        enter(dialog, "5678");
        assertEquals("5678", prefs().getString("RELEASE", ""));
        assertEquals("密碼修改完成。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("速撥02儲存成功"));
    }

    @Test
    public void alarmThenReleaseWithTheDefaultPassword() {
        MainActivity dialer = openDialer(launchPanel());
        // The first press is expected to send the alarm, and the second press opens the release
        // dialog.
        press(dialer, R.id.sosBtn);
        waitFor("alarm sent", () -> host.received.contains("#9002$"));

        press(dialer, R.id.sosBtn);
        View dialog = dialog();
        enter(dialog, "1111");
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the dialog open and clears its input field.
        assertEquals("", ((TextView) dialog.findViewById(R.id.input_1)).getText().toString());

        enter(dialog, "1234");
        waitFor("release sent", () -> host.received.contains("#9004$"));
        waitFor("release told", () -> "SOS解除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void releaseThatCannotReachTheHostIsToldAsFailed() throws Exception {
        // Moves the SOS port to a closed one so the release message cannot be delivered.
        LinphoneMiniActivity.cks_port = closedPort();
        MainActivity dialer = openDialer(launchPanel());
        press(dialer, R.id.sosBtn);
        press(dialer, R.id.sosBtn);
        enter(dialog(), "1234");
        waitFor("failure told", () -> "SOS解除失敗".equals(ShadowToast.getTextOfLatestToast()));

        // The count taken before the panel attempt lets the wait tell the new toast apart from the
        // earlier one, which has the same text.
        int shown = ShadowToast.shownToastCount();
        page().sosDialog();
        enter(dialog(), "1234");
        waitFor("failure told on the panel", () -> ShadowToast.shownToastCount() > shown);
        assertEquals("SOS解除失敗", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("SOS解除"));
    }

    @Test
    public void passwordChangedFromTheDialerReleasesFromThenOn() {
        prefs().edit().putString("DIRC2", "66").commit();
        MainActivity dialer = openDialer(launchPanel());
        dialer.findViewById(R.id.sosBtn).performLongClick();
        changePassword(dialog());

        press(dialer, R.id.sosBtn);
        press(dialer, R.id.sosBtn);
        enter(dialog(), "1234");
        // After the change, the old password 1234 is refused.
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast());
        enter(dialog(), "5678");
        waitFor("release sent", () -> host.received.contains("#9004$"));
    }

    @Test
    public void pageOpensThePasswordChangeAndTheReleaseOnThePanel() {
        prefs().edit().putString("DIRC2", "66").commit();
        launchPanel();
        page().sosModifyDialog();
        changePassword(dialog());

        page().sosDialog();
        enter(dialog(), "5678");
        waitFor("release sent", () -> host.received.contains("#9004$"));
        waitFor("release told", () -> "SOS解除".equals(ShadowToast.getTextOfLatestToast()));
    }
}
