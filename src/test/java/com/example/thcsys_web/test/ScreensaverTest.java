/*
 * Drives the screensaver through Robolectric. One test builds a storage tree and lets FetchImg
 * pick the card folder. It then pauses the panel so BlackActivity starts, waits for the picture
 * and touches it to go back. The other test rings a call over BlackActivity.
 */
package com.example.thcsys_web.test;

import static com.example.thcsys_web.test.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensaverTest {
    /**
     * A fresh folder for each test, used as the storage root that LinphoneMiniActivity.path points
     * at.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void panelPausedShowsThePicturesOfTheFirstCardFolderAndATouchReturns() throws Exception {
        storeAccount(HOST, "http://" + HOST);
        ActivityController<LinphoneMiniActivity> panel = Robolectric.buildActivity(LinphoneMiniActivity.class).setup();

        // The two other folders sit beside the card, so the assertion below shows the card folder
        // is chosen over them.
        storage.newFolder("emulated");
        storage.newFolder("self");
        File card = storage.newFolder("1A2B-3C4D");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(card, "door.jpg"));
        // A non-image file, which the wait below expects to be passed over in favor of door.jpg.
        new File(card, "notes.txt").createNewFile();
        LinphoneMiniActivity.path = storage.getRoot().getPath();
        new FetchImg().getImg();
        assertEquals(card, LinphoneMiniActivity.directory);

        // Storage is marked mounted before the pause, which is expected to set ACT to BLACK and
        // start BlackActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        panel.pause();
        assertEquals("BLACK", act());
        BlackActivity black = startNext(panel.get(), BlackActivity.class);
        // Runs the looper for 5500 ms so the screensaver's timers can fire before the picture is
        // checked.
        settle(5500);
        waitFor("picture shown, the other file skipped", () -> "door.jpg".equals(LinphoneMiniActivity.img_path)
                && ((ImageView) black.findViewById(R.id.img)).getDrawable() != null);

        long t = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (10, 10) is enough to finish the screensaver with CODE CATCH and set
        // ACT to PANEL.
        black.findViewById(R.id.blackPage).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(black.isFinishing());
        assertEquals("CATCH", shadowOf(black).getResultIntent().getStringExtra("CODE"));
        assertEquals("PANEL", act());
    }

    @Test
    public void incomingCallOverTheScreensaver() {
        storeAccount(HOST, "http://" + HOST);
        launchPanel();
        answerAndEnd(Robolectric.buildActivity(BlackActivity.class).setup().get());
    }
}
