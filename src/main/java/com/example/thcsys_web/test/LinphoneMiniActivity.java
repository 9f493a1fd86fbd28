/*
 * Hosts a kiosk-style panel screen: it loads saved account and server settings, shows the panel
 * web page in a WebView and reacts to call and registration events by changing fragments,
 * overlays, audio routing and a status dot. Nearly all UI work goes through three handlers keyed
 * by message numbers: mh handles the registration dot, stopping the timer tasks, the SOS dialogs
 * and WebView setup (37); msh handles incoming, streaming and ended calls; mch switches panel.php
 * sections. Page JavaScript reaches the activity through WebAppInterface ("Android") and EQECORE
 * ("Core"), which post to those handlers. Before each switch between activities, the screen now in
 * front is recorded under the ACT key of the PREF_DATA preferences. Public static fields hold the
 * settings and status flags.
 */
package com.example.thcsys_web.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Address;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;

/**
 * Also serves as the click listener for the SOS keypad buttons bound in sosdialog. The handler
 * fields below are created during construction on the main thread, so every message they receive
 * is processed on that thread, whichever thread sent it.
 */
public class LinphoneMiniActivity extends AppCompatActivity implements OnClickListener {
    private LinphoneMiniManager mManager;
    public static String regist_state = "0";
    /**
     * TCP port that MyClientTask connects to when the SOS release command is sent to the host
     * taken from web_url.
     */
    public static int cks_port = 4660;
    /**
     * Reassigned by message 37 each time the page is set up; the mch handler reloads panel
     * sections through it.
     */
    public static WebView webview;
    /**
     * Both context fields are set to this activity in onCreate, and ctx again in onActivityResult.
     */
    public static Context ctx;
    public static Context panel;
    public static Core lc;
    static LinphoneMiniActivity instance;
    private ImageView buttonRegis, buttonRefresh;
    public static IntentFilter filter;
    public static File directory, directory_parent;
    public static File[] files, files_parent;
    public static String path, img_path;
    public static FetchImg fetchImg;
    private static TimerTask lsTask, cntTask, catchTask;
    public static Address address;
    public static AuthInfo authInfo;
    public static ProxyConfig proxyConfig;
    public static AudioManager am;
    /**
     * dis_loc is set when the panel hands over to MainActivity after losing its connection; loc is
     * cleared on every create.
     */
    public static Boolean loc = false, dis_loc = false, warning = false;
    private static Boolean done;
    /**
     * Filled only by restoreInstPrefs, and only when all five stored values are non-empty. web_url
     * is the base for every page load and also supplies the host for the SOS socket.
     */
    public static String acnt = "", domain = "", password = "", web_url = "", manage_num = "";
    /**
     * cs_state is reset to "8" by getCall for every call code it handles.
     */
    public static String cs_state = "8", answer_state = "0", end_state = "0";
    private Dialog dialog;
    private TextView input_1, input_2, input_3, input_4;
    /**
     * Every child activity is started with this same request code, so onActivityResult tells
     * results apart only by the CODE extra.
     */
    private static int REQUEST_CODE = 0;
    /**
     * The SOS code that input is compared against: the stored RELEASE value when restoreSosPrefs
     * finds one, otherwise a built-in default set inside the dialog listeners.
     */
    private String release_sos;
    private static Boolean key_sos;
    /**
     * Set once the connection check hands over to MainActivity, so the 500 ms check does not
     * launch it again.
     */
    public static Boolean network = false;
    /**
     * While true, a lost connection does not switch to MainActivity. It is cleared on create, on
     * every activity result and when permission is denied.
     */
    public static Boolean host_status = false;
    /**
     * False means the web page still has to be loaded: the connection check queues message 37 once
     * and sets this flag, and every reload path clears it.
     */
    public static Boolean web_status = false;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int PERMISSION_ALL = 1;
    private MediaPlayer mMediaPlayer;
    private Uri ringtoneUri;
    /**
     * Screen wake lock held while an incoming call is shown; it is replaced on each new call and
     * released when the call ends.
     */
    public static PowerManager.WakeLock wl;
    private Timer msTimer;
    /**
     * The incoming-call overlay added on top of the window, kept so the call-end message can
     * detach it again.
     */
    private static View tmpView;
    /**
     * Every receiver registered through mainRegisterReceiver, collected in one static list.
     */
    private static ArrayList<BroadcastReceiver> receivers = new ArrayList<>();
    public static PowerManager pm;

    public Context getCtx() {
        return ctx;
    }

