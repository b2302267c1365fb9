// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): there is no Alipay client here, so every
// order comes back unpaid, as a user cancel (resultStatus 6001) in the SDK's result format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={未安装支付宝，支付未完成};result={}";
    }
}
