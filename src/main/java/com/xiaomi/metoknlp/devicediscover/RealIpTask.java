package com.xiaomi.metoknlp.devicediscover;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server which public address this device's requests come from (the reply's text), then
 * lets the manager finish its run.
 */
public class RealIpTask extends AsyncTask<String, Void, String> {
    private final DiscoverManager manager;

    public RealIpTask(DiscoverManager manager) {
        this.manager = manager;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line = in.readLine();
            in.close();
            return line != null ? line.trim() : null;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        if (ip != null && manager.reportBuffer != null) {
            manager.reportBuffer.setRealIp(ip);
        }
        manager.advanceState();
    }
}