    /**
     * recs is unregistered, and the service behind mServiceIntent is stopped, in onDestroy.
     */
    public static SensorRestarterBroadcastReceiver recs;
    public static Intent mServiceIntent;
    public static SensorService mSensorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar plus the low-profile flag. Both branches of the listener below
        // call hideSystemUI, so any change in system bar visibility hides the bars again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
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
        setContentView(R.layout.activity_main);
        panel = this;
        ctx = this;
        instance = this;
        // done is true only when all five connection settings are stored. It decides below whether
        // the registration screen or the panel comes first.
        done = restoreInstPrefs();
         host_status = false;
        // Microphone and storage access are asked for in one request whenever any of the three is
        // missing; the answer arrives in onRequestPermissionsResult.
        final String PERMISSIONS[] = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
        }
        // Starts in normal audio mode with the voice-call stream at its maximum; onResume and the
        // call-end message restore the same state.
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        ctx = this;
        //check host information when UI starts.
        if (!done) {
            // Without stored settings the registration screen opens first. It returns a CODE extra
            // that onActivityResult uses to load the panel.
            Intent intent = new Intent(this, RegistrationActivity.class);
            storeActPrefs("SET");
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            storeActPrefs("PANEL");
            // Message 37 is only queued here. mh handles it after onCreate returns, when
            // activity_main is already the content view, so the WebView lookup by id can succeed.
            Message msg = new Message();
            msg.what = 37;
            mh.sendMessage(msg);
            mManager = new LinphoneMiniManager(this);
            // The image lookup starts from the /storage root through FetchImg. The static files
            // array is logged when it is set; otherwise only the root path is logged.
            path = "/storage";
            fetchImg = new FetchImg();
            fetchImg.getImg();
            if (files != null) {
                Log.d("Files", "Size: " + files.length);
                for (int i = 0; i < files.length; i++) {
                    Log.d("Files", "FileName:" + files[i].getName());
                }
            } else {
                Log.d("Path--", path);
            }
        }
        loc = false;
        Log.i("Persona**", "Create");
        try {
            // Takes a one-shot logcat dump and reads it to the end. Then, only if external storage
            // is mounted writable, it starts a continuous logcat writer through saveLogcatToFile;
            // a read-only or missing card is only logged.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder log=new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
               log.append(line);
            }
            if (isExternalStorageWritable()){
                saveLogcatToFile(this);
            }
           else if (isExternalStorageReadable()) {
                Log.i("Persona--", "READonly");
            }else {
                Log.i("Persona--", "not accessible");
            }
            } catch(IOException e){
            }
            // The phone and network services are started on every create, whichever branch ran
            // above.
            PhoneService.startPhoneService(this);
            NetworkService.startNetworkService(this);
    }

    /**
     * Compares the fully qualified class name with each entry in the running-services list; the
     * first match returns true.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }
    /**
     * Writable only when the storage state is exactly MEDIA_MOUNTED.
     */
    public boolean isExternalStorageWritable(){
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        }
        return false;
    }
    /**
     * Also counts the read-only mounted state as readable.
     */
    public boolean isExternalStorageReadable(){
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
            return true;
        }
        return false;
    }
    /**
     * The path is built by plain string concatenation, so fileName must begin with a separator:
     * "/MyPersonalAppFolder" gives <external cache dir>/MyPersonalAppFolder.
     */
    public static File filePath(Context context, String fileName){
        File outputFile = new File((context.getExternalCacheDir())+ fileName);
        return outputFile;
    }
    /**
     * mkdir creates only one level, so the app folder has to exist before its log subfolder, and
     * the two checks below must stay in this order. The logcat process started here keeps running
     * and writes to logcats<current millis>.txt, so each call starts another file.
     */
    public static void saveLogcatToFile(Context context){
        File outputFile = filePath(context,"/MyPersonalAppFolder");
        File logdirc = new File((outputFile+ "/log"));
        File allPath = new File(logdirc, "logcats" + System.currentTimeMillis() + ".txt");
        if(!outputFile.exists())
        {
            outputFile.mkdir();
        }
        if(!logdirc.exists())
        {
            logdirc.mkdir();
        }
        try{
            Runtime.getRuntime().exec("logcat -f " + allPath.getAbsolutePath());
        }catch(IOException e){
            Log.i("File_Out--", String.valueOf(e));
        }
    }
    @Override
    protected void onResume() {
        // Resets audio every time the panel returns to the front: normal mode, voice-call stream
        // at its maximum, no flags, so no volume UI appears.
        super.onResume();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        Log.i("NN: Panel", "onResume");
    }

    @Override
    protected void onPause() {
        // After PhoneInfo.restoreActPrefs, PhoneInfo.act is compared with PANEL. When it matches,
        // BlackActivity is started for result and ACT becomes BLACK, so leaving the panel while it
        // is the current screen brings that activity up.
        super.onPause();
        Log.i("NN: Panel", "onPause");
        PhoneInfo.restoreActPrefs();
        path = "/storage";
        fetchImg = new FetchImg();
        fetchImg.getImg();
        if (files != null) {
            Log.d("Files", "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
                Log.d("Files", "FileName:" + files[i].getName());
            }
        } else {
            Log.d("Path--", path);
        }
        Log.i("NN: Panel--", "Common");
        if (PhoneInfo.act.equals("PANEL")) {
            Intent intent = new Intent(this, BlackActivity.class);
            storeActPrefs("BLACK");
            startActivityForResult(intent, REQUEST_CODE);
        }
    }
    @Override
    protected void onDestroy() {
            // Stops the service started through mServiceIntent and unregisters recs before the
            // base class teardown.
            stopService(mServiceIntent);
        unregisterReceiver(recs);
        Log.i("MAINACT", "onDestroy!");
        Log.i("NN: Panel", "onDestroy");
        super.onDestroy();
    }

    /**
     * Records the screen now in front under ACT; the values used in this class are SET, PANEL,
     * BLACK and MAIN. commit writes synchronously, so the value is stored before the next activity
     * starts.
     */
    private void storeActPrefs(String state) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        settings.edit().putString("ACT", state).commit();
    }


    @Override
    protected void onActivityResult(int resultCode, int actCode, Intent intent) {
        super.onActivityResult(resultCode, actCode, intent);
        host_status = false;
        instance = this;
        storeActPrefs("PANEL");
        ctx = this;
        if (intent != null) {
            String pref_name = intent.getExtras().getString("CODE");
            if (!(pref_name.equals(""))) {
                // Re-inflating puts the layout's WebView back in place, because message 37 finds
                // it by id.
                setContentView(R.layout.activity_main);
                if (pref_name.equals("FILLED")) {
                    restoreInstPrefs();
                    web_status = false;
                    Message msg = new Message();
                    msg.what = 37;
                    mh.sendMessage(msg);
                    mManager = new LinphoneMiniManager(this);
                }
                if (pref_name.equals("CATCH")) {
                    restoreInstPrefs();
                    web_status = false;
                    Message msg = new Message();
                    msg.what = 37;
                    mh.sendMessage(msg);
                    mManager = new LinphoneMiniManager(this);
                }
            }
        }
    }


    /**
     * Main UI handler: 3, 4 and 5 colour the registration dot yellow, red and green; 2 stops the
     * timer tasks; 17 and 23 open the SOS dialogs; 37 sets up and loads the web page. Unknown
     * codes fall through to the base handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler mh = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // The views are looked up on every message. They can be absent once message 37 has
                // replaced the content view with the bare WebView, hence the null check.
                TextView regis_state = (TextView) findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) findViewById(R.id.state_dot);
                if (regis_state != null && regis_dot != null) {
                    regis_state.setText("");
                    regis_dot.setBackgroundResource(R.drawable.yellow_dot);
                }
            }
            if (msg.what == 4) {
                Log.i("Panel_Handler--", "註冊失敗>>>");
                TextView regis_state = (TextView) findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) findViewById(R.id.state_dot);
                if (regis_state != null && regis_dot != null) {
                    regis_state.setText("");
                    regis_dot.setBackgroundResource(R.drawable.red_dot);
                }
            }
            if (msg.what == 5) {
                TextView regis_state = (TextView) findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView) findViewById(R.id.state_dot);
                if (regis_state != null && regis_dot != null) {
                    regis_state.setText("");
                    regis_dot.setBackgroundResource(R.drawable.green_dot);
                }
            }
            if (msg.what == 2) {
                // cancel only stops future runs of each task; the Timer thread that scheduled it
                // is not cancelled here.
                if (lsTask != null) {
                    Log.i("lsTask 關閉", "Yes");
                    lsTask.cancel();
                } else {
                    Log.i("lsTask 關閉", "Failed");
                }
                if (cntTask != null) {
                    Log.i("cntTask 關閉", "Yes");
                    cntTask.cancel();
                } else {
                    Log.i("cntTask 關閉", "failed");
                }
            }
            if (msg.what == 17) {
                // SOS release dialog: the warn layout's submit button goes to
                // sosFreeOnClickListener, and cancel just dismisses it. sosdialog has to run after
                // setContentView so the keypad and digit boxes can be found.
                dialog = new Dialog(LinphoneMiniActivity.this);
                dialog.setContentView(R.layout.warn);
                Button sos_cancel = dialog.findViewById(R.id.sos_cancel);
                Button sos_submit = dialog.findViewById(R.id.sos_submit);
                sos_submit.setOnClickListener(sosFreeOnClickListener);
                sos_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                sosdialog(dialog);
                dialog.show();
            }
            if (msg.what == 23) {
                // SOS code change dialog built from the same warn layout with its own title and
                // prompts. The first submit checks the current code; after a match, a second
                // submit saves the new one.
                dialog = new Dialog(LinphoneMiniActivity.this);
                dialog.setContentView(R.layout.warn);
                TextView sos_name = dialog.findViewById(R.id.sos_name);
                final TextView sos_txt01 = dialog.findViewById(R.id.sos_txt01);
                final TextView sos_txt02 = dialog.findViewById(R.id.sos_txt02);
                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");
                Button sos_cancel = dialog.findViewById(R.id.sos_cancel);
                final Button sos_submit = dialog.findViewById(R.id.sos_submit);
                sos_cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                sos_submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();
                        if ((len_1 > 0) && (len_2 > 0) && (len_3 > 0) && (len_4 > 0)) {
                            String key1, key2, key3, key4;
                            key1 = input_1.getText().toString();
                            key2 = input_2.getText().toString();
                            key3 = input_3.getText().toString();
                            key4 = input_4.getText().toString();
                            String input_key = key1 + key2 + key3 + key4;
                            // The stored RELEASE code is compared first, and the built-in default
                            // is used when none is stored. A match clears the boxes and swaps in a
                            // second submit listener that saves the next four digits; a mismatch
                            // only clears the boxes for another try.
                            key_sos = restoreSosPrefs();
                            if (key_sos) {
                                if (release_sos.equals(input_key)) {
                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                    sos_submit.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            // The keypad fills the boxes strictly from first to
                                            // fourth and deletes from the last, so a non-empty
                                            // fourth box means all four digits are present.
                                            if (input_4.getText().length() == 0)
                                                return;
                                            storeSosPrefs();
                                            showToast("密碼修改完成。");
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }

                            } else {
                                release_sos = "1234";
                                if (release_sos.equals(input_key)) {
                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                    sos_submit.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            if (input_4.getText().length() == 0)
                                                return;
                                            storeSosPrefs();
                                            showToast("密碼修改完成。");
                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    showToast("密碼錯誤");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");
                                }
                            }
                        }
                    }
                });
                sosdialog(dialog);
                dialog.show();
            }
            if (msg.what == 37) {
                // Enables JavaScript, DOM storage, file access and an 8 MB app cache (8 × 1024 ×
                // 1024 = 8,388,608 bytes), and allows media to play without a user gesture on API
                // 17 and up. Both bridges are added before loadUrl so the page loaded next can see
                // them.
                webview = (WebView) findViewById(R.id.webview);
                WebSettings webSettings = webview.getSettings();
                webSettings.setDomStorageEnabled(true);
                webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
                webSettings.setAllowFileAccess(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
                webview.addJavascriptInterface(new WebAppInterface(LinphoneMiniActivity.this), "Android");
                EQECORE eqeCore = new EQECORE();
                webview.addJavascriptInterface(eqeCore, "Core");
                setContentView(webview);
                webview.setWebViewClient(new WebViewClient());
                webview.setWebChromeClient(new WebChromeClient());
                webview.loadUrl(web_url);
                // Tapping the state dot opens SetActivity. Before leaving, ACT becomes SET,
                // web_status is cleared so the page reloads on return, and message 2 stops the
                // timer tasks.
                buttonRegis = (ImageView) findViewById(R.id.state_dot);
                buttonRegis.setEnabled(true);
                buttonRegis.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LinphoneMiniActivity.this, SetActivity.class);
                        web_status = false;
                        storeActPrefs("SET");
                        Message msg = new Message();
                        msg.what = 2;
                        mh.sendMessage(msg);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler msh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Any wake lock left from an earlier call is released before a new one is made, so
                // at most one is held. ACQUIRE_CAUSES_WAKEUP turns the screen on when the call
                // arrives.
                pm =  (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (wl != null && wl.isHeld())
                    wl.release();
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"bright");
                wl.acquire();

                // The receive layout is laid over the whole window, and the call fragment goes
                // into frameContainer under tag TAG, which the call-end branch looks up.
                tmpView = getLayoutInflater().inflate(R.layout.receive, null);
               Log.i("INFLATE**", "OK");
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
                PanelCallFragment panelCallFragment = new PanelCallFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, panelCallFragment, "TAG");
                try {
                    // commitAllowingStateLoss lets the fragment change go through even after the
                    // activity's state has been saved, for example while another screen is in
                    // front; any failure is swallowed.
                    transaction.commitAllowingStateLoss();
                } catch (Exception e) {

                }
            }
            if (msg.what == 0) {
                // A release failure, for example on a lock that is no longer held, is caught and
                // ignored.
                if (wl != null) {
                    Log.v("Screen lgt--", "Releasing wakelock");
                    try {
                        wl.release();
                    } catch (Throwable th) {}
                } else {
                    Log.e("Screen lgt" , "Wakelock reference is null");
                }

                // Restore earpiece speaker
                am.setMode(AudioManager.MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                // The speakerphone, switched on when streams start, is turned off again here.
                Boolean if_open = am.isSpeakerphoneOn();
                if (if_open)
                    am.setSpeakerphoneOn(false);
                // Both fragments are found by tag: TAG from the incoming branch and TAG02 from the
                // streaming branch. Each one found is removed in the shared transaction, and
                // commit failures are swallowed.
                Fragment vid_fragment = getSupportFragmentManager().findFragmentByTag("TAG");
                Fragment sec_fragment = getSupportFragmentManager().findFragmentByTag("TAG02");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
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
                // The overlay is detached only while it still has a parent, so repeated end
                // messages do no harm.
                if (tmpView != null && tmpView.getParent() != null)
                    ((ViewGroup) tmpView.getParent()).removeView(tmpView);
            }
            if (msg.what == 2) {
                // Replaces the call fragment with the video fragment under TAG02. Because the
                // audio setup sits inside the same try block after the commit, an exception from
                // the commit also skips communication mode, the music volume change and the
                // speakerphone.
                PanelVideoFragment panelVideoFragment = new PanelVideoFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, panelVideoFragment, "TAG02");
                try {
                    transaction.commitAllowingStateLoss();
                    // Set audio mode
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                    Boolean if_open = am.isSpeakerphoneOn();
                    if (!if_open)
                        am.setSpeakerphoneOn(true);
                } catch (Exception e) {

                }
            }
            super.handleMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    public Handler mch = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                webview.clearCache(true);
                webview.clearHistory();
                webview.loadUrl(web_url + "/index/backend/panel.php#secure");
            }
            if (msg.what == 3) {
                webview.clearCache(true);
                webview.clearHistory();
                webview.loadUrl(web_url + "/index/backend/panel.php#media");
            }
            if (msg.what == 4) {
                webview.clearCache(true);
                webview.clearHistory();
                webview.loadUrl(web_url + "/index/backend/panel.php#notify");
            }
            if (msg.what == 5) {
                webview.clearCache(true);
                webview.clearHistory();
                webview.loadUrl(web_url + "/index/backend/panel.php#manage");
            }
            if (msg.what ==6) {
                webview.clearCache(true);
                webview.clearHistory();
                // Built-in zoom is turned on only for the meet section and stays on for later
                // loads, because no branch turns it off.
                webview.getSettings().setBuiltInZoomControls(true);
                webview.loadUrl(web_url + "/index/backend/panel.php#meet");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Checks connectivity every 500 ms on a Timer thread, starting at once. On loss, with network
     * still false and host_status false, it stops the tasks, records MAIN and opens MainActivity.
     * Because the test also requires network to be false, once it is true every run takes the
     * second branch, which queues message 37 whenever web_status is false.
     */
    private void cntListen() {  //網路檢測
        cntTask = new TimerTask() {
            public void run() {
                if (!DetectConnection.checkInternetConnection(LinphoneMiniActivity.this) && !network) {
                    Log.i("NN: Panel --", "Web_Connection Failed");
                    if (!host_status) {
                        Intent intent = new Intent(LinphoneMiniActivity.this, MainActivity.class);
                        network = true;
                        web_status = false;
                        dis_loc = true;
                        Message msg = new Message();
                        msg.what = 2;
                        mh.sendMessage(msg);
                        storeActPrefs("MAIN");
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                } else {
                    Log.i("NN: Panel --", "Web_Connection OK");
                    if (!web_status) {
                        Message msg = new Message();
                        msg.what = 37;
                        mh.sendMessage(msg);
                        web_status = true;
                    }
                }
            }
        };
        // A new Timer is created on each call; message 2 and permission denial cancel only the
        // task.
        Timer mTimer = new Timer("LinphoneMini scheduler");
        mTimer.schedule(cntTask, 0, 500);
    }

    /**
     * Does the same switch to MainActivity as the lost-connection branch of cntListen, but checks
     * neither connectivity nor the network flag; host_status still blocks it.
     */
    public void disconnectThis() {
        Log.i("NN: Panel --", "Web_Connection Failed");
        if (!host_status) {
            Intent intent = new Intent(LinphoneMiniActivity.this, MainActivity.class);
            network = true;
            web_status = false;
            dis_loc = true;
            Message msg = new Message();
            msg.what = 2;
            mh.sendMessage(msg);
            storeActPrefs("MAIN");
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Maps call codes to msh messages: "1" incoming gives 1, "2" streams running gives 2, "0"
     * ended gives 0. Every handled code resets cs_state to "8"; any other code is only logged.
     */
    public void getCall(String cst) {  // Get Call Statements
        Log.i("NN: Panel GetCall--", cst);
        if (cst.equals("1")) {
            cs_state = "8";
            cst = "8";
            Message msg = new Message();
            msg.what = 1;
            msh.sendMessage(msg);
            Log.i("NN: Panel--", "通話資訊**: 來電** IncomingReceived");
        }
        if (cst.equals("2")) {
            cs_state = "8";
            cst = "8";
            Log.i("NN: Panel--", "通話資訊**: 串流** StreamsRunning");
            Message msg = new Message();
            msg.what = 2;
            msh.sendMessage(msg);
        }
        if (cst.equals("0")) {
            cs_state = "8";
            Message msg = new Message();
            msg.what = 0;
            msh.sendMessage(msg);
            Log.i("NN: Panel--", "通話資訊**: 結束通話** CallEnd / CallReleased");
        }
        Log.i("NN: Panel----", "Alive");
    }

    /**
     * "3" (registering) gives a yellow dot; "4" (failed) creates a new LinphoneMiniManager and
     * then gives a red dot; "5" (registered) gives green. Other values do nothing.
     */
    public void setRegis(String rst) {   //set Regis State
        if (rst.equals("3")) {
            Message msg = new Message();
            msg.what = 3;
            mh.sendMessage(msg);
            Log.i("NN: Panel--", "註冊中>>>");
        }
        if (rst.equals("4")) {
            mManager = new LinphoneMiniManager(this);
            Message msg = new Message();
            msg.what = 4;
            mh.sendMessage(msg);
            Log.i("NN: Panel--", "註冊失敗>>>");
        }
        if (rst.equals("5")) {
            Message msg = new Message();
            msg.what = 5;
            mh.sendMessage(msg);
            Log.i("NN: Panel--", "註冊成功>>>");
        }
    }

    /**
     * Registers the receiver on this activity and adds it to the static receivers list.
     */
    public  void mainRegisterReceiver(BroadcastReceiver broadcastReceiver,IntentFilter filter) {
        this.registerReceiver(broadcastReceiver, filter);
        receivers.add(broadcastReceiver);
    }


    /**
     * Returns false at the first permission not granted; a null context or a null array counts as
     * all granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {  //check permission

        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only the first result is checked, which is RECORD_AUDIO in the order onCreate asks. On
     * denial the timer tasks stop, a CATCH result is set for the caller and the activity finishes;
     * a grant needs no action.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ALL: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    host_status = false;
                    if (cntTask != null) {
                        cntTask.cancel();
                    }
                    if (lsTask != null) {
                        lsTask.cancel();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE","CATCH");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                    Log.i("Main--" , "End");
                    this.finish();
                }
                return;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }

    /**
     * Uses IMMERSIVE without STICKY: a swipe brings the bars back and clears these flags, which
     * fires the listener set in onCreate and hides them again. Focus changes do the same.
     */
    private void hideSystemUI()
    {
        getWindow().getDecorView().setSystemUiVisibility
                ( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE );
    }

    /**
     * Shows the bars but keeps the layout flags, so content stays laid out behind them and does
     * not shift.
     */
    private void showSystemUI()
    {
        getWindow().getDecorView().setSystemUiVisibility
                ( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
    }

    /**
     * Consumes every key press without calling super, so default key handling, such as Back
     * finishing the activity, does not run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return true;
    }

    /**
     * All five keys must be non-empty before any static field is assigned. Otherwise false is
     * returned and the fields keep their earlier values, which onCreate reads as "settings
     * missing".
     */
    private boolean restoreInstPrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        if (!settings.getString("USER", "").equals("") && !settings.getString("DOMAIN", "").equals("") && !settings.getString("PWD", "").equals("") && !settings.getString("URL", "").equals("") && !settings.getString("NUM", "").equals("")) {
            acnt = settings.getString("USER", "");
            domain = settings.getString("DOMAIN", "");
            password = settings.getString("PWD", "");
            web_url = settings.getString("URL", "");
            manage_num = settings.getString("NUM", "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets release_sos only when a RELEASE value is stored; false tells the caller to use the
     * default code.
     */
    private boolean restoreSosPrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        if (!settings.getString("RELEASE", "").equals("")) {
            release_sos = settings.getString("RELEASE", "");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Saves the digits of the four boxes joined in order, e.g. 5, 0, 2 and 8 are stored as "5028";
     * callers make sure the boxes are filled.
     */
    private void storeSosPrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        String key1,key2,key3,key4;
        key1 = input_1.getText().toString();
        key2 = input_2.getText().toString();
        key3 = input_3.getText().toString();
        key4 = input_4.getText().toString();
        String input_key = key1+key2+key3+key4;
        settings.edit().putString("RELEASE", input_key).commit();
    }

    public void showToast(String toast) {
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the dialog's four digit boxes in the fields that onClick and the submit listeners
     * read, and sends every keypad button's clicks to this activity's onClick. The fields keep
     * pointing at the last dialog built.
     */
    public void sosdialog(Dialog view) {
        input_1 = view.findViewById(R.id.input_1);
        input_2 = view.findViewById(R.id.input_2);
        input_3 = view.findViewById(R.id.input_3);
        input_4 = view.findViewById(R.id.input_4);
        Button del = view.findViewById(R.id.sos_del);
        del.setOnClickListener(this);
        Button sos_zero = view.findViewById(R.id.sos0);
        sos_zero.setOnClickListener(this);
        Button sos_one = view.findViewById(R.id.sos1);
        sos_one.setOnClickListener(this);
        Button sos_two = view.findViewById(R.id.sos2);
        sos_two.setOnClickListener(this);
        Button sos_three = view.findViewById(R.id.sos3);
        sos_three.setOnClickListener(this);
        Button sos_four = view.findViewById(R.id.sos4);
        sos_four.setOnClickListener(this);
        Button sos_five = view.findViewById(R.id.sos5);
        sos_five.setOnClickListener(this);
        Button sos_six = view.findViewById(R.id.sos6);
        sos_six.setOnClickListener(this);
        Button sos_seven = view.findViewById(R.id.sos7);
        sos_seven.setOnClickListener(this);
        Button sos_eight = view.findViewById(R.id.sos8);
        sos_eight.setOnClickListener(this);
        Button sos_nine = view.findViewById(R.id.sos9);
        sos_nine.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked button's id to a digit or "del"; any other id leaves sos_num null and
        // changes nothing. The null check on input_1 covers clicks before any SOS dialog has been
        // built.
        String sos_num = null;
        switch (view.getId()) {
            case R.id.sos0:
                sos_num = "0";
                break;
            case R.id.sos1:
                sos_num = "1";
                break;
            case R.id.sos2:
                sos_num = "2";
                break;
            case R.id.sos3:
                sos_num = "3";
                break;
            case R.id.sos4:
                sos_num = "4";
                break;
            case R.id.sos5:
                sos_num = "5";
                break;
            case R.id.sos6:
                sos_num = "6";
                break;
            case R.id.sos7:
                sos_num = "7";
                break;
            case R.id.sos8:
                sos_num = "8";
                break;
            case R.id.sos9:
                sos_num = "9";
                break;
            case R.id.sos_del:
                sos_num = "del";
                break;
            default:
                break;
        }
        if (input_1 != null) {
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();
            if (sos_num != null) {
                if (sos_num.equals("del") || sos_num.equals("submit") || sos_num.equals("cancel")) {
                    if (sos_num.equals("del")) {
                        // Delete empties the last filled box: with 7, 3, _, _ it clears the second
                        // box.
                        if (len_4 > 0) {
                            input_4.setText("");
                        } else if (len_3 > 0) {
                            input_3.setText("");
                        } else if (len_2 > 0) {
                            input_2.setText("");
                        } else if (len_1 > 0) {
                            input_1.setText("");
                        }
                    }
                } else {
                    // A digit goes into the first empty box: with 7, 3, _, _ pressing 5 gives 7,
                    // 3, 5, _. Once all four are full, further digits are ignored.
                    if (len_1 <= 0) {
                        input_1.setText(sos_num);
                    } else if (len_2 <= 0) {
                        input_2.setText(sos_num);
                    } else if (len_3 <= 0) {
                        input_3.setText(sos_num);
                    } else if (len_4 <= 0) {
                        input_4.setText(sos_num);
                    }
                }
            }
        }
    }

    /**
     * Sends one command string to dstAddress:dstPort off the main thread. The result is true only
     * when connect, write and flush all succeed, and the command must be passed as the first
     * argument to execute.
     */
    public class MyClientTask extends AsyncTask<String, Void, Boolean> {
        String dstAddress;
        int dstPort;
        String response;
        String command;

        MyClientTask(String addr, int port) {
            dstAddress = addr;
            dstPort = port;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            command = arg0[0];
            org.linphone.mediastream.Log.i("Background--", "YES");
            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress(dstAddress, dstPort);
            if (isa != null) {
                try {
                    org.linphone.mediastream.Log.i("SOCKET--->", "Try Connect");
                    // Waits up to 10 s for the connection, then writes the command bytes in the
                    // platform default charset. A reader is opened but no reply is read, so
                    // success does not depend on what the server answers.
                    client.connect(isa, 10000);
                    BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());
                    out.write(arg0[0].getBytes());
                    out.flush();
                    BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    if (br != null) {
                        Log.i("SOCKET-->", "RESPONSE");
                    }
                    br.close();
                    out.close();
                    client.close();
                    return true;
                } catch (UnknownHostException e) {
                    Log.i("NN: Panel--", "Socket Host問題 !");
                    System.out.println("IOException :" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("NN: Panel--", "Socket連線有問題 !");
                    Log.i("NN: Panel IOException--", e.toString());
                } finally {
                    // Closes the socket on every path, including after the successful close above,
                    // where closing again has no effect.
                    try {
                        client.close();
                    } catch (IOException e) {
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (command.equals("#9004$"))
                showToast(sent ? "SOS解除" : "SOS解除失敗");
        }
    }

    /**
     * Bridge exposed to page JavaScript as "Core": speak passes the text to a MyTtsTalker created
     * with this activity.
     */
    private class EQECORE {
        MyTtsTalker talker = new MyTtsTalker(LinphoneMiniActivity.this);
        @JavascriptInterface
        public void speak(String word){
            talker.speak(word,false);
        }
    }

    /**
     * Interface exposed to the web page
     **/
    public class WebAppInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         **/
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * Show a toast from the web page
         **/
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Show the SOS release dialog from the web page
         **/
        @JavascriptInterface
        public void sosDialog() {
            // Bridge methods are called on a WebView background thread, so the dialog is built by
            // posting to mh on the main thread, not here.
            Message msg = new Message();
            msg.what = 17;
            mh.sendMessage(msg);
        }

        /**
         * Show the SOS password change dialog from the web page
         **/
        @JavascriptInterface
        public void sosModifyDialog() {
            Message msg = new Message();
            msg.what = 23;
            mh.sendMessage(msg);
        }

        /**
         * Open MainActivity or switch the panel page from the web page
         **/
        @JavascriptInterface
        public void sendMessage(int message) {
            // 1 stops the timer tasks, records MAIN and opens MainActivity; 2 to 6 go unchanged to
            // mch, which picks the panel section; other values are ignored.
            if (message == 1) {
                Intent intent = new Intent(LinphoneMiniActivity.this, MainActivity.class);
                storeActPrefs("MAIN");
                Message msg = new Message();
                msg.what = 2;
                mh.sendMessage(msg);
                startActivityForResult(intent, REQUEST_CODE);
            }
            if (message == 2) {
                Message msg = new Message();
                msg.what = 2;
                mch.sendMessage(msg);
            }
            if (message == 3) {
                Message msg = new Message();
                msg.what = 3;
                mch.sendMessage(msg);
            }
            if (message == 4) {
                Message msg = new Message();
                msg.what = 4;
                mch.sendMessage(msg);
            }
            if (message == 5) {
                Message msg = new Message();
                msg.what = 5;
                mch.sendMessage(msg);
            }
            if (message == 6) {
                Message msg = new Message();
                msg.what = 6;
                mch.sendMessage(msg);
            }
        }
    }

    /**
     * Release dialog submit: fewer than four digits does nothing. The code is checked against the
     * stored RELEASE value, or the built-in default when none is stored. On a match the release
     * command goes to the web host and the dialog closes at once, and the result toast comes later
     * from MyClientTask; a mismatch clears the boxes.
     */
    View.OnClickListener sosFreeOnClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();
            String key1, key2, key3, key4;
            if ((len_1 > 0) && (len_2 > 0) && (len_3 > 0) && (len_4 > 0)) {
                key1 = input_1.getText().toString();
                key2 = input_2.getText().toString();
                key3 = input_3.getText().toString();
                key4 = input_4.getText().toString();
                String input_key = key1 + key2 + key3 + key4;
                key_sos = restoreSosPrefs();
                if (key_sos) {
                    if (release_sos.equals(input_key)) {
                        String cks_url = web_url.replaceFirst("^https?://", "").split("/")[0];
                        String cks_sign = ":";
                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, chr_index);
                            Log.i("Panel Url--", cks_url);
                        }
                        // The port always comes from cks_port, never from web_url.
                        MyClientTask myClientTask = new MyClientTask(cks_url, cks_port);
                        myClientTask.execute("#9004$");
                        org.linphone.mediastream.Log.i("SOCKET--->", "OK #9004");
                        dialog.dismiss();
                    } else {
                        showToast("密碼錯誤");
                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");
                    }

                } else {
                    release_sos = "1234";
                    if (release_sos.equals(input_key)) {
                        String cks_url = web_url.replaceFirst("^https?://", "").split("/")[0];
                        String cks_sign = ":";
                        if (cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, chr_index);
                            Log.i("Panel Url--", cks_url);
                        }
                        MyClientTask myClientTask = new MyClientTask(cks_url, cks_port);
                        myClientTask.execute("#9004$");
                        org.linphone.mediastream.Log.i("SOCKET--->", "OK #9004");
                        dialog.dismiss();
                    } else {
                        showToast("密碼錯誤");
                        input_1.setText("");
                        input_2.setText("");
                        input_3.setText("");
                        input_4.setText("");
                    }
                }
            }
        }
    };
}
