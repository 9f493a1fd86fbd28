package com.example.thcsys_web.test;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Keep-alive service started with the panel: when it is destroyed it asks its receiver to start it
 * again.
 */
public class SensorService extends Service {
    public static final String RESTART_ACTION = "com.example.thcsys_web.test.RestartSensor";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("NN: Sensor", "onDestroy");
        // This is heard only while the panel's restart receiver is registered, so once the
        // receiver is gone a destroyed service stays down.
        sendBroadcast(new Intent(RESTART_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
