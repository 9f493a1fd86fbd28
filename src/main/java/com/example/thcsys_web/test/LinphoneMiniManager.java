/*
 * Screens never touch the core to answer or hang up. They set answer_state or end_state to "1",
 * and the next timer tick acts on the flag, resets it and iterates the core. State changes come
 * back through the listener methods as short string codes, passed to the screen that PREF_DATA
 * names under ACT.
 */
package com.example.thcsys_web.test;

import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The call layer: registers the stored account, iterates the core every 20 ms, acts on the
 * answer/end flags the screens set and hands call and registration states to the screen in front.
 */
public class LinphoneMiniManager extends CoreListenerStub {
    /**
     * The live manager. Building a new one destroys this first, so at most one timer and one
     * started core from this class run at a time.
     */
    private static LinphoneMiniManager mInstance;
    public static Core mLinphoneCore;
    private Core mCore;
    private Timer mTimer;

    public LinphoneMiniManager(Context c) {
        if (mInstance != null) {
            mInstance.destroy();
        }
        mInstance = this;
        Factory.instance().setDebugMode(true, "Linphone Mini");
        mCore = Factory.instance().createCore(null, null, c);
        mLinphoneCore = mCore;
        LinphoneMiniActivity.lc = mCore;
        // The listener is added before start and registration so their state changes reach the
        // methods below.
        mCore.addListener(this);
        mCore.start();
        // registerAccount reads acnt, password and domain at this moment, so they must be set
        // before the manager is built; a later change takes effect only with a new manager.
        registerAccount();
        startIterate();
    }

    private void registerAccount() {
        Factory factory = Factory.instance();
        LinphoneMiniActivity.authInfo = factory.createAuthInfo(LinphoneMiniActivity.acnt, null, LinphoneMiniActivity.password, null, null, LinphoneMiniActivity.domain);
        mCore.addAuthInfo(LinphoneMiniActivity.authInfo);
        ProxyConfig proxyConfig = mCore.createProxyConfig();
        proxyConfig.setIdentityAddress(factory.createAddress("sip:" + LinphoneMiniActivity.acnt + "@" + LinphoneMiniActivity.domain));
        proxyConfig.setServerAddr(LinphoneMiniActivity.domain);
        proxyConfig.enableRegister(true);
        mCore.addProxyConfig(proxyConfig);
        mCore.setDefaultProxyConfig(proxyConfig);
        // Kept on LinphoneMiniActivity so other code, and the tests, can read the registered
        // identity and server address.
        LinphoneMiniActivity.proxyConfig = proxyConfig;
    }

    private void startIterate() {
        final Core core = mCore;
        TimerTask lTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, not the UI thread; core callbacks raised from
                // iterate below arrive on it too.
                if (LinphoneMiniActivity.answer_state.equals("1")) {
                    Call call = core.getCurrentCall();
                    // Only a call still ringing in is accepted, with video on. The flag is reset
                    // either way, so a press with nothing ringing is dropped, not kept for a later
                    // call.
                    if (call != null && call.getState() == Call.State.IncomingReceived) {
                        CallParams params = core.createCallParams(call);
                        params.enableVideo(true);
                        call.acceptWithParams(params);
                    }
                    LinphoneMiniActivity.answer_state = "0";
                }
                if (LinphoneMiniActivity.end_state.equals("1")) {
                    // Terminating a call that is still ringing in declines it.
                    Call call = core.getCurrentCall();
                    if (call != null) {
                        call.terminate();
                    }
                    LinphoneMiniActivity.end_state = "0";
                }
                // The flags are handled before iterate on every tick, from delay 0 and then every
                // 20 ms.
                core.iterate();
            }
        };
        mTimer = new Timer("LinphoneMini scheduler");
        mTimer.schedule(lTask, 0, 20);
    }

    private void destroy() {
        // Cancel first so no further tick iterates the core while it is being stopped.
        mTimer.cancel();
        mCore.stop();
    }

    @Override
    public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
        Log.i("NN: Manager", "Call state: " + state);
        // The remote address is stored before the screen is told, so a ringing screen can show the
        // caller. Codes: 1 incoming, 3 outgoing started, 2 media running, 0 over. Other states
        // such as OutgoingRinging send nothing, and End then Released can both deliver 0 for one
        // call.
        if (state == Call.State.IncomingReceived) {
            LinphoneMiniActivity.address = call.getRemoteAddress();
            toScreen("1");
        } else if (state == Call.State.OutgoingInit) {
            toScreen("3");
        } else if (state == Call.State.StreamsRunning) {
            toScreen("2");
        } else if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
            toScreen("0");
        }
    }

    private void toScreen(String cst) {
        // ACT is reread on every event, so the code goes to whichever screen last stored itself.
        // cs_state is set even when ACT matches no case here, such as SET.
        PhoneInfo.restoreActPrefs();
        LinphoneMiniActivity.cs_state = cst;
        switch (PhoneInfo.act) {
            case "PANEL":
                LinphoneMiniActivity.instance.getCall(cst);
                break;
            case "MAIN":
                MainActivity.main_ins.getCall(cst);
                break;
            case "BLACK":
                BlackActivity.black_ins.getCall(cst);
                break;
            case "MANAGE":
                ManageActivity.manage_ins.getCall(cst);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState state, String message) {
        Log.i("NN: Manager", "Registration state: " + state);
        // Progress gives 3, Failed 4 and Ok 5; any other state returns without touching the
        // screens. Unlike toScreen, BLACK receives no registration code.
        String rst;
        if (state == RegistrationState.Progress) {
            rst = "3";
        } else if (state == RegistrationState.Failed) {
            rst = "4";
        } else if (state == RegistrationState.Ok) {
            rst = "5";
        } else {
            return;
        }
        PhoneInfo.restoreActPrefs();
        switch (PhoneInfo.act) {
            case "PANEL":
                LinphoneMiniActivity.instance.setRegis(rst);
                break;
            case "MAIN":
                MainActivity.main_ins.setRegis(rst);
                break;
            case "MANAGE":
                ManageActivity.manage_ins.setRegis(rst);
                break;
            default:
                break;
        }
    }
}
