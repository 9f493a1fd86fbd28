/*
 * Stand-in for the Linphone SDK, which no registry serves: what the core reports, as iterate()
 * runs, to the listeners added to it.
 */
package org.linphone.core;

public class CoreListenerStub {
    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
