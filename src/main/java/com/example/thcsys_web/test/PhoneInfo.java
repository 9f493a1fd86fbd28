package com.example.thcsys_web.test;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The screen in front, as the screens store it under ACT in PREF_DATA.
 */
public class PhoneInfo {
    public static String act = "";

    /**
     * Needs LinphoneMiniActivity.ctx to be set. ACT is re-read every time and is empty when it was
     * never stored.
     */
    public static void restoreActPrefs() {
        SharedPreferences settings = LinphoneMiniActivity.ctx.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        act = settings.getString("ACT", "");
    }
}
