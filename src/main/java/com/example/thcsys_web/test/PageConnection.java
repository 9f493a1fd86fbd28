/*
 * Checks that the server at LinphoneMiniActivity.web_url answers a HEAD request within a 10 s
 * connect timeout and a 10 s read timeout. It makes a blocking network call, so Android requires
 * it to run off the main thread.
 */
package com.example.thcsys_web.test;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PageConnection {
    public static boolean checkPageConnection(Context context) {
        try {
            URL myUrl = new URL(LinphoneMiniActivity.web_url);
            HttpURLConnection connection = (HttpURLConnection)myUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("HEAD");
            int responseCode = connection.getResponseCode();
            Log.i("NN: Page--" , "Web_Server " + LinphoneMiniActivity.web_url);
            // Status codes 200 to 399 count as up: 301 gives true, 404 gives false.
            return 200 <= responseCode && responseCode <= 399;
        } catch (IOException exception) {
            org.linphone.mediastream.Log.i("NN: Main IOException--"+exception.toString());
            Log.i("NN: Page --" , "Web_Server Failed");
            return false;
        }
    }
}
