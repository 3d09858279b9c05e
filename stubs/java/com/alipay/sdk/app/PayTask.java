// Stand-in for the Alipay SDK (not served here): only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** The payment service can't be reached here, so every payment ends unpaid. */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers resultStatus "6001" (not paid) with a memo saying why. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "The Alipay payment service is not available here; nothing was paid.");
        return result;
    }
}
