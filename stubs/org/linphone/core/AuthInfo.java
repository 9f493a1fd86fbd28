/*
 * Stand-in for the Linphone SDK, which no registry serves: the credentials of one account.
 */
package org.linphone.core;

public class AuthInfo {
    final String username;

    AuthInfo(String username) {
        this.username = username;
    }
}
