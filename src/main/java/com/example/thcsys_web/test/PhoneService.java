/*
 * Starts SensorService by its class and registers a SensorRestarterBroadcastReceiver for
 * RESTART_ACTION. The service, intent, receiver and filter are kept in LinphoneMiniActivity's
 * static fields.
 */
package com.example.thcsys_web.test;

import android.content.Intent;
import android.content.IntentFilter;

class PhoneService {

    public static void startPhoneService(LinphoneMiniActivity activity) {
        // This instance only supplies the class; the system builds the running service itself.
        LinphoneMiniActivity.mSensorService = new SensorService();
        LinphoneMiniActivity.mServiceIntent = new Intent(activity.getCtx(), LinphoneMiniActivity.mSensorService.getClass());
        activity.startService(LinphoneMiniActivity.mServiceIntent);
        LinphoneMiniActivity.recs = new SensorRestarterBroadcastReceiver();
        LinphoneMiniActivity.filter = new IntentFilter(SensorService.RESTART_ACTION);
        activity.mainRegisterReceiver(LinphoneMiniActivity.recs, LinphoneMiniActivity.filter);
    }
}
