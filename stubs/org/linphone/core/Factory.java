/*
 * Stand-in for the Linphone SDK, which no registry serves: only the members this app calls.
 * Factory makes the core and the objects handed to it.
 */
package org.linphone.core;

public class Factory {
    private static final Factory INSTANCE = new Factory();
    private boolean debug;

    public static Factory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
        debug = enable;
    }

    /**
     * Config paths are ignored; real Linphone reads them.
     */
    public Core createCore(String configPath, String factoryConfigPath, Object context) {
        return new Core();
    }

    public Address createAddress(String uri) {
        return new Address(uri);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username);
    }
}
