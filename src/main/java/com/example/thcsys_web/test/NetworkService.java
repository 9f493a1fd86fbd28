/*
 * Registers a connectivity-change receiver on the given activity. When NetworkUtil reports status
 * 0, it tells whichever screen the saved ACT preference names that the connection was lost.
 */
package com.example.thcsys_web.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class NetworkService {

    private static LinphoneMiniActivity mainActivity = null;
    private static final int NOTIFICATION_ID = 222;

    public static void startNetworkService(LinphoneMiniActivity activity) {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        activity.registerReceiver(new NetworkChangeReceiver(), filter);
        mainActivity = activity;
    }

    public static class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            int status = NetworkUtil.getConnectivityStatusString(context);
            Log.e("NN: Network", "Here is network reciever");
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                switch (status) {
                    case 0:
                        Log.e("NN: Network", "Not Connected");
                        // Reads ACT again from preferences at each broadcast. "PANEL" goes to the
                        // stored LinphoneMiniActivity and "MANAGE" to the latest ManageActivity;
                        // any other value, such as "BLACK" or "MAIN", gets no call.
                        PhoneInfo.restoreActPrefs();
                        if(PhoneInfo.act.equals("PANEL")) {
                            mainActivity.disconnectThis();
                        }
                        if(PhoneInfo.act.equals("MANAGE")) {
                            ManageActivity acts = ManageActivity.manage_ins;
                            acts.disconnectThis();
                        }
                        break;
                    // Any non-zero status counts as connected and is only logged.
                    default:
                        Log.e("NN: Network", "Connected");
                        break;
                }
            }
        }
    }
}
