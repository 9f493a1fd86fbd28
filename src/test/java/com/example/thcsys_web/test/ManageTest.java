package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

    @Test
    public void manageScreenLoadsItsPageTakesCallsAndGoesBack() {
        storeAccount(HOST, "http://" + HOST);
        launchPanel();
        ManageActivity manage = Robolectric.buildActivity(ManageActivity.class).setup().get();
        assertEquals("MANAGE", act());
        assertEquals("http://intercom.example/ciweb/", shadowOf((android.webkit.WebView) manage.findViewById(R.id.webview)).getLastLoadedUrl());

        answerAndEnd(manage);

        press(manage, R.id.backBtn);
        assertTrue(manage.isFinishing());
        assertEquals("CATCH", shadowOf(manage).getResultIntent().getStringExtra("CODE"));
        assertEquals("PANEL", act());
    }
}
