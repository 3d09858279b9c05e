/*
 * doPay starts a worker thread that calls PayTask.payV2, which blocks until the payment flow ends.
 * The thread reads resultStatus from the returned map and posts it to the UI thread. There report
 * maps it onto exactly one AlipayResultCallBack method.
 */
package com.cyredex.jynews.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Runs an Alipay payment off the UI thread and reports its resultStatus on the UI thread:
 * 9000 paid, 8000/6004 still being processed, 6001 cancelled, any other an error.
 */
public class Alipay {
    private final Activity activity;
    private final String orderInfo;
    private final AlipayResultCallBack callBack;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    public Alipay(Activity activity, String orderInfo, AlipayResultCallBack callBack) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callBack = callBack;
    }

    public void doPay() {
        // payV2 blocks, so it must stay off the UI thread; each doPay call starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String status = result == null ? null : result.get("resultStatus");
                // The callback runs on the UI thread so that it can update views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        report(status);
                    }
                });
            }
        }).start();
    }

    private void report(String status) {
        if ("9000".equals(status)) {
            callBack.onSuccess();
        } else if ("8000".equals(status) || "6004".equals(status)) {
            callBack.onDealing();
        } else if ("6001".equals(status)) {
            callBack.onCancel();
        } else {
            // Every other status goes to onError: "4000" gives onError(4000), while a null or
            // non-numeric status makes parseInt throw, which gives -1.
            int code;
            try {
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                code = -1;
            }
            callBack.onError(code);
        }
    }
}
