/*
 * Runs a full-screen dial pad for SIP video calls and turns call and registration events into
 * screen changes. getCall and setRegis take short state codes and post them as messages to the
 * handlers h and mh. Because those handlers run on the main thread, they can swap the answer,
 * decline and call/end buttons in one button row and lay a video fragment over the window. The SOS
 * button sends command strings over TCP to the host taken from web_url, and releasing SOS needs a
 * four-digit password kept in shared preferences. A timer that ticks once a second, swipes and a
 * denied permission all leave the screen by the same finish sequence. State is shared through
 * static fields of LinphoneMiniActivity and through the "ACT" preference, which onPause reads
 * back.
 */
package com.example.thcsys_web.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.mediastream.Log;

import static com.example.thcsys_web.test.LinphoneMiniActivity.acnt;
import static com.example.thcsys_web.test.LinphoneMiniActivity.address;
import static com.example.thcsys_web.test.LinphoneMiniActivity.am;
import static com.example.thcsys_web.test.LinphoneMiniActivity.cs_state;
import static com.example.thcsys_web.test.LinphoneMiniActivity.ctx;
import static com.example.thcsys_web.test.LinphoneMiniActivity.domain;
import static com.example.thcsys_web.test.LinphoneMiniActivity.lc;
import static com.example.thcsys_web.test.LinphoneMiniActivity.manage_num;
import static com.example.thcsys_web.test.LinphoneMiniActivity.password;
import static com.example.thcsys_web.test.LinphoneMiniActivity.pm;
import static com.example.thcsys_web.test.LinphoneMiniActivity.web_url;

