/*
 * Runs off the main thread and fetches Config.DATA_URL with 5-second connect and read timeouts. It
 * joins the UTF-8 body into one string and parses it as an object holding an array under
 * Config.JSON_ARRAY. Each entry's Config.TAG_SOS value is then checked.
 */
package com.example.thcsys_web.test;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Polls the backend once and sets LinphoneMiniActivity.warning when it reports an SOS. The
 * screens clear the flag after acting on it.
 */
public class WarnTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(Config.DATA_URL).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            JSONArray result = new JSONObject(sb.toString()).getJSONArray(Config.JSON_ARRAY);
            for (int i = 0; i < result.length(); i++) {
                // optString gives "" for a missing field, so such entries never raise the warning;
                // one matching entry is enough.
                if (result.getJSONObject(i).optString(Config.TAG_SOS).equals("1")) {
                    LinphoneMiniActivity.warning = true;
                }
            }
        } catch (IOException | JSONException e) {
            Log.i("NN: Warn--", e.toString());
        }
        return null;
    }
}
