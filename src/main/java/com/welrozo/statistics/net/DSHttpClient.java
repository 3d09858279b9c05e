/*
 * Sends one batch as a plain-text HTTP POST and reports whether it got a 2xx reply.
 */
package com.welrozo.statistics.net;

import android.content.Context;

import com.welrozo.statistics.utils.CommonUtils;
import com.welrozo.statistics.utils.HupuLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one encoded batch.
 */
public class DSHttpClient {

    /** POSTs body as text; true on a 2xx reply. Blocks, so call it off the main thread. */
    public boolean post(Context context, String url, String body) {
        // Returns false without trying when there is no network, so the caller can keep the batch.
        if (!CommonUtils.isNetworkAvailable(context)) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each time out after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Redirects and other replies that are not 2xx count as failure.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            HupuLog.e("DSHttpClient", "post " + url, e);
            return false;
        } finally {
            if (conn != null) {
                // The connection is always released, whether the post worked or not.
                conn.disconnect();
            }
        }
    }
}
