// Stand-in for the Alipay SDK (billing): every payment answers unpaid; only a test's own setResultStatus call makes it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static String resultStatus = "0";

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public boolean checkAccountIfExist() {
        return true;
    }

    public String pay(String orderInfo) {
        Log.i("PayTask", "pay " + orderInfo);
        // Returns at once, without the payment the SDK runs before answering.
        return "resultStatus={" + resultStatus + "};memo={" + ("0".equals(resultStatus) ? "未支付" : "") + "};result={}";
    }
}
