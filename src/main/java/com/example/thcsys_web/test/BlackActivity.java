/*
 * Full-screen idle page that cycles images from a storage folder, keeps the screen on with a dim
 * wake lock, and switches to call panels when call states arrive. onCreate finds the image folder
 * through FetchImg, then starts two timers: runImg steps through LinphoneMiniActivity.files every
 * five seconds, and startListen polls LinphoneMiniActivity.warning every second. The slideshow
 * timer reaches the views only by posting numbered messages to mh, and getCall drives the call
 * panels by posting to msh, so the views, fragments and audio settings those handlers change are
 * changed on the main thread. State is shared through static fields of LinphoneMiniActivity and
 * MainActivity.tmpView. The touch and warning exits stop the timers, let go of black_wl and record
 * the next screen name under the ACT preference.
 */
package com.example.thcsys_web.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class BlackActivity extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Static handle to the latest created instance, assigned in onCreate.
     */
    static BlackActivity black_ins;
    /**
     * Static, and rebound to the newest layout's view on each onCreate.
     */
    public static ImageView img;
    /**
     * cTask polls for a warning every second and cntTask advances the slideshow every five
     * seconds; new tasks are always built because a cancelled TimerTask cannot be scheduled again.
     */
    private TimerTask cTask,cntTask;
    /**
     * count is the index of the next entry of LinphoneMiniActivity.files to show; file_size is
     * that array's length, reread on each slideshow tick.
     */
    private int count,file_size;
    private static PowerManager black_pm,pm,warn_pm;
    /**
     * black_wl is the dim lock held while this page is up; wl is the bright lock taken while the
     * incoming call panel shows. Being static, both outlive a single instance.
     */
    private static PowerManager.WakeLock black_wl,wl,warn_wl;
    /**
     * Request code used when MainActivity is opened from the no-network touch path.
     */
    private static int REQUEST_CODE = 0;
    /**
     * Set to true when the warning poll closes this page.
     */
    public static Boolean black_cks = false;
    @SuppressLint("HandlerLeak")
    public Handler msh = new Handler() {
        @Override
        public void handleMessage(final Message msg0) {
            // Incoming call: the slideshow stops, the bright lock is replaced with a fresh one,
            // and the receive layout is laid over the whole window before PanelCallFragment goes
            // into frameContainer under the tag "TAG".
            if(msg0.what==1){
                if(cntTask!=null) {
                    cntTask.cancel();
                }
                pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if(wl!=null && wl.isHeld()){
                    wl.release();
                }
                // ACQUIRE_CAUSES_WAKEUP turns the screen on even when it was off as the call
                // arrived.
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wl.acquire();
                // The overlay is kept in MainActivity.tmpView so the call-end branch can find it
                // and detach it.
                MainActivity.tmpView = getLayoutInflater().inflate(R.layout.receive, null);
                Log.i("INFLATE**", "OK");
                BlackActivity.this.getWindow().addContentView(MainActivity.tmpView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // 初始化要展示的Fragment
                PanelCallFragment panelCallFragment = new PanelCallFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, panelCallFragment, "TAG");
                try {
                    // commitAllowingStateLoss lets the panel appear even after the activity state
                    // was saved; any exception is swallowed.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            // Call end undoes the other two branches: the bright lock is released, audio returns
            // to normal mode with full voice-call volume and the speaker off, both panels are
            // removed, the overlay is detached, and the slideshow restarts from the first file.
            if(msg0.what==0){
                if(wl!=null){
                    Log.v("Screen lgt--","Releasing wakelock");
                    try {
                        wl.release();
                    } catch (Throwable th) {
                        // ignoring this exception, probably wakeLock was already released
                    }
                }else{
                    Log.e("Screen lgt","Wakelock reference is null");
                }
                LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
                LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                if(!if_open){
                } else {
                    LinphoneMiniActivity.am.setSpeakerphoneOn(false);
                }
                // Panels are found by the tags they were added under, "TAG" for the call panel and
                // "TAG02" for the video panel; either may be absent.
                Fragment vid_fragment = getSupportFragmentManager()
                        .findFragmentByTag("TAG");
                Fragment sec_fragment = getSupportFragmentManager()
                        .findFragmentByTag("TAG02");
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                if(vid_fragment!=null){
                    transaction.remove(vid_fragment);
                    org.linphone.mediastream.Log.i("YES REMOVED *");
                    try {
                        transaction.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                    } catch (Exception e) {
                    }
                }
                if(sec_fragment!=null){
                    transaction.remove(sec_fragment);
                    org.linphone.mediastream.Log.i("YES REMOVED * 02");
                    try {
                        transaction.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                    } catch (Exception e) {
                    }
                }
                // Skipped when no call overlay was ever added or it is already detached.
                if(MainActivity.tmpView!=null && MainActivity.tmpView.getParent()!=null){
                    ((ViewGroup) MainActivity.tmpView.getParent()).removeView(MainActivity.tmpView);
                }
                // Both branches restart the slideshow; an old task is cancelled first and count
                // reset, so images start again at index 0.
                if(cntTask!=null) {
                    cntTask.cancel();
                    count = 0;
                    runImg();
                }else{
                    runImg();
                }
            }
            // Streams running: the video panel replaces the call panel in the same container, and
            // audio moves to communication mode with full music volume and the speaker on.
            if(msg0.what==2){
                PanelVideoFragment panelVideoFragment = new PanelVideoFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, panelVideoFragment, "TAG02");
                try {
                    transaction.commitAllowingStateLoss();
                    LinphoneMiniActivity.am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC, LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                    if(if_open){
                    } else {
                        LinphoneMiniActivity.am.setSpeakerphoneOn(true);
                    }
                } catch (Exception e) {
                }
            }
            super.handleMessage(msg0);
        }
    };
    @SuppressLint("HandlerLeak")
    public Handler mh = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what ==1) {
                // No image is loaded unless external storage reports MEDIA_MOUNTED; img_path holds
                // only a file name, which getBitmapFromSDCard joins to
                // LinphoneMiniActivity.directory.
                if(checkSDCard()){
                    img.setImageBitmap(getBitmapFromSDCard(LinphoneMiniActivity.img_path));
                }
            }
            // Posted by the slideshow task once count passes the last file; a new task is
            // scheduled because the cancelled one cannot run again.
            if (msg.what ==2 ) {
                if(cntTask!=null) {
                    cntTask.cancel();
                    count=0;
                    runImg();
                }
            }
            // Posted by killImg; unlike 2, the cycle is not restarted.
            if (msg.what ==3 ) {
                if(cntTask!=null) {
                    cntTask.cancel();
                    count=0;
                    Log.i("Kill Black--","yes");
                }
            }
            // Posted on the touch and warning exits so neither timer keeps firing after the page
            // goes.
            if (msg.what ==4 ) {
                if(cntTask!=null) {
                    cntTask.cancel();
                    count=0;
                }
                if(cTask!=null) {
                    cTask.cancel();
                    count=0;
                }
            }
            if (msg.what ==5 ) {
                showToast("Red");
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        View decorView = getWindow().getDecorView();
        // Dim the system bars.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
        // Both branches call hideSystemUI, so any change in bar visibility, such as the user
        // swiping the bars in, puts the immersive flags back.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
        {
            @Override
            public void onSystemUiVisibilityChange(int visibility)
            {
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    hideSystemUI();
                }
                else
                {
                    hideSystemUI();
                }
            }
        });
        setContentView(R.layout.black);

        img = (ImageView) findViewById(R.id.img);
        // Marks this page as current; the exits overwrite the value with PANEL or MAIN.
        storeActPrefs("BLACK");
        black_ins=this;
        black_pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held while this screen is up; every exit path below, and onDestroy, releases it, and a
        // second release throws and is ignored.
        black_wl = black_pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "bright");
        black_wl.acquire();
        View v = findViewById(R.id.blackPage);
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v,MotionEvent event) {
                if(DetectConnection.checkInternetConnection(BlackActivity.this)) {
                    if(black_wl!=null){
                        Log.v("Main Screen lgt--","Releasing wakelock");
                        try {
                            black_wl.release();
                        } catch (Throwable th) {
                            // ignoring this exception, probably wakeLock was already released
                        }
                    }else{
                        Log.e("Main Screen lgt","Wakelock reference is null");
                    }
                    Message msgs = new Message();
                    msgs.what = 4;
                    mh.sendMessage(msgs);
                    Bundle bundle = new Bundle();
                    // The caller receives CODE=CATCH as an extra with RESULT_OK.
                    bundle.putString("CODE", "CATCH");
                    Intent in = new Intent();
                    in.putExtras(bundle);
                    setResult(RESULT_OK, in);
                    storeActPrefs("PANEL");
                    Log.i("NN: Black--", "End");
                    finish();
                } else{
                    Log.i("NN: Panel --", "Web_Connection Failed");
                    if(!LinphoneMiniActivity.host_status){
                        Intent intent = new Intent(BlackActivity.this, MainActivity.class);
                        LinphoneMiniActivity.network=true;
                        LinphoneMiniActivity.web_status = false;
                        LinphoneMiniActivity.dis_loc=true;
                        if(black_wl!=null){
                            Log.v("Main Screen lgt--","Releasing wakelock");
                            try {
                                black_wl.release();
                            } catch (Throwable th) {
                                // ignoring this exception, probably wakeLock was already released
                            }
                        }else{
                            Log.e("Main Screen lgt","Wakelock reference is null");
                        }
                        Message msgs = new Message();
                        msgs.what = 4;
                        mh.sendMessage(msgs);
                        storeActPrefs("MAIN");
                        startActivityForResult(intent, REQUEST_CODE);
                    } else{
                        if(black_wl!=null){
                            Log.v("Main Screen lgt--","Releasing wakelock");
                            try {
                                black_wl.release();
                            } catch (Throwable th) {
                                // ignoring this exception, probably wakeLock was already released
                            }
                        }else{
                            Log.e("Main Screen lgt","Wakelock reference is null");
                        }
                        Message msgs = new Message();
                        msgs.what = 4;
                        mh.sendMessage(msgs);
                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", "CATCH");
                        Intent in = new Intent();
                        in.putExtras(bundle);
                        setResult(RESULT_OK, in);
                        storeActPrefs("PANEL");
                        Log.i("NN: Black--", "End");
                        finish();
                    }
                }
                return false;
            }
        });
        // FetchImg scans this root for the image folder and fills LinphoneMiniActivity.directory
        // and files.
        LinphoneMiniActivity.path = "/storage";
        LinphoneMiniActivity.fetchImg = new FetchImg();
        LinphoneMiniActivity.fetchImg.getImg();

        runImg();
        startListen();
    }
    /**
     * Runs on its own Timer thread once a second, first tick at once. Each tick launches a
     * WarnTask with "C", then checks LinphoneMiniActivity.warning; when it is set, the page closes
     * as on the touch exit, but the bright call lock is also released, black_cks is set, and the
     * flag is cleared before finish.
     */
    private void startListen()
    {
        cTask = new TimerTask() {
            @Override
            public void run() {

                WarnTask warnTask = new WarnTask();
                warnTask.execute("C");
                if(LinphoneMiniActivity.warning){
                    Message msgs = new Message();
                    msgs.what = 4;
                    mh.sendMessage(msgs);
                    if(black_wl!=null){
                        try {
                            black_wl.release();
                        } catch (Throwable th) {
                            // ignoring this exception, probably wakeLock was already released
                        }
                    }
                    if(wl!=null){
                        try {
                            wl.release();
                        } catch (Throwable th) {
                            // ignoring this exception, probably wakeLock was already released
                        }
                    }
                    black_cks=true;
                    LinphoneMiniActivity.warning = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", "CATCH");
                    Intent in = new Intent();
                    in.putExtras(bundle);
                    setResult(RESULT_OK, in);
                    storeActPrefs("PANEL");
                    Log.i("NN: Black--", "End");
                    finish();
                }
            }
        };
        // Each call makes a new Timer thread; cancelling cTask stops its ticks.
        Timer mTimer = new Timer("LinphoneMini scheduler");
        mTimer.schedule(cTask, 0, 1000);
    }
    /**
     * Stops the slideshow from any thread by posting 3 to mh; it stays stopped until runImg runs
     * again, as on call end.
     */
    public void killImg() {
        android.util.Log.i("Kill Black--","Kill Black");
        Message msg = new Message();
        msg.what = 3;
        mh.sendMessage(msg);
    }
    /**
     * Schedules a fresh slideshow task every five seconds, first tick at once. Only names
     * containing ".jpg" or ".png" post message 1; other entries still use a five-second slot. With
     * files a.jpg, notes.txt, b.png: the 0 s and 10 s ticks show a.jpg and b.png, 5 s shows
     * nothing, and at 15 s count is 3, so message 2 restarts at index 0.
     */
    private void runImg() {
        cntTask = new TimerTask() {
            @Override
            public void run() {
                // files stays null until FetchImg finds a folder; count still advances on such
                // ticks.
                if (LinphoneMiniActivity.files != null) {
                    file_size=LinphoneMiniActivity.files.length;
                    if(count>=file_size){
                        Message msg = new Message();
                        msg.what = 2;
                        mh.sendMessage(msg);
                    }else {
                        Log.i("Files: Size: ", String.valueOf(LinphoneMiniActivity.files.length));
                        Log.d("Files", "Size: " + LinphoneMiniActivity.files.length);
                        Log.d("Files", "FileName:" + LinphoneMiniActivity.files[count].getName());
                        String cks_w01 = ".jpg";
                        String cks_w02 = ".png";

                        if ((LinphoneMiniActivity.files[count].getName()).contains(cks_w01)||(LinphoneMiniActivity.files[count].getName()).contains(cks_w02) )  {
                            // Only the bare name is stored; the mh handler rebuilds the full path.
                            LinphoneMiniActivity.img_path = LinphoneMiniActivity.files[count].getName();
                            Log.i("IMG-- ", LinphoneMiniActivity.img_path);
                            Message msg = new Message();
                            msg.what = 1;
                            mh.sendMessage(msg);
                        }
                    }
                } else {
                    Log.d("Path--", LinphoneMiniActivity.path);
                }
                count++;
            }
        };
        Timer mTimer = new Timer("Ok scheduler");
        mTimer.schedule(cntTask, 0, 5000);
    }
    /**
     * Writes the page name under key ACT in the private PREF_DATA file; commit writes
     * synchronously, so the value is stored before finish or startActivityForResult runs.
     */
    private void storeActPrefs(String s){
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        settings.edit().putString("ACT",s).commit();
    }


    /**
     * Maps a call-state code to a msh message: "1" shows the call panel, "2" the video panel, "0"
     * tears both down, and any other code only logs. Each recognised code sets
     * LinphoneMiniActivity.cs_state to "8", and the first two also stop the slideshow here. cst
     * must not be null, since cst.equals is called on it.
     */
    public void getCall(String cst){
        Log.i("NN: Panel GetCall--",cst);
        if (cst.equals("1")){
            LinphoneMiniActivity.cs_state="8";
            cst="8";
            if(cntTask!=null) {
                cntTask.cancel();
                count=0;
            }
            Message msg = new Message();
            msg.what = 1;
            msh.sendMessage(msg);
            Log.i("NN: Panel--", "通話資訊**: 來電** IncomingReceived");
        }
        if (cst.equals("2")){
            LinphoneMiniActivity.cs_state="8";
            cst="8";
            if(cntTask!=null) {
                cntTask.cancel();
                count=0;
            }
            Log.i("NN: Panel--", "通話資訊**: 串流** StreamsRunning");
            Message msg = new Message();
            msg.what = 2;
            msh.sendMessage(msg);
        }
        if(cst.equals("0")) {
            LinphoneMiniActivity.cs_state="8";
            Message msg = new Message();
            msg.what = 0;
            msh.sendMessage(msg);
            Log.i("NN: Panel--", "通話資訊**: 結束通話** CallEnd / CallReleased");
        }
        Log.i("NN: Panel----","Alive");
    }

    public void showToast(String toast) {
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
    }
    /**
     * Strips at most one final '/': "a/b/" gives "a/b" and "a//" gives "a/"; null and "" come back
     * unchanged.
     */
    public String removeTrailingSlash(String str) {
        if (str != null && str.length() > 0 && str.charAt(str.length() - 1) == '/') {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Reapplies the immersive flags on every focus change, for example after the notification
     * shade closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }
    private void hideSystemUI()
    {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
    @Override
    protected void onPause() {
        super.onPause();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "bright");
        wl.acquire();
        if(wl!=null){
            Log.v("Screen lgt--","Releasing wakelock");
            try {
                wl.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }else{
            Log.e("Screen lgt","Wakelock reference is null");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by the back button or being finished by the system passes none of the exits
        // above: the polls stop and the dim wake lock is let go here.
        if(cTask!=null) {
            cTask.cancel();
        }
        if(cntTask!=null) {
            cntTask.cancel();
        }
        // isHeld keeps this from throwing when a touch or warning exit already released the lock.
        if(black_wl!=null && black_wl.isHeld()){
            black_wl.release();
        }
    }
    /**
     * True only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) or a removed card
     * gives false, and no image is loaded.
     */
    private static boolean checkSDCard() {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Decodes directory/file; decodeFile gives null for a missing or undecodable file, and a null
     * directory throws inside the try and also ends in null, which leaves img blank.
     */
    private static Bitmap getBitmapFromSDCard(String file) {
        try {
            String path = LinphoneMiniActivity.directory.toString();
            return BitmapFactory.decodeFile(path +"/"+ file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