/**
 * The gesture-listener methods further down all do nothing. The View.OnClickListener role serves
 * both the main keypad and the digit buttons of the SOS dialogs, and the long-click role serves
 * the two speed-dial buttons and the SOS button.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnLongClickListener {

    private TextView dial_num;

    public static Call call = null;

    public static Boolean main_con = false;
    /**
     * getCall and callVid set this to false when a call comes in or is placed; getCall with "0"
     * and callEnd set it back to true.
     */
    public static Boolean detection = false;

    /**
     * Holds the result of the latest restoreSosPrefs call, which is true when a non-empty
     * "RELEASE" password was found in preferences.
     */
    private static Boolean key_sos;
    private static String dial_this;
    private static Boolean incoming_this = false;

    /**
     * Holds the password that entered digits are compared against. It is loaded from the "RELEASE"
     * preference, or set to the built-in default when nothing is stored.
     */
    private String release_sos;

    private Button btnManage;
    private Button buttonVid;
    private ImageView buttonRegis;
    private Button direct01;
    private Button direct02;
    private static Button btnSos;
    private static Button btnAnswer;
    private static Button btnDecline;

    private MediaPlayer mMediaPlayer;
    private Uri ringtoneUri;

    private Dialog dialog;
    private TextView input_1;
    private TextView input_2;
    private TextView input_3;
    private TextView input_4;
    private ImageView num_del;

    /**
     * The row views that the handlers remove and re-add. firstLayer sets v1 to the answer button,
     * v2 to the decline button and v3 to the call/end button; the answer and decline listeners
     * later set v1 and v2 to null.
     */
    private View v1;
    private View v2;
    private View v3;

    /**
     * The main_btn_area row. It is looked up again in firstLayer and in handler codes 1 and 2
     * before any buttons are moved in or out of it.
     */
    private LinearLayout linearLayout;

    /**
     * Static speed-dial numbers cached from the "DIRC1" and "DIRC2" preferences. restoreInstPrefs
     * overwrites them only with non-empty values, so an earlier number stays until a new one is
     * stored.
     */
    private static String direct01_call;
    private static String direct02_call;
    private LinphoneMiniManager mManager;
    /**
     * Screen wake lock, taken when a call arrives or is placed and released by handler code 0.
     */
    private PowerManager.WakeLock wl;

    /**
     * Ids given to the buttons that firstLayer builds in code. Handler code 0 uses them to find
     * out, through findViewById on the row, which of those buttons are in the row at the moment.
     */
    private int ANSWER_BTN_ID = 1005;
    private int DECLINE_BTN_ID = 1006;
    private int CALL_BTN_ID = 1007;
    /**
     * Static press counter for the SOS button. The first press sends a command and the second
     * opens the release dialog; the second press also resets the counter to zero.
     */
    private static int sos_clicked;

    /**
     * The once-a-second listening task scheduled by startListen. The swipe exit, the warning exit,
     * handler code 73 and onDestroy cancel it.
     */
    private TimerTask cTask;
    private static TimerTask cntTask;
    private TimerTask callTask;

    /**
     * Static reference to the current instance. onCreate, onResume and onActivityResult set it.
     */
    static MainActivity main_ins;
    /**
     * The full-window overlay inflated most recently, either by h code 2 or by sh code 1. Each
     * inflate overwrites it, so h code 0 can only remove the latest one.
     */
    public static View tmpView;
    /**
     * The request code used for both SetActivity and BlackActivity. onActivityResult tells their
     * results apart by the "CODE" extra, not by this value.
     */
    private static int REQUEST_CODE = 0;

        /**
         * A no-argument Handler binds to the looper of the thread that creates it, and field
         * initializers run while the activity is constructed on the main thread. handleMessage
         * therefore runs on the UI thread. Codes 3, 4 and 5 change the registration label and dot,
         * 73 cancels the timer tasks, 17 opens the SOS release dialog and 23 opens the SOS
         * password change dialog.
         */
        @SuppressLint("HandlerLeak")
        public Handler mh = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 3) {

                // Codes 3 and 4 set the same label text and differ only in the dot, yellow for 3
                // and red for 4; code 5 sets its own label and a green dot.
                TextView regis_state = (TextView)findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView)findViewById(R.id.state_dot);
                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.yellow_dot);
            }
            if (msg.what == 4) {

                TextView regis_state = (TextView)findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView)findViewById(R.id.state_dot);
                regis_state.setText("未註冊");
                regis_dot.setBackgroundResource(R.drawable.red_dot);
            }
            if (msg.what == 5) {

                TextView regis_state = (TextView)findViewById(R.id.regis_state);
                ImageView regis_dot = (ImageView)findViewById(R.id.state_dot);
                regis_state.setText("註冊成功");
                regis_dot.setBackgroundResource(R.drawable.green_dot);
            }
            if (msg.what == 73) {
                // Cancels the tasks without finishing the activity, so the screen stays up and
                // only stops polling.
                if (cTask != null) cTask.cancel();
                if (cntTask != null) cntTask.cancel();
                if (callTask != null) callTask.cancel();
            }

            if (msg.what == 17) {

                // The dialog field is overwritten here. The cancel listener and
                // sosFreeOnClickListener dismiss whichever dialog was built last.
                dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.warn);

                Button sos_cancel = dialog.findViewById(R.id.sos_cancel);
                Button sos_submit = dialog.findViewById(R.id.sos_submit);

                sos_cancel.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                });

                // sosdialog must run on this dialog before show so that the four input boxes and
                // its digit buttons are wired to onClick.
                sos_submit.setOnClickListener(sosFreeOnClickListener);
                sosdialog(dialog);
                dialog.show();
            }

            // The password change takes two steps on the same dialog: the first valid submit
            // checks the current password, and the rebound submit stores a new one.
            if (msg.what == 23) {
                dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.warn);

                TextView sos_name = dialog.findViewById(R.id.sos_name);
                final TextView sos_txt01 = dialog.findViewById(R.id.sos_txt01);
                final TextView sos_txt02 = dialog.findViewById(R.id.sos_txt02);

                sos_name.setText("SOS密碼設定");
                sos_txt01.setText("請輸入目前密碼");
                sos_txt02.setText("");

                Button sos_cancel = dialog.findViewById(R.id.sos_cancel);
                final Button sos_submit = dialog.findViewById(R.id.sos_submit);

                sos_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                sos_submit.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A submit with any of the four boxes empty is ignored, and the dialog
                        // stays open with its digits kept.
                        int len_1 = input_1.getText().length();
                        int len_2 = input_2.getText().length();
                        int len_3 = input_3.getText().length();
                        int len_4 = input_4.getText().length();

                        if (len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0) {

                            String key1 = input_1.getText().toString();
                            String key2 = input_2.getText().toString();
                            String key3 = input_3.getText().toString();
                            String key4 = input_4.getText().toString();

                            // The four single digits are joined in box order; boxes holding 5, 0,
                            // 7 and 2 give "5072".
                            String input_key = key1 + key2 + key3 + key4;

                            // This reloads release_sos from preferences before each comparison, so
                            // a password changed in another dialog takes effect at once.
                            key_sos = restoreSosPrefs();

                            if (key_sos == true) {
                                if (release_sos.equals(input_key)) {
                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");

                                    // After the old password matches, the same submit button is
                                    // rebound. The next press with all four boxes filled stores
                                    // them as the new password and closes the dialog.
                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // onClick fills the boxes left to right and del clears
                                            // them right to left, so a non-empty fourth box means
                                            // all four are filled. After entering 9, 8, 7 and 6
                                            // the box holds "9876" and storeSosPrefs saves it.
                                            if (input_4.getText().length() == 0) return;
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
                                // With no stored password, the built-in default is the current
                                // password that must be entered to set the first one. release_sos
                                // keeps that default until a password is stored.
                                release_sos = "1234";
                                if (release_sos.equals(input_key)) {
                                    showToast("密碼正確。");
                                    sos_txt01.setText("請輸入新密碼");
                                    sos_txt02.setText("");
                                    input_1.setText("");
                                    input_2.setText("");
                                    input_3.setText("");
                                    input_4.setText("");

                                    sos_submit.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            if (input_4.getText().length() == 0) return;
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
            super.handleMessage(msg);
        }
    };

    /**
     * Runs the call-state screen changes on the UI thread, for the same reason as mh. Code 1 is an
     * incoming call, 3 an outgoing call, 2 running media streams and 0 the end of a call; getCall
     * posts each of them.
     */
    @SuppressLint("HandlerLeak")
    Handler h = new Handler(){

        public void handleMessage(Message msg) {

            if (msg.what == 2) {

                // Overlays the receive layout on the whole window. Its frameContainer then hosts
                // the video fragment tagged "TAG", which code 0 later removes by that tag, and the
                // overlay with it.
                tmpView = getLayoutInflater().inflate(R.layout.receive, null);
                // addContentView lays the overlay on top of the existing content instead of
                // replacing it. Code 0 therefore removes it again through tmpView's parent.
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                PanelVideoFragment videoCallFragment = new PanelVideoFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, videoCallFragment, "TAG");

                // While streams run, the call button becomes the end button and its press calls
                // callEnd.
                buttonVid.setBackgroundResource(R.drawable.end_btn_bg);
                buttonVid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callEnd();
                    }
                });
                // v3 is reset to buttonVid so that the remove-and-add below leaves exactly this
                // button in the row.
                v3 = buttonVid;

                try {
                    transaction.commitAllowingStateLoss();
                    linearLayout = (LinearLayout) findViewById(R.id.main_btn_area);

                    // removeView does nothing for a view that is not a child, and addView throws
                    // when a view already has a parent. Removing all three first and then adding
                    // v3 leaves only the end button in the row, whatever it held before.
                    linearLayout.removeView(v1);
                    linearLayout.removeView(v2);
                    linearLayout.removeView(v3);
                    linearLayout.addView(v3);
                    // During the video call, the audio manager switches to communication mode, the
                    // music stream goes to its maximum volume and the speakerphone is turned on if
                    // it was off.
                    am.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

                    Boolean if_open = am.isSpeakerphoneOn();
                    if (!if_open) am.setSpeakerphoneOn(true);

                } catch (Exception ee) {

                }
            }

            if (msg.what == 1) {

                Log.i("Main Handler--", "來電OK");
                pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Keeps the screen bright and wakes the device for the incoming call. The lock is
                // released by message 0; a lock still held from before is released first.
                if (wl != null && wl.isHeld()) wl.release();
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wl.acquire();

                v1 = btnAnswer;
                v2 = btnDecline;

                linearLayout = (LinearLayout) findViewById(R.id.main_btn_area);

                if (linearLayout != null) {
                    // All three views are removed first so that the addView calls cannot throw.
                    // Decline is added before answer, so decline comes first in the row.
                    linearLayout.removeView(v3);
                    linearLayout.removeView(v2);
                    linearLayout.removeView(v1);

                    linearLayout.addView(v2);
                    linearLayout.addView(v1);
                }

                // Takes the caller's number from the shared address: "sip:1001@host" loses "sip:"
                // to give "1001@host", and the part before "@" gives "1001". The URI must contain
                // "@", because indexOf returns -1 otherwise and substring then throws.
                String ids = address.asStringUriOnly().replace("sip:","");
                int pos = ids.indexOf("@");
                ids = ids.substring(0, pos);

                TextView call_info = (TextView) findViewById(R.id.callInfo);
                TextView txt = (TextView)findViewById(R.id.nameTxt);
                TextView txts = (TextView)findViewById(R.id.txts);
                txt.setText("來電號碼: " + ids);
                txts.setText("Calling...");
                call_info.setText("SIP / Freephone: " + ids);

                // Answering shows the call button again, takes the answer and decline buttons out
                // of the row and clears v1 and v2. callAnswer then only sets the shared answer
                // flags.
                btnAnswer.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        buttonVid.setVisibility(View.VISIBLE);
                        linearLayout.removeView(v1);
                        linearLayout.removeView(v2);
                        v1 = null;
                        v2 = null;
                        callAnswer();
                    }
                });

                // Declining does the same clean-up of the row, then callsDecline sets the shared
                // end flags.
                btnDecline.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        buttonVid.setVisibility(View.VISIBLE);
                        linearLayout.removeView(v1);
                        linearLayout.removeView(v2);
                        v1 = null;
                        v2 = null;
                        callsDecline();
                    }
                });
            }

            if (msg.what == 0) {

                // release() on a lock that is already released throws, and that is swallowed here.
                // It can happen if two calls end.
                if (wl != null) {
                    android.util.Log.v("Screen lgt--", "Releasing wakelock");
                    try {
                        wl.release();
                    } catch (Throwable th) {
                    }
                } else {
                    android.util.Log.e("Screen lgt", "Wakelock reference is null");
                }
                // Undoes the in-call audio set-up: normal mode, the voice-call stream at its
                // maximum volume and the speakerphone off.
                am.setMode(AudioManager.MODE_NORMAL);
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

                Boolean if_open = am.isSpeakerphoneOn();
                if(if_open) am.setSpeakerphoneOn(false);

                // Only the video fragment tagged "TAG" is looked up and removed here.
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved, where a plain commit would throw.
                Fragment vid_fragment = getSupportFragmentManager().findFragmentByTag("TAG");
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (vid_fragment != null) {
                    transaction.remove(vid_fragment);
                    Log.i("YES REMOVED *");
                    try {
                        transaction.commitAllowingStateLoss();
                        Log.i("COMMIT SUCCESS *");
                    } catch (Exception ee) {

                    }
                }
                if (tmpView != null && tmpView.getParent() != null) {
                    ((ViewGroup) tmpView.getParent()).removeView(tmpView);
                }

                TextView call_info = (TextView) findViewById(R.id.callInfo);
                TextView txt = (TextView)findViewById(R.id.nameTxt);
                TextView txts = (TextView)findViewById(R.id.txts);

                call_info.setText("");
                txt.setText("");
                txts.setText("");

                // The row is searched by the ids set in firstLayer, so only views that are in the
                // row at the moment are removed before the call button is added back.
                View va = linearLayout.findViewById(ANSWER_BTN_ID);
                View vb = linearLayout.findViewById(DECLINE_BTN_ID);
                View vc = linearLayout.findViewById(CALL_BTN_ID);

                if (va != null) linearLayout.removeView(v1);
                if (vb != null) linearLayout.removeView(v2);
                if (vc != null) linearLayout.removeView(v3);

                linearLayout.addView(v3);
                // Restores the idle call button, whose press dials the number typed on the keypad.
                buttonVid.setBackgroundResource(R.drawable.call_btn_bg);
                buttonVid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callVid("1");
                    }
                });

            }

            if (msg.what == 3) {

                TextView call_info = (TextView) findViewById(R.id.callInfo);
                TextView txt = (TextView)findViewById(R.id.nameTxt);
                TextView txts = (TextView)findViewById(R.id.txts);
                // dial_this was set by callVid before the invitation, so the number shown is the
                // one that was dialled.
                txt.setText("撥出號碼: " + dial_this);
                txts.setText("Calling...");
                call_info.setText("SIP / Freephone: " + dial_this);

                // Removes the call button before adding it again, since addView throws when the
                // view already has a parent.
                View vc = linearLayout.findViewById(CALL_BTN_ID);

                if (vc != null) linearLayout.removeView(v3);
                linearLayout.addView(v3);

                buttonVid.setBackgroundResource(R.drawable.end_btn_bg);
                buttonVid.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        callEnd();
                    }
                });

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Handler bound to the main thread like the others. Code 1 lays the receive layout over the
     * window and puts a WebFragment, tagged "TAG03", into its frameContainer.
     */
    @SuppressLint("HandlerLeak")
    public Handler sh = new Handler() {

        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                tmpView = getLayoutInflater().inflate(R.layout.receive, null);
                android.util.Log.i("INFLATE**", "OK");
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                WebFragment webFragment = new WebFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frameContainer, webFragment, "TAG03");
                try {
                    transaction.commitAllowingStateLoss();
                } catch (Exception ee) {

                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar translucent and, from Lollipop on, the navigation bar transparent,
        // so the window can run full screen under them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set to transparent
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }

        View decorView = getWindow().getDecorView();

        // Low profile only dims the bars at first; hideSystemUI hides them fully once the window
        // gains focus.
        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        decorView.setSystemUiVisibility(uiOptions);
        // Hide the system UI again whenever its visibility changes
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // If the status bar is visible
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Both branches call hideSystemUI, so any change in the bars' visibility puts
                    // the immersive flags back.
                    hideSystemUI();
                } else {
                    // Else the status bar is hidden
                    hideSystemUI();
                }
            }
        });

        Log.i("NN: Main--", "Enter");

        // host_status stays true while this screen is up. The swipe exit, the warning exit and a
        // denied permission set it to false before finishing.
        LinphoneMiniActivity.host_status = true;

        // setContentView must come before any findViewById here and before firstLayer, or the
        // lookups return null.
        setContentView(R.layout.sip);

        Factory.instance().setDebugMode(true, "main");
        main_ins = this;
        // ACT is set to "MAIN" so that onPause knows this screen was left without a known target
        // and opens BlackActivity.
        storeActPrefs("MAIN");
        ctx = this;
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);


        buttonRegis = (ImageView) findViewById(R.id.state_dot);
        buttonRegis.setEnabled(true);
        // The state dot opens the settings screen. ACT is written as "SET" first, so the onPause
        // that follows does not also open BlackActivity.
        buttonRegis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SetActivity.class);
                storeActPrefs("SET");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // The manager is built before startListen and firstLayer, so the core exists before any
        // button can dial.
        mManager = new LinphoneMiniManager(this);
        Log.i("NN: Main--", "mManager");

        startListen();
        firstLayer();

        View v = findViewById(R.id.mainPage);
        // Swipes in either direction follow the same rule: leave for the panel unless a call is
        // running or ringing, and stay when there is no network.
        v.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onSwipeRight() {

                if (DetectConnection.checkInternetConnection(MainActivity.this)) {

                    Call currentCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                    if(currentCall != null) {

                        // If the current call is streaming, being placed or ringing in either
                        // direction, the swipe is ignored; any other state of the call lets the
                        // screen close.
                        if (currentCall.getState().equals(Call.State.StreamsRunning) || currentCall.getState().equals(Call.State.OutgoingProgress)
                                || currentCall.getState().equals(Call.State.OutgoingEarlyMedia) || currentCall.getState().equals(Call.State.OutgoingInit)
                                || currentCall.getState().equals(Call.State.OutgoingRinging) || currentCall.getState().equals(Call.State.IncomingReceived)) {

                        } else {
                            android.util.Log.i("NN: Main--", "onSwipe Web_Connection OK");

                            // Leave sequence: the flags are reset, the timer tasks are cancelled
                            // and the result is set to CODE "CATCH". ACT is written as "PANEL"
                            // before finish, so the onPause during finishing does not start
                            // BlackActivity.
                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            if (cTask != null) cTask.cancel();
                            if (cntTask != null) cntTask.cancel();
                            if (callTask != null) callTask.cancel();

                            Bundle bundle = new Bundle();
                            bundle.putString("CODE", "CATCH");
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);

                            android.util.Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            finish();
                        }

                    } else {
                        // With no current call, the screen is left straight away by the same
                        // sequence.
                        android.util.Log.i("NN: Main--", "onSwipe Web_Connection OK");

                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (cTask != null) cTask.cancel();
                        if (cntTask != null) cntTask.cancel();
                        if (callTask != null) callTask.cancel();

                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", "CATCH");
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);

                        android.util.Log.i("NN: Main--", "End");
                        storeActPrefs("PANEL");
                        finish();

                    }
                } else {
                    // Without a connection, only a toast is shown and the screen stays.
                    showToast("無網路連線");
                    android.util.Log.i("NN: Main --", "Web_Connection Failed");
                }
            }
            public void onSwipeLeft() {

                if (DetectConnection.checkInternetConnection(MainActivity.this)) {
                    android.util.Log.i("NN: Main--", "onSwipe Web_Connection OK");

                    // The left swipe checks the current call the same way as the right swipe.
                    Call currentCall = LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                    if(currentCall != null) {

                        if(currentCall.getState().equals(Call.State.StreamsRunning)||currentCall.getState().equals(Call.State.OutgoingProgress)
                                ||currentCall.getState().equals(Call.State.OutgoingEarlyMedia)||currentCall.getState().equals(Call.State.OutgoingInit)
                                ||currentCall.getState().equals(Call.State.OutgoingRinging)||currentCall.getState().equals(Call.State.IncomingReceived)) {

                        } else {

                            LinphoneMiniActivity.loc = true;
                            LinphoneMiniActivity.warning = false;
                            LinphoneMiniActivity.host_status = false;
                            if (cTask != null) cTask.cancel();
                            if (cntTask != null) cntTask.cancel();
                            if (callTask != null) callTask.cancel();

                            Bundle bundle = new Bundle();
                            bundle.putString("CODE", "CATCH");
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);

                            android.util.Log.i("NN: Main--", "End");
                            storeActPrefs("PANEL");
                            finish();
                        }

                    } else {
                        LinphoneMiniActivity.loc = true;
                        LinphoneMiniActivity.warning = false;
                        LinphoneMiniActivity.host_status = false;
                        if (cTask != null) cTask.cancel();
                        if (cntTask != null) cntTask.cancel();
                        if (callTask != null) callTask.cancel();

                        Bundle bundle = new Bundle();
                        bundle.putString("CODE", "CATCH");
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);

                        android.util.Log.i("NN: Main--", "End");
                        storeActPrefs("PANEL");
                        finish();
                    }
                } else {
                    showToast("無網路連線");
                    android.util.Log.i("NN: Main --", "Web_Connection Failed");
                }
             }

        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Each return to the front puts the static references back and overwrites the "SET" or
        // "BLACK" value that was written when the screen was left.
        LinphoneMiniActivity.host_status = true;
        Factory.instance().setDebugMode(true, "main");
        main_ins = this;
        storeActPrefs("MAIN");
        ctx = this;

        Log.i("NN: Main--", "Resume");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // PhoneInfo.act is read only after PhoneInfo.restoreActPrefs has run.
        PhoneInfo.restoreActPrefs();
        // BlackActivity opens only when no path before the pause replaced "MAIN". Opening settings
        // writes "SET" and the exit sequences write "PANEL", so neither of them starts it.
        if (PhoneInfo.act.equals("MAIN")) {
            Intent intent = new Intent(this, BlackActivity.class);
            storeActPrefs("BLACK");
            startActivityForResult(intent, REQUEST_CODE);
        }
        Log.i("NN: Main--", "Pause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tasks stops their later runs; a run already in progress is not
        // interrupted.
        if (cTask != null) cTask.cancel();
        if (cntTask != null) cntTask.cancel();
        if (callTask != null) callTask.cancel();
        Log.i("NN: Main--", "Destroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Expects a result intent that carries a "CODE" extra; both activities started with
        // REQUEST_CODE end up here.
        Bundle extras = data.getExtras();
        String pref_name = extras.getString("CODE");
        main_ins = this;
        storeActPrefs("MAIN");
        ctx = this;
        // The static references and the normal audio set-up are put back whichever screen
        // returned.
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

        // Only a "FILLED" result reloads the SIP settings into the shared fields and builds a new
        // manager that uses them.
        if (!pref_name.equals("") && pref_name.equals("FILLED")) {
            restoreSetPrefs();
            LinphoneMiniActivity.web_status = false;
            mManager = new LinphoneMiniManager(this);
        }
    }

    /**
     * Maps call-state codes to h messages, so callers on any thread get their screen changes run
     * on the main thread. "1" is incoming, "3" outgoing, "2" streams running and "0" end; any
     * other value does nothing. For "1", detection is cleared and message 1 is posted, and the
     * button swap happens later when h handles it.
     */
    public void getCall(String cst) {

        android.util.Log.i("NN: Main GetCall--", cst);

        if (cst.equals("1")) {
            cs_state = "8";
            cst = "8";
            detection = false;
            incoming_this = true;
            Message msg = new Message();
            msg.what = 1;
            h.sendMessage(msg);
            android.util.Log.i("NN: Main--", "通話資訊**: 來電** IncomingReceived");
        }

        if (cst.equals("3")) {
            cs_state = "8";
            cst = "8";
            Message msg = new Message();
            msg.what = 3;
            h.sendMessage(msg);
            android.util.Log.i("NN: Main--", "通話資訊**: 撥出開始** OutgoingInit");
        }

        if (cst.equals("2")) {
            cs_state = "8";
            cst = "8";
            Message msg = new Message();
            msg.what = 2;
            h.sendMessage(msg);
            android.util.Log.i("NN: Main--", "通話資訊**: 串流** StreamsRunning");
        }

        if (cst.equals("0")) {
            // Sets detection to true before posting message 0, so it is already set while the
            // end-of-call clean-up is still waiting in the queue.
            detection = true;
            cs_state = "8";
            Message msg = new Message();
            msg.what = 0;
            h.sendMessage(msg);
            android.util.Log.i("NN: Main--", "通話資訊**: 結束通話** CallEnd / CallReleased");
        }
    }

    /**
     * Maps registration codes to mh messages. "3" gives the yellow dot, "4" builds a fresh manager
     * and then shows the red dot, and "5" gives the green dot; other values are ignored.
     */
    public void setRegis(String rst) {

        if (rst.equals("3")) {
            Message msg = new Message();
            msg.what = 3;
            mh.sendMessage(msg);
        }

        if (rst.equals("4")) {
            mManager = new LinphoneMiniManager(this);
            Message msg = new Message();
            msg.what = 4;
            mh.sendMessage(msg);
        }

        if (rst.equals("5")) {
            Message msg = new Message();
            msg.what = 5;
            mh.sendMessage(msg);
        }
    }

    private void startListen() {

        // Runs on the Timer's own thread, not the UI thread, once a second from the moment it is
        // scheduled.
        cTask = new TimerTask(){

            public void run() {

                WarnTask warnTask = new WarnTask();
                // AsyncTask.execute returns at once, so the flag below is read before this tick's
                // task has run in the background.
                warnTask.execute("C");

                // When the shared warning flag is set, the flag is cleared and the same exit as
                // the swipe follows: cancel the tasks, set result CATCH and ACT "PANEL", then
                // finish.
                if (LinphoneMiniActivity.warning) {
                    LinphoneMiniActivity.loc = true;
                    LinphoneMiniActivity.warning = false;
                    LinphoneMiniActivity.host_status = false;
                    if (cTask != null) cTask.cancel();
                    if (cntTask != null) cntTask.cancel();
                    if (callTask != null) callTask.cancel();

                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", "CATCH");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);

                    storeActPrefs("PANEL");
                    finish();
                }
            }
        };
        // A new Timer, and with it a new thread, is created on each call. Each call also replaces
        // cTask; onDestroy cancels the last one.
        Timer mTimer = new Timer("LinphoneMini scheduler");
        mTimer.schedule(cTask, 0, 1000);
    }

    /**
     * numbers "1" means "dial the number typed on the keypad". Any other value is dialled as it
     * is. A wake lock is taken only when a call is placed; message 0 releases it.
     */
    public synchronized void callVid(String numbers) {

        if (numbers == "1"){
            dial_num = (TextView) findViewById(R.id.dials);
            dial_this = dial_num.getText().toString();
        } else {
            dial_this = numbers;
        }
        Log.i("CALL VID** ", dial_this);
        detection = false;

        // Builds the target URI from the number and the shared domain; dialling 1001 gives
        // "sip:1001@" followed by the domain.
        String to = "sip:" + dial_this + "@" + LinphoneMiniActivity.domain;
        ProxyConfig lpc = LinphoneMiniManager.mLinphoneCore.getDefaultProxyConfig();
        Address toAddress = Factory.instance().createAddress(to);

        if (lpc != null) {
            Log.i("IDENTITY: ", lpc.getServerAddr());
        }


        // Nothing is dialled unless three things hold: the network is reachable, a default proxy
        // config exists, and the number is non-empty and differs from the account's own identity.
        // With no network the method logs and returns; the other failures only log, or do nothing
        // when there is no proxy config.
        if (LinphoneMiniManager.mLinphoneCore.isNetworkReachable()) {
            if (lpc != null) {
                if (!dial_this.equals("") && !toAddress.asStringUriOnly().equals(lpc.getIdentityAddress().asStringUriOnly())) {
                    pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    // A lock still held from an earlier call is released before a new one is
                    // taken, so only one lock is held by this field.
                    if (wl != null && wl.isHeld()) wl.release();
                    wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                    wl.acquire();
                    Log.i("CALL VID** ", "Bright");
                    // The call parameters turn video on, and the core is told to display video,
                    // prefer the "vga" size, use 36000 as its in-call timeout and limit audio
                    // bandwidth to 200. The invitation is then sent with inviteAddressWithParams.
                    CallParams params = LinphoneMiniManager.mLinphoneCore.createCallParams(null);
                    LinphoneMiniManager.mLinphoneCore.enableVideoDisplay(true);
                    LinphoneMiniManager.mLinphoneCore.setPreferredVideoSizeByName("vga");
                    LinphoneMiniManager.mLinphoneCore.setInCallTimeout(36000);
                    params.enableVideo(true);
                    params.setAudioBandwidthLimit(200);
                    LinphoneMiniManager.mLinphoneCore.inviteAddressWithParams(toAddress, params);
                    Log.i("NN: Main Call**","Invited");
                } else {
                    Log.i("ERROE VID CALL");
                }
            }
        } else {
            Log.e("NN: Main Error-- no network");
            return;
        }
    }

    /**
     * Only sets the shared flags, answer_state "0" and end_state "1". The decline listener has
     * already changed the row, and nothing here calls the core.
     */
    public synchronized void callsDecline() {

        LinphoneMiniActivity.answer_state = "0";
        LinphoneMiniActivity.end_state = "1";
        Log.i("NN: Main--", "Decline Call");
    }

    /**
     * Sets answer_state to "1" and cs_state to "2" in the shared state; no core call is made here.
     */
    public void callAnswer() {

        LinphoneMiniActivity.answer_state = "1";
        LinphoneMiniActivity.cs_state = "2";
        Log.i("NN: Main--", "Answer Call");

    }

    /**
     * Sets the same end flags as a decline, then puts the idle screen back at once. If message 0
     * later arrives, it repeats this reset along with the audio and overlay clean-up.
     */
    public synchronized void callEnd() {

        detection = true;
        LinphoneMiniActivity.answer_state = "0";
        LinphoneMiniActivity.end_state = "1";
        buttonVid.setBackgroundResource(R.drawable.call_btn_bg);

        buttonVid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callVid("1");
            }
        });

        // Removes the call button before adding it again, since addView throws when the view
        // already has a parent.
        linearLayout.removeView(v3);
        linearLayout.addView(v3);
        Log.i("NN: Main--", "End Call");

        TextView call_info = (TextView) findViewById(R.id.callInfo);
        TextView txt = (TextView)findViewById(R.id.nameTxt);
        TextView txts = (TextView)findViewById(R.id.txts);
        call_info.setText("");
        txt.setText("");
        txts.setText("");

    }

    /**
     * Must run after setContentView, since it looks up the row, the keypad and the function
     * buttons in the sip layout. At first only the call button goes into the row.
     */
    public void firstLayer() {

        linearLayout = (LinearLayout) findViewById(R.id.main_btn_area);

        v2 = btnDecline;

        // The three row buttons are built in code with fixed ids and sizes; integer LayoutParams
        // are pixels, so 210×140 for answer and decline and 300×120 for call.
        btnAnswer = new Button(this);
        v1 = btnAnswer;
        btnAnswer.setId(ANSWER_BTN_ID);
        btnAnswer.setBackgroundResource(R.drawable.answer_bg);
        btnAnswer.setLayoutParams(new LinearLayout.LayoutParams(210, 140));

        btnDecline = new Button(this);
        v2 = btnDecline;
        btnDecline.setId(DECLINE_BTN_ID);
        btnDecline.setBackgroundResource(R.drawable.decline_bg);
        btnDecline.setLayoutParams(new LinearLayout.LayoutParams(210, 140));

        buttonVid = new Button(this);
        v3 = buttonVid;
        buttonVid.setId(CALL_BTN_ID);
        buttonVid.setBackgroundResource(R.drawable.call_btn_bg);
        buttonVid.setLayoutParams(new LinearLayout.LayoutParams(300, 120));
        buttonVid.setEnabled(true);
        buttonVid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callVid("1");
            }
        });

        btnManage = (Button)findViewById(R.id.managerBtn);
        btnManage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The manager button dials the shared manage_num directly instead of the keypad
                // text.
                callVid(manage_num);
            }
        });

        // Only the call button is in the row at start; handler code 1 adds answer and decline when
        // a call arrives.
        linearLayout.addView(v3);

        num_del = (ImageView) findViewById(R.id.num_del);
        num_del.setOnClickListener(this);

        direct01 = (Button)findViewById(R.id.direct01Btn);
        direct01.setOnLongClickListener(this);
        direct02 = (Button)findViewById(R.id.direct02Btn);
        direct02.setOnLongClickListener(this);

        // A short press reloads the stored number and dials it, or shows a toast when no number
        // has been stored yet; a long press saves the keypad text, handled in onLongClick.
        direct01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                restoreInstPrefs(1);
                if (direct01_call != null) callVid(direct01_call);
                else showToast("未儲存號碼。");
                Log.i("INST 1 ** "+ direct01_call);
            }
        });

        direct02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                restoreInstPrefs(2);
                if (direct02_call != null) callVid(direct02_call);
                else showToast("未儲存號碼。");
                Log.i("INST 2 ** "+ direct02_call);
            }
        });

        btnSos = (Button)findViewById(R.id.sosBtn);
        btnSos.setOnLongClickListener(this);
        // A click runs the send-then-dialog alternation below, and a long click with an empty
        // keypad opens the password change dialog.
        btnSos.setOnClickListener(buttonConnectOnClickListener);

        // Every keypad key goes to onClick, which appends its character to the dials view.
        Button zero = (Button)findViewById(R.id.btn00);
        zero.setOnClickListener(this);
        Button one = (Button)findViewById(R.id.btn01);
        one.setOnClickListener(this);
        Button two = (Button)findViewById(R.id.btn02);
        two.setOnClickListener(this);
        Button three = (Button)findViewById(R.id.btn03);
        three.setOnClickListener(this);
        Button four = (Button)findViewById(R.id.btn04);
        four.setOnClickListener(this);
        Button five = (Button)findViewById(R.id.btn05);
        five.setOnClickListener(this);
        Button six = (Button)findViewById(R.id.btn06);
        six.setOnClickListener(this);
        Button seven = (Button)findViewById(R.id.btn07);
        seven.setOnClickListener(this);
        Button eight = (Button)findViewById(R.id.btn08);
        eight.setOnClickListener(this);
        Button nine = (Button)findViewById(R.id.btn09);
        nine.setOnClickListener(this);
        Button star = (Button)findViewById(R.id.btnstar);
        star.setOnClickListener(this);
        Button hash = (Button)findViewById(R.id.btnhash);
        hash.setOnClickListener(this);
    }

    /**
     * The counter alternates the two actions. From 0 a press makes it 1 and sends "#9002$"; the
     * next press makes it 2, opens the release dialog and resets it to 0.
     */
    View.OnClickListener buttonConnectOnClickListener =
            new View.OnClickListener() {
                public void onClick(View arg0) {

                    sos_clicked ++;

                    if (sos_clicked > 1) {
                        Log.i("SOS clicked--", "SECOND");
                        Message msg = new Message();
                        msg.what = 17;
                        mh.sendMessage(msg);
                        sos_clicked = 0;

                    } else {

                        String cks_url = LinphoneMiniActivity.web_url.replaceFirst("^https?://", "").split("/")[0];
                        Log.i("SOCKET--->", "OK #9002 ");

                        String cks_sign = ":";

                        if(cks_url.contains(cks_sign)) {
                            System.out.println("Eureka we've found Java!");
                            int chr_index = cks_url.indexOf(cks_sign);
                            cks_url = cks_url.substring(0, chr_index);
                            android.util.Log.i("Main Url--", cks_url);
                        }


                        // The port always comes from cks_port; a port written in web_url is
                        // dropped above.
                        MyClientTask myClientTask = new MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
                        myClientTask.execute("#9002$");
                    }
                }
            };

    /**
     * Submit handler of the release dialog. With four digits entered and matching the stored
     * password, or the built-in default when none is stored, it sends the release command to the
     * same host as the SOS press and closes the dialog.
     */
    View.OnClickListener sosFreeOnClickListener =
            new View.OnClickListener() {
                public void onClick(View arg0) {

                    int len_1 = input_1.getText().length();
                    int len_2 = input_2.getText().length();
                    int len_3 = input_3.getText().length();
                    int len_4 = input_4.getText().length();

                    if (len_1 > 0 && len_2 > 0 && len_3 > 0 && len_4 > 0) {

                        String key1 = input_1.getText().toString();
                        String key2 = input_2.getText().toString();
                        String key3 = input_3.getText().toString();
                        String key4 = input_4.getText().toString();

                        String input_key = key1 + key2 + key3 + key4;

                        key_sos = restoreSosPrefs();

                        if (key_sos == true) {
                            if (release_sos.equals(input_key)) {

                                String cks_url = LinphoneMiniActivity.web_url.replaceFirst("^https?://", "").split("/")[0];
                                String cks_sign = ":";

                                if(cks_url.contains(cks_sign)) {
                                    System.out.println("Eureka we've found Java!");
                                    int chr_index = cks_url.indexOf(cks_sign);
                                    cks_url = cks_url.substring(0, chr_index);
                                    android.util.Log.i("Main Release Url--", cks_url);
                                }

                                // The dialog closes right after the task starts. Whether the send
                                // worked is reported later by the toast in onPostExecute.
                                MyClientTask myfreeTask = new MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
                                myfreeTask.execute("#9004$");

                                Log.i("SOCKET Release--->", "OK #9004");
                                dialog.dismiss();
                            } else {
                                // A wrong password clears all four boxes and leaves the dialog
                                // open for another try.
                                showToast("密碼錯誤");
                                input_1.setText("");
                                input_2.setText("");
                                input_3.setText("");
                                input_4.setText("");
                            }
                        } else {
                            release_sos = "1234";
                            if (release_sos.equals(input_key)) {

                                String cks_url = LinphoneMiniActivity.web_url.replaceFirst("^https?://", "").split("/")[0];
                                String cks_sign = ":";

                                if(cks_url.contains(cks_sign)) {
                                    System.out.println("Eureka we've found Java!");
                                    int chr_index = cks_url.indexOf(cks_sign);
                                    cks_url = cks_url.substring(0, chr_index);
                                    android.util.Log.i("Main Release Url--", cks_url);
                                }

                                MyClientTask myfreeTask = new MyClientTask(cks_url, LinphoneMiniActivity.cks_port);
                                myfreeTask.execute("#9004$");

                                Log.i("SOCKET--->", "OK #9004");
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

    /**
     * Sends one command string (params[0]) over a fresh TCP connection to dstAddress:dstPort, on
     * the AsyncTask background thread. At least one parameter is needed, or params[0] throws.
     * For the release command "#9004$" the user is told afterwards whether it was sent.
     */
    public class MyClientTask extends AsyncTask<String, Void, Boolean> {

        /**
         * command keeps params[0] so that onPostExecute can decide whether to show a toast.
         */
        String dstAddress;
        int dstPort;
        String response;
        String command;

        MyClientTask(String addr, int port){
            dstAddress = addr;
            dstPort = port;

        }

        @Override
        protected Boolean doInBackground(String... params) {

            // Requires at least one parameter; only the first is sent.
            command = params[0];
            Log.i("Background--", "YES");

            Socket client = new Socket();
            InetSocketAddress isa = new InetSocketAddress( dstAddress,dstPort);

            if (isa != null) {
                try {

                    Log.i("SOCKET--->", "Try Connect");
                    // Waits at most 10000 ms (10 s) for the TCP connect. A timeout arrives as an
                    // IOException and the command counts as not sent.
                    client.connect(isa, 10000);
                    BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());

                    // getBytes() without an argument encodes with the platform's default charset.
                    out.write(params[0].getBytes());
                    out.flush();

                    // A reader is opened on the input stream, but no reply is read; the connection
                    // closes right after the write.
                    BufferedReader br = new BufferedReader(new InputStreamReader(client.getInputStream()));

                    if (br != null) {
                        android.util.Log.i("SOCKET-->", "RESPONSE");
                    }

                    // When an exception is thrown, finally closes the socket, and the streams
                    // with it.
                    br.close();
                    out.close();

                    client.close();
                    return true;
                } catch (UnknownHostException e) {
                    System.out.println("Socket Host問題 !");
                    System.out.println("IOException :" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    System.out.println("Socket連線有問題 !");
                    System.out.println("IOException :" + e.toString());
                } finally {
                    try {
                        client.close();
                    } catch (IOException e) {
                    }
                }

            }

            return false;
        }

        /**
         * Runs on the main thread after doInBackground, so the toast can be shown directly. Only
         * the release command gets a toast; "#9002$" gives no feedback.
         */
        @Override
        protected void onPostExecute(Boolean sent) {
            if (command.equals("#9004$")) showToast(sent ? "SOS解除" : "SOS解除失敗");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 100 is handled. Denied or empty results, as from a cancelled request,
        // leave the screen by the usual CATCH sequence.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    LinphoneMiniActivity.host_status = false;
                    if (cTask != null) cTask.cancel();
                    if (cntTask != null) cntTask.cancel();
                    if (callTask != null) callTask.cancel();

                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", "CATCH");
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);

                    android.util.Log.i("Main--", "End");
                    storeActPrefs("PANEL");
                    finish();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Puts the immersive flags back each time the window gains or loses focus, since dialogs
        // and other windows can bring the bars back.
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
    }

    private void hideSystemUI() {

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    private void showSystemUI() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    // Consume every key press
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Returns true for a null context, null permissions or an empty list, and false at the first
     * permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null || permissions == null) return true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void storeInst01Prefs() {
        // commit writes synchronously, so the read-back just after sees the value; the toast
        // appears only when the stored number is non-empty.
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        settings.edit().putString("DIRC1",dial_num.getText().toString()).commit();
        if (!settings.getString("DIRC1", "").equals("")) {
            showToast("速撥01儲存成功");
        }
    }

    private void storeInst02Prefs() {
        // Same as speed dial 1, but stored under "DIRC2".
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
        settings.edit().putString("DIRC2",dial_num.getText().toString()).commit();
        if (!settings.getString("DIRC2", "").equals("")) {
            showToast("速撥02儲存成功");
        }
    }

    private void storeSosPrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);

        String key1 = input_1.getText().toString();
        String key2 = input_2.getText().toString();
        String key3 = input_3.getText().toString();
        String key4 = input_4.getText().toString();

        String input_key = key1 + key2 + key3 + key4;

        // Writes the new release password under "RELEASE". The submit listeners call it only with
        // all four digits entered.
        settings.edit().putString("RELEASE", input_key).commit();
    }

    /**
     * item 1 reads "DIRC1" and item 2 reads "DIRC2"; other values change nothing. An empty stored
     * value leaves the cached number as it was.
     */
    private void restoreInstPrefs(int item) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);

        if (item == 1) {
            String pref_inst01_call = settings.getString("DIRC1", "");

            if (!pref_inst01_call.equals("")) {
                direct01_call = pref_inst01_call;
            }
        }
        if (item == 2) {
            String pref_inst02_call = settings.getString("DIRC2", "");

            if (!pref_inst02_call.equals("")) {
                direct02_call = pref_inst02_call;
            }
        }
    }

    /**
     * These gesture callbacks do nothing and return false; swipes are handled by the
     * OnSwipeTouchListener set on the main page in onCreate.
     */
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;

    }

    private boolean restoreSetPrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);

        // The shared account settings are replaced only when all four of "USER", "DOMAIN", "PWD"
        // and "URL" are non-empty. Otherwise they keep their earlier values and false is returned.
        if (!settings.getString("USER", "").equals("") &&
                !settings.getString("DOMAIN", "").equals("") &&
                !settings.getString("PWD", "").equals("") &&
                !settings.getString("URL", "").equals("")) {

                acnt = settings.getString("USER", "");
                domain = settings.getString("DOMAIN", "");
                password = settings.getString("PWD", "");
                web_url = settings.getString("URL", "");
            return true;
        } else {
            return false;
        }
    }

    private boolean restoreSosPrefs() {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);

        // release_sos is set only when a non-empty password is stored; otherwise it is left as it
        // is and the caller falls back to the default.
        if (!settings.getString("RELEASE", "").equals("")) {

            release_sos = settings.getString("RELEASE", "");
            return true;
        } else {
            return false;
        }
    }
    private void storeActPrefs(String s) {
        // commit writes synchronously, so a read of "ACT" in a later onPause sees the value
        // written here.
        SharedPreferences settings = getSharedPreferences("PREF_DATA", MODE_PRIVATE);
            settings.edit().putString("ACT", s).commit();
    }
    public void showToast(String toast) {
        // Uses the application context, so the toast does not depend on a dialog or the window
        // that is showing.
        Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_LONG).show();
    }
    @Override
    public boolean onLongClick(View v) {
        // Typed digits make a long press on a speed-dial button store them. With an empty keypad,
        // a long press on SOS opens the password change dialog. Returning true consumes the long
        // press, so no click follows it.
        dial_num = (TextView) findViewById(R.id.dials);
        String txt = dial_num.getText().toString();

        if (txt.length() > 0) {
            switch (v.getId()) {
                case R.id.direct01Btn:
                    storeInst01Prefs();
                    break;
                case R.id.direct02Btn:
                    storeInst02Prefs();
                    break;
                default:
                    break;
            }
        } else {

            if(v.getId() == R.id.sosBtn) {
                showToast("SOS密碼設定");
                Message msg = new Message();
                msg.what = 23;
                mh.sendMessage(msg);
            }
        }
        return true;
    }
    @Override
    public void onClick(View view) {
        // Handles both the main keypad and the SOS dialog digits. Keypad keys change the dials
        // text, and SOS keys only set sos_num, which the code after the switch puts into the
        // boxes.
        dial_num = (TextView) findViewById(R.id.dials);
        String sos_num = null;
        String num_txt = dial_num.getText().toString();

        switch (view.getId()) {
            case R.id.btn00:
                String nums = "0";
                dial_num.append(nums);
                break;

            case R.id.btn01:
                nums = "1";
                dial_num.append(nums);
                break;

            case R.id.btn02:
                nums = "2";
                dial_num.append(nums);
                break;

            case R.id.btn03:
                nums = "3";
                dial_num.append(nums);
                break;

            case R.id.btn04:
                nums = "4";
                dial_num.append(nums);
                break;

            case R.id.btn05:
                nums = "5";
                dial_num.append(nums);
                break;

            case R.id.btn06:
                nums = "6";
                dial_num.append(nums);
                break;

            case R.id.btn07:
                nums = "7";
                dial_num.append(nums);
                break;

            case R.id.btn08:
                nums = "8";
                dial_num.append(nums);
                break;

            case R.id.btn09:
                nums = "9";
                dial_num.append(nums);
                break;

            case R.id.btnstar:
                nums = "*";
                dial_num.append(nums);
                break;

            case R.id.num_del:
                // Deletes the last character; "123" becomes "12", and an empty field stays empty.
                int len = dial_num.getText().length();
                if (len > 0) {
                    num_txt = num_txt.substring(0, len - 1);
                    dial_num.setText(num_txt);
                }
                break;

            case R.id.btnhash:
                nums = "#";
                dial_num.append(nums);

                break;

            case R.id.sos_del:
                sos_num = "del";
                break;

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
        }

        // input_1 stays null until sosdialog has run once, so SOS digits do nothing before the
        // first dialog has been built.
        if (input_1 != null) {
            int len_1 = input_1.getText().length();
            int len_2 = input_2.getText().length();
            int len_3 = input_3.getText().length();
            int len_4 = input_4.getText().length();

            if (sos_num != null) {
                if (sos_num.equals("del") || sos_num.equals("submit") || sos_num.equals("cancel")) {
                    if (sos_num.equals("del")) {
                        // del clears the last filled box, going from the fourth back to the first.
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
                    android.util.Log.i("Num--", sos_num);
                    // A digit goes into the first empty box, and a fifth digit is dropped once all
                    // four are filled.
                    if ( len_1 <= 0) {
                        input_1.setText(sos_num);
                    } else {
                        if ( len_2 <= 0) {
                            input_2.setText(sos_num);
                        } else {
                            if ( len_3 <= 0) {
                                input_3.setText(sos_num);
                            } else {
                                if ( len_4 <= 0) {
                                    input_4.setText(sos_num);
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Points the four input fields at this dialog's boxes, replacing those of any earlier dialog,
     * and sends its del and digit buttons to onClick. The dialog's content view must already be
     * set, or the lookups fail.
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

    public Core getLc() {
        // Returns the shared lc field imported from LinphoneMiniActivity.
        return lc;
    }
}
