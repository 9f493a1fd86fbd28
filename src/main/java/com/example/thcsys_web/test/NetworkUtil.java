/*
 * Gives DetectConnection's check as the number 1 or 0 instead of a boolean.
 */
package com.example.thcsys_web.test;

import android.content.Context;

public class NetworkUtil {
    /** 0 when not connected, 1 when connected. */
    public static int getConnectivityStatusString(Context context) {
        return DetectConnection.checkInternetConnection(context) ? 1 : 0;
    }
}
