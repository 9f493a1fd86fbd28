/*
 * Stand-in for the Linphone SDK, which no registry serves: one account's registration with its
 * SIP server.
 */
package org.linphone.core;

public class ProxyConfig {
    private Address identity;
    private String serverAddr;
    boolean registerEnabled;
    RegistrationState state = RegistrationState.None;

    public void setIdentityAddress(Address identity) {
        this.identity = identity;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }
}
