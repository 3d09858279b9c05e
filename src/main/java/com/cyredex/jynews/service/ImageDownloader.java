/*
 * Fetches the url over HttpURLConnection, decodes the body into a bitmap, then passes it to
 * FileHelper.saveBitmap. Only a decoded bitmap that was also saved to a file leads to
 * onDownLoadSuccess; a failed connection, an undecodable body or a null saved file all end in
 * onDownLoadFailed.
 */
package com.cyredex.jynews.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyredex.jynews.utils.FileHelper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image and saves it to the gallery (run it on a worker thread); answers
 * onDownLoadSuccess(bitmap) when saved, onDownLoadFailed() otherwise, on that thread.
 */
public class ImageDownloader implements Runnable {
    private final Context context;
    private final String url;
    private final ImageDownloadCallback callback;

    public ImageDownloader(Context context, String url, ImageDownloadCallback callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 10 s to connect and 20 s between reads; a timeout throws and is
            // handled like any other failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            try (InputStream in = conn.getInputStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            bmp = null;
        } finally {
            // Disconnects whether decoding worked or not, before the save starts.
            if (conn != null) conn.disconnect();
        }
        File file = bmp == null ? null : FileHelper.saveBitmap(context, bmp);
        if (file != null) {
            callback.onDownLoadSuccess(bmp);
        } else {
            callback.onDownLoadFailed();
        }
    }
}
