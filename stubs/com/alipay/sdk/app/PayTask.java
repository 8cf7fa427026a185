// Stand-in for the Alipay SDK's PayTask, written from its one caller (PayActivity.alipay). Billing
// stand-in: payV2 answers resultStatus "6001" (the caller reads it as cancelled, so nothing is paid)
// unless a test set another status with setResultStatus; that status holds until set again.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests: the status later payV2 calls answer; null restores "6001". */
    public static void setResultStatus(String status) {
        sResultStatus = status == null ? "6001" : status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", sResultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
