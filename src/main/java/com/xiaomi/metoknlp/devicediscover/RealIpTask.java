package com.xiaomi.metoknlp.devicediscover;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts the report built so far (form field "report") to the server, which answers the public
 * address this device's requests come from (the reply's text); then lets the manager finish its run.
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
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("report=" + URLEncoder.encode(manager.reportBuffer.build().toJson().toString(), "UTF-8")).getBytes("UTF-8"));
            out.close();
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
