/*
 * Stand-in for the Linphone SDK, which no registry serves: the SIP engine, with the SIP server and
 * the far end played in-process. Changes are reported to the listeners as iterate() runs.
 *
 * The far end's methods, called by tests and the start only, never by the app:
 * farEndCalls(Address) rings this core from that address; farEndAnswers() picks up the call this
 * core placed.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final List<Object[]> pending = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private volatile boolean started;
    private boolean videoDisplay;
    private String preferredVideoSize;
    private int inCallTimeout;
    private Object nativeVideoWindow;

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig();
    }

    public synchronized void addProxyConfig(ProxyConfig proxyConfig) {
        proxyConfigs.add(proxyConfig);
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public synchronized void addAuthInfo(AuthInfo authInfo) {
        authInfos.add(authInfo);
    }

    /**
     * Always true here, whereas real Linphone reports the device's actual network state.
     */
    public boolean isNetworkReachable() {
        return true;
    }

    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    public void enableVideoDisplay(boolean enable) {
        videoDisplay = enable;
    }

    public void setPreferredVideoSizeByName(String name) {
        preferredVideoSize = name;
    }

    public void setInCallTimeout(int seconds) {
        inCallTimeout = seconds;
    }

    public void setNativeVideoWindowId(Object window) {
        nativeVideoWindow = window;
    }

    /** Places a call: OutgoingInit, OutgoingProgress, then OutgoingRinging until the far end answers. */
    public synchronized Call inviteAddressWithParams(Address to, CallParams params) {
        Call call = new Call(this, to, true);
        call.params = params;
        calls.add(call);
        report(call, Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging);
        return call;
    }

    /** The call not yet released, or null. */
    public synchronized Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(0);
    }

    public synchronized void terminateAllCalls() {
        for (Call call : calls) {
            call.terminate();
        }
    }

    /** The far end's: a call from that address rings in. */
    public synchronized Call farEndCalls(Address from) {
        Call call = new Call(this, from, false);
        calls.add(call);
        report(call, Call.State.IncomingReceived);
        return call;
    }

    /** The far end's: picks up the call this core placed. */
    public synchronized void farEndAnswers() {
        for (Call call : calls) {
            if (call.outgoing) {
                report(call, Call.State.Connected, Call.State.StreamsRunning);
            }
        }
    }

    synchronized void report(Call call, Call.State... states) {
        for (Call.State state : states) {
            pending.add(new Object[] {call, state});
        }
    }

    /** Moves registrations and calls on, and tells the listeners. */
    public void iterate() {
        List<Object[]> events = new ArrayList<>();
        synchronized (this) {
            if (!started) {
                return;
            }
            for (ProxyConfig proxyConfig : proxyConfigs) {
                if (proxyConfig.registerEnabled && proxyConfig.state == RegistrationState.None) {
                    proxyConfig.state = RegistrationState.Progress;
                    events.add(new Object[] {proxyConfig, proxyConfig.state});
                } else if (proxyConfig.state == RegistrationState.Progress) {
                    proxyConfig.state = serverAccepts(proxyConfig) ? RegistrationState.Ok : RegistrationState.Failed;
                    events.add(new Object[] {proxyConfig, proxyConfig.state});
                }
            }
            events.addAll(pending);
            pending.clear();
        }
        for (Object[] event : events) {
            if (!started) {
                return;
            }
            if (event[0] instanceof ProxyConfig) {
                for (CoreListenerStub listener : listeners) {
                    listener.onRegistrationStateChanged(this, (ProxyConfig) event[0], (RegistrationState) event[1], "");
                }
            } else {
                Call call = (Call) event[0];
                if (call.state == Call.State.Released) {
                    continue;
                }
                call.state = (Call.State) event[1];
                if (call.state == Call.State.Released) {
                    synchronized (this) {
                        calls.remove(call);
                    }
                }
                for (CoreListenerStub listener : listeners) {
                    listener.onCallStateChanged(this, call, call.state, "");
                }
            }
        }
    }

    /** The SIP server takes a registration with credentials for the identity's user. */
    private synchronized boolean serverAccepts(ProxyConfig proxyConfig) {
        if (proxyConfig.getServerAddr() == null || proxyConfig.getServerAddr().isEmpty()) {
            return false;
        }
        for (AuthInfo authInfo : authInfos) {
            // Only the user name is kept and compared, so any password registers here.
            if (authInfo.username.equals(proxyConfig.getIdentityAddress().getUsername())) {
                return true;
            }
        }
        return false;
    }
}
