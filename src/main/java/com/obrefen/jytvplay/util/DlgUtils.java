/*
 * Shows a single shared loading dialog, closing any earlier one before a new one opens.
 */
package com.obrefen.jytvplay.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time.
 */
public class DlgUtils {
    private static ProgressDialog sDialog;

    public static void showLoadingDlg(Context context, String msg) {
        // Closing the old dialog first keeps at most one dialog on screen.
        dismissLoadingDlg();
        // With no context, or an activity that is finishing, no dialog is shown, and the old one
        // is still gone.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(msg);
        sDialog.setCancelable(true);
        sDialog.show();
    }

    public static void dismissLoadingDlg() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone
            }
            // Cleared even when dismiss failed, so the next call starts fresh.
            sDialog = null;
        }
    }
}
