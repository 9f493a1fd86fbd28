/*
 * Robolectric test of the manage screen: its page, its return from the screensaver, a call taken
 * on it, and the back button.
 */
package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    @Test
    public void manageScreenLoadsItsPageTakesCallsAndGoesBack() {
        storeAccount(HOST, "http://" + HOST);
        launchPanel();
        ActivityController<ManageActivity> controller = Robolectric.buildActivity(ManageActivity.class).setup();
        ManageActivity manage = controller.get();
        assertEquals("MANAGE", act());
        assertEquals("http://intercom.example/ciweb/", shadowOf((android.webkit.WebView) manage.findViewById(R.id.webview)).getLastLoadedUrl());

        // Back from the screensaver: the account is reloaded and the warning poll started anew,
        // in place of the one before.
        long timers = schedulers();
        // Pausing opens the screensaver for a result. Answering that with CATCH and resuming makes
        // the screen store MANAGE again.
        controller.pause();
        Intent screensaver = shadowOf(manage).peekNextStartedActivityForResult().intent;
        shadowOf(manage).receiveResult(screensaver, Activity.RESULT_OK, new Intent().putExtra("CODE", "CATCH"));
        controller.resume();
        assertEquals("MANAGE", act());
        // Each manager runs one timer thread named "LinphoneMini scheduler", and a new manager
        // cancels the old manager's timer. The count must therefore settle back to its earlier
        // value; the wait covers the old thread's exit.
        waitFor("one manager and one poll", () -> schedulers() == timers);

        answerAndEnd(manage);

        press(manage, R.id.backBtn);
        assertTrue(manage.isFinishing());
        assertEquals("CATCH", shadowOf(manage).getResultIntent().getStringExtra("CODE"));
        assertEquals("PANEL", act());
    }

    /**
     * Counts live threads by the name startIterate gives its Timer.
     */
    private static long schedulers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("LinphoneMini scheduler")).count();
    }
}
