/*
 * Answers the broadcast SensorService sends from onDestroy by starting the service again, so the
 * keep-alive service comes back after it is destroyed.
 */
package com.example.thcsys_web.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("NN: Sensor", "Service stopped, restarting");
        context.startService(new Intent(context, SensorService.class));
    }
}
