/*
 * Fetches the version reply off the main thread with HttpUtils.get and parses it in onPostExecute
 * on the main thread. If the reply's versionCode is higher than the installed one, the user gets
 * an offer. The offer is either a notification whose tap opens the download URL, or a dialog whose
 * confirm button hands the URL to DownloadManager. Toasts saying the app is current, or that the
 * check failed, appear only when showResult is set.
 */
package com.cyredex.jynews.update;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Asks the server for the newest version ({"data":{"versionCode","updateMessage","url"}}) and,
 * when it is newer than this app's, offers it in a dialog or a notification (by type); the
 * download goes through the DownloadManager. showResult also tells when there is nothing new.
 */
class CheckUpdateTask extends AsyncTask<Void, Void, String> {
    private static final String CHANNEL = "update";
    private final Context context;
    private final int type;
    private final boolean showResult;

    /**
     * The notification path is taken only when type equals Constants.TYPE_NOTIFICATION; any other
     * value shows the dialog.
     */
    CheckUpdateTask(Context context, int type, boolean showResult) {
        this.context = context;
        this.type = type;
        this.showResult = showResult;
    }

    @Override
    protected String doInBackground(Void... params) {
        return HttpUtils.get(Constants.UPDATE_URL);
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // A null reply, malformed JSON, or a missing data object, versionCode or url each
            // throw and end in the catch; only the update message is optional, and it reads as ""
            // when absent.
            JSONObject data = new JSONObject(result).getJSONObject(Constants.APK_DATA);
            int versionCode = data.getInt(Constants.APK_VERSION_CODE);
            String message = data.optString(Constants.APK_UPDATE_CONTENT);
            String url = data.getString(Constants.APK_DOWNLOAD_URL);
            // An equal version counts as current, so only a strictly higher code is offered.
            if (versionCode > AppUtils.getVersionCode(context)) {
                if (type == Constants.TYPE_NOTIFICATION) {
                    showNotification(message, url);
                } else {
                    showDialog(message, url);
                }
            } else if (showResult) {
                Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(Constants.TAG, "bad version reply: " + result);
            if (showResult) Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void showDialog(String message, final String url) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(message)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(url);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    /**
     * The APK goes to the public Downloads folder as jynews.apk, and the system notice stays
     * visible during the download and after it completes.
     */
    private void download(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(AppUtils.getVersionName(context) + " → 新版本")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "jynews.apk");
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(context, "开始下载新版本", Toast.LENGTH_SHORT).show();
    }

    private void showNotification(String message, String url) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists leaves that channel in place, so
            // this can run on every check.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // A tap opens the URL with ACTION_VIEW, handing it to whatever app handles the link rather
        // than to DownloadManager.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A fixed id derived from the channel name means a later update notice replaces an earlier
        // one instead of stacking.
        nm.notify(CHANNEL.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle("发现新版本，点击下载")
                .setContentText(message)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
