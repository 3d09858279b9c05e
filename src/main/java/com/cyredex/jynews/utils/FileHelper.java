package com.cyredex.jynews.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class FileHelper {

    /** The device id, or null while READ_PHONE_STATE is not granted. Falls back to ANDROID_ID. */
    public static String getIMEI(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            // newer systems give no device id to apps
        }
        return id != null ? id : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Writes the bitmap as a JPEG into Pictures/jynews and has the gallery scan it. Null on failure. */
    public static File saveBitmap(Context context, Bitmap bmp) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jynews");
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        if (!dir.exists() && !dir.mkdirs()) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) return null;
        } catch (Exception e) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return file;
    }

    /** Saves on the UI thread's behalf and tells the user the outcome. */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        boolean ok = saveBitmap(context, bmp) != null;
        Toast.makeText(context, ok ? "图片保存成功" : "图片保存失败", Toast.LENGTH_SHORT).show();
    }
}
