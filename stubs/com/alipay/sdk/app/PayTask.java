// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): billing is not available here, every payment answers
// "user cancelled" (6001) and nothing is charged.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
