/*
 * Performs a blocking HTTP GET and returns the response body as one string, or null on any
 * failure. The finally block closes whichever of the reader, stream and connection were opened.
 */
package com.cyredex.jynews.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过URL获得json
 */
public class HttpUtils {
    public static String get(String url) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        BufferedReader reader = null;
        String result = null;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            urlConnection = (HttpURLConnection) realUrl.openConnection();
            urlConnection.setRequestMethod("GET");
            // 获得响应的输入流对象
            in = urlConnection.getInputStream();
            // 获得字符BufferedReader字符输入流
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            // readLine strips line breaks and they are not added back, so a multi-line body comes
            // back joined into one line.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();
        } catch (Exception e) {
            // Every failure lands here and leaves result null, including a malformed URL or an
            // error status that makes getInputStream throw.
            Log.e(Constants.TAG, "http post error");
        } finally {
            // Each close sits in its own try, so one failure does not stop the later cleanup.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // continue
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // continue
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }
}
