/*
 * Shows a full-screen web page in a WebView and lays incoming-call and video-call panels over it,
 * driven by shared call-state codes. getCall reads LinphoneMiniActivity.cs_state, resets it to "8"
 * and posts a message to msh, which runs on the main thread. The handler shows the ring panel (1),
 * swaps in the video panel (2), removes the panels and restores audio (0), or cancels the polling
 * tasks (3). startListen runs a one-second timer that checks a shared warning flag and, once it is
 * set, finishes with a "CATCH" result. The current screen name is saved under "ACT" in shared
 * preferences, and onPause and the network receiver read it back to decide what to do.
 */
package com.example.thcsys_web.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Factory;

public class ManageActivity extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Call manager object, rebuilt in onCreate, after a "CATCH" result, and when setRegis receives
     * "4".
     */
    private LinphoneMiniManager mManager;
    private Button btnBack;
    private static ArrayList list = new ArrayList();
    private static Boolean startflag = false;
    private static int tsec = 0 ;
    private static int REQUEST_CODE = 0 ;
    private MediaPlayer mMediaPlayer;
    private View tmpView ;
    private static int hit = 0;
    private static String url = "http://intercom.example/ciweb/";
    private static String host = "http://intercom.example";
    private Uri ringtoneUri;
    private PowerManager.WakeLock wl;
    private TimerTask callTask;
    private TimerTask cntTask;
    private TimerTask cTask;
    private TimerTask lTask;
    /**
     * Timer that runs cTask; it is cancelled before startListen schedules again and in onDestroy.
     */
    private Timer mstTimer;
    /**
     * Latest instance, set in onCreate and onActivityResult; the network receiver reaches
     * disconnectThis through it.
     */
    static ManageActivity manage_ins;
    @SuppressLint("HandlerLeak")
    public Handler msh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) { //來電：喚醒螢幕並顯示接聽畫面
                LinphoneMiniActivity.pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Releases a lock left over from an earlier ring, so a second incoming call does
                // not leave an extra lock held.
                if (wl != null && wl.isHeld()) {
                    wl.release();
                }
                // A bright-screen lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; it has no
                // timeout and is held until message 0 or onDestroy.
                wl = LinphoneMiniActivity.pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wl.acquire();
                tmpView = getLayoutInflater().inflate(R.layout.receive,null);
                Log.i("INFLATE**", "OK");
                // Lays the receive layout over the whole window, on top of the web page, instead
                // of replacing it.
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                PanelCallFragment panelFragment = new PanelCallFragment();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frameContainer, panelFragment, "TAG");
                try {
                    // commitAllowingStateLoss lets the panel appear even after the activity has
                    // saved its state, for example while the screen was off; any failure is
                    // ignored.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e){}
            }

            if(msg.what==0) { //結束通話
                if(wl != null){
                    Log.v("Screen lgt--", "Releasing wakelock");
                    try {
                        wl.release();
                    } catch (Throwable th) {
                    }
                }else{
                    Log.e("Screen lgt", "Wakelock reference is null");
                }
                // Undoes the audio set-up of message 2: normal mode, voice-call stream at maximum
                // volume, speakerphone off.
                LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
                LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
                Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                if(if_open == true){
                    LinphoneMiniActivity.am.setSpeakerphoneOn(false);
                }
                // The ring panel is tagged "TAG" and the video panel "TAG02"; whichever of them
                // exists is removed.
                Fragment vid_fragment = getSupportFragmentManager().findFragmentByTag("TAG");
                Fragment sec_fragment = getSupportFragmentManager().findFragmentByTag("TAG02");
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                if (vid_fragment != null) {
                    transaction.remove(vid_fragment);
                    org.linphone.mediastream.Log.i("YES REMOVED *");
                    try {
                        transaction.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS *");
                    } catch (Exception e) {
                    }
                }
                if (sec_fragment != null) {
                    transaction.remove(sec_fragment);
                    org.linphone.mediastream.Log.i("YES REMOVED * 02");
                    try {
                        transaction.commitAllowingStateLoss();
                        org.linphone.mediastream.Log.i("COMMIT SUCCESS * 02");
                    } catch (Exception e) {
                    }
                }
                // Takes the receive overlay off the window so the web page shows again; the checks
                // cover an end of call with no ring overlay ever added.
                if (tmpView != null && tmpView.getParent() != null) {
                    ((ViewGroup) tmpView.getParent()).removeView(tmpView);
                }
            }
            if(msg.what==2) { //開始通話
                // Replaces the ring panel in the same container, under its own tag, so message 0
                // can find it.
                PanelVideoFragment videoFragment = new PanelVideoFragment();
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.frameContainer, videoFragment, "TAG02");
                try{
                    transaction.commitAllowingStateLoss();
                    // Switches to communication mode, sets the music stream to maximum and turns
                    // the speakerphone on for the call.
                    LinphoneMiniActivity.am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_MUSIC,LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
                    Boolean if_open = LinphoneMiniActivity.am.isSpeakerphoneOn();
                    if(if_open == false){
                        LinphoneMiniActivity.am.setSpeakerphoneOn(true);
                    }
                }catch(Exception e) {
                }
            }
            // Stops the polling tasks before the activity hands control back; cntTask and callTask
            // may be null and are only cancelled when set.
            if(msg.what==3){
                if(cntTask!=null){
                    Log.i("cntTask 關閉--","YES");
                    cntTask.cancel();
                }else{
                    Log.i("cntTask 關閉--","Failed");
                }
                Log.i("cTask 關閉--",cTask!=null?"YES":"Failed");
                cTask.cancel();
                if(callTask!=null){
                    Log.i("callTask 關閉--","Failed");
                    callTask.cancel();
                }else{
                    Log.i("callTask 關閉--","Failed");
                }
                Log.i("Manage--","Cancel");
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar and a transparent navigation bar (Lollipop and later) let the
        // page reach the screen edges.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(uiOptions);
        // Both branches call hideSystemUI, so the bars are hidden again whenever they come back.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    hideSystemUI();
                } else {
                    hideSystemUI();
                }
            }
        });
        setContentView(R.layout.manage);
        Factory.instance().setDebugMode(true, "manage");
        manage_ins = this;
        // Saving "MANAGE" makes onPause launch BlackActivity while this screen is still the active
        // one.
        storeActPrefs("MANAGE");
        LinphoneMiniActivity.ctx = this;
        WebView webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start audio or video without a tap (API 17 and later).
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Page scripts can reach this object as window.Android.
        webview.addJavascriptInterface(new WebAppInterface(this),"Android");
        setContentView(webview);
        // A plain WebViewClient keeps links inside this WebView instead of opening a browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        mManager = new LinphoneMiniManager(this);

        //初始音量值設定
        LinphoneMiniActivity.am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Starts in normal audio mode with the voice-call stream at maximum volume.
        LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
        LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
        //開始偵測通話裝置狀態
        startListen();

        //返回撥號頁面
        btnBack = (Button)findViewById(R.id.backBtn);
        // Back only works while DetectConnection reports internet access. It stores "PANEL" before
        // finish so onPause does not open BlackActivity, and it returns "CATCH" so the caller can
        // restart its own listening.
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(DetectConnection.checkInternetConnection(ManageActivity.this)) {
                    Log.i("NN: Manage--" , "onBack Web_Connection OK");
                    list = new ArrayList();
                    LinphoneMiniActivity.host_status = false;
                    Message msg = new Message();
                    msg.what=3;
                    msh.sendMessage(msg);
                    storeActPrefs("PANEL");
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE","CATCH");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    Log.i("Manage--","End");
                    finish();
                } else {
                    Log.i("NN: Manage--" , "onBack Web_Connection Failed");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects every activity started from here to return an intent with a "CODE" string extra.
        Bundle extras = data.getExtras();
        String pref_name = extras.getString("CODE");
        LinphoneMiniActivity.host_status = false;
        manage_ins = this;
        storeActPrefs("MANAGE");
        LinphoneMiniActivity.ctx = this;
        Log.i("Manage Result--",pref_name);
        // Only "CATCH" rebuilds the manager and restarts polling; other codes just register this
        // instance as current again.
        if(!pref_name.equals("")){
            if(pref_name.equals("CATCH")) {
                mManager = new LinphoneMiniManager(this);
                startListen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores normal audio mode and maximum voice-call volume each time the screen comes
        // back.
        LinphoneMiniActivity.am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        LinphoneMiniActivity.am.setMode(AudioManager.MODE_NORMAL);
        LinphoneMiniActivity.am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,LinphoneMiniActivity.am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);
        Log.i("NN: Manage", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("NN: Manage" , "onPause");
        // Reloads ACT from preferences. BlackActivity starts only if no other screen was saved
        // since this one; after back ("PANEL") or a disconnect ("MAIN") it does not.
        PhoneInfo.restoreActPrefs();
        if(PhoneInfo.act.equals("MANAGE")) {
            Intent intent = new Intent(this, BlackActivity.class);
            storeActPrefs("BLACK");
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mstTimer is the only timer cancelled here; the wake lock is released only if still held.
        if (mstTimer != null) {
            mstTimer.cancel();
        }
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    /**
     * Called by the network receiver when connectivity drops and ACT is "MANAGE". Nothing happens
     * while host_status is true; otherwise it sets the shared network flags, saves "MAIN" and
     * opens MainActivity.
     */
    public void disconnectThis(){
        Log.i("NN: Panel --" , "Web_Connection Failed");
        if(LinphoneMiniActivity.host_status == false) {
            Intent intent = new Intent(this, MainActivity.class);
            LinphoneMiniActivity.network = true;
            LinphoneMiniActivity.web_status = false;
            LinphoneMiniActivity.dis_loc = true;
            storeActPrefs("MAIN");
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    //開始通話偵測
    private void startListen(){
        // Cancels any earlier timer so a restart from onActivityResult does not leave two polling
        // loops running.
        if (mstTimer != null) {
            mstTimer.cancel();
        }
        cTask = new TimerTask() {
            @Override
            public void run() {
                // A WarnTask runs every tick; the check below reads the shared warning flag as it
                // stands at that tick.
                WarnTask warnTask = new WarnTask();
                warnTask.execute("C");
                // When the flag is set, it is cleared and loc is set. This task cancels itself,
                // message 3 stops the other tasks, and the activity returns "CATCH" the same way
                // the back button does.
                if (LinphoneMiniActivity.warning == true) {
                    LinphoneMiniActivity.loc = true;
                    LinphoneMiniActivity.warning = false;
                    LinphoneMiniActivity.host_status = false;
                    cTask.cancel();
                    Message msg = new Message();
                    msg.what = 3;
                    msh.sendMessage(msg);
                    storeActPrefs("PANEL");
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", "CATCH");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        mstTimer = new Timer("LinphoneMini scheduler");
        // First run is immediate, then every 1000 ms on the timer thread, which is why UI changes
        // go through msh.
        mstTimer.schedule(cTask, 0, 1000);
    }

    //網路連線確認並不斷重連
    private void cntListen(){
        cntTask = new TimerTask() {
            @Override
            public void run() {
                if(!DetectConnection.checkInternetConnection(ManageActivity.this) && LinphoneMiniActivity.network == false) {
                    Log.i("NN: Manage --" , "Web_Connection Failed");
                    if(LinphoneMiniActivity.host_status == false) {
                        Intent intent = new Intent(ManageActivity.this, MainActivity.class);
                        storeActPrefs("MAIN");
                        Message msg = new Message();
                        msg.what = 3;
                        msh.sendMessage(msg);
                        LinphoneMiniActivity.network = true;
                        LinphoneMiniActivity.host_status = true;
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                } else {
                    Log.i("NN: Manage --" , "Web_Connection OK");
                    if(mManager==null) {
                        mManager = new LinphoneMiniManager(ManageActivity.this);
                    }
                }
            }
        };
        Timer msTimer = new Timer("LinphoneMini scheduler");
        msTimer.schedule(cntTask, 0, 1000);
    }

    private void storeActPrefs(String act){
        SharedPreferences settings = ManageActivity.this.getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        // commit writes synchronously, so PhoneInfo.restoreActPrefs in onPause or the network
        // receiver sees the new value at once.
        settings.edit().putString("ACT", act).commit();
    }

    public void setRegis(String rst) {
        // Only result "4" rebuilds the manager; any other value is ignored.
        if(rst.equals("4")) {
            mManager = new LinphoneMiniManager(this);
        }
    }

    //通話狀態判斷
    public void getCall(String cst) {
        // cst is only logged; the branch is chosen by LinphoneMiniActivity.cs_state.
        Log.i("NN: Manage GetCall--", cst);
        // Each branch resets cs_state to "8", so each call posts at most one message and the same
        // state is not handled twice. Example: "1" becomes "8", posts message 1, and the checks
        // for "2" and "0" then fail.
        if (LinphoneMiniActivity.cs_state.equals("1")) {
            LinphoneMiniActivity.cs_state = "8";
            Message msg = new Message();
            msg.what = 1;
            msh.sendMessage(msg);
            Log.i("NN: Manage--","通話資訊**: 來電** IncomingReceived");
        }
        if (LinphoneMiniActivity.cs_state.equals("2")) {
            LinphoneMiniActivity.cs_state = "8";
            Message msg = new Message();
            msg.what = 2;
            msh.sendMessage(msg);
            Log.i("NN: Manage--","通話資訊**: 串流** StreamsRunning");
        }
        if (LinphoneMiniActivity.cs_state.equals("0")) {
            LinphoneMiniActivity.cs_state = "8";
            Message msg = new Message();
            msg.what = 0;
            msh.sendMessage(msg);
            Log.i("NN: Manage--","通話資訊**: 結束通話** CallEnd / CallReleased");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again whenever window focus changes, such as after a dialog or a return
        // from another app.
        hideSystemUI();
    }

    private void hideSystemUI() {
        // IMMERSIVE keeps the bars hidden until the user swipes from an edge; the LAYOUT flags
        // keep the content size stable when they appear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, Back included, is reported as handled, so none of them reaches the default
        // handling and Back never closes the screen.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    public class WebAppInterface{
        Context mContext;
        WebAppInterface(Context c){
            mContext = c;
        }

        @JavascriptInterface
        public void sendMessage(int message){
        }
    }
}
