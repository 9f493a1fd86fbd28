/*
 * Stand-in for the Linphone SDK, which no registry serves: a SIP address, sip:user@host.
 */
package org.linphone.core;

public class Address {
    private final String uri;

    Address(String uri) {
        this.uri = uri;
    }

    public String asStringUriOnly() {
        return uri;
    }

    /** The user part of sip:user@host, or "" when the address has none. */
    String getUsername() {
        int at = uri.indexOf('@');
        return at < 0 ? "" : uri.substring(uri.indexOf(':') + 1, at);
    }
}
