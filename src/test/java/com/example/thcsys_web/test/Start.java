package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: launches the panel on Robolectric as the launcher does, fills the first-run
 * settings from -Duser, -Ddomain, -Dpassword, -Durl and -Dmanager, and prints what the panel shows.
 * Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        LinphoneMiniActivity panel = launchPanel();
        // Peeked, not taken, because startNext consumes the intent. receiveResult needs this same
        // request to match it.
        Intent request = shadowOf(panel).peekNextStartedActivityForResult().intent;
        RegistrationActivity settings = startNext(panel, RegistrationActivity.class);
        // Each value can be overridden by the system property of the same name. The order matches
        // ids below.
        String[][] fields = {{"user", "1001"}, {"domain", HOST}, {"password", "1234"}, {"url", "http://" + HOST}, {"manager", "1000"}};
        int[] ids = {R.id.userTxt, R.id.domainTxt, R.id.pwdTxt, R.id.urlTxt, R.id.numTxt};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) settings.findViewById(ids[i])).setText(System.getProperty(fields[i][0], fields[i][1]));
        }
        press(settings, R.id.saveBtn);
        shadowOf(panel).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // Yellow means still waiting. Any other colour means registration either succeeded or
        // failed.
        waitFor("registration", () -> dotOf(panel) != R.drawable.yellow_dot);
        int dot = dotOf(panel);
        System.out.println("Panel URL: " + pageUrl());
        System.out.println("Registration dot: " + (dot == R.drawable.green_dot ? "green (registered)" : "red (failed)"));
    }
}
