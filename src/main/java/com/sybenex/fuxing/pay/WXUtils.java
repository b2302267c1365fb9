/*
 * Checks whether the WeChat app is present, and sends a payment request built from the prepay id,
 * sign, nonce and timestamp through the given IWXAPI.
 */
package com.sybenex.fuxing.pay;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sybenex.fuxing.api.bean.MsgEvent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付
 */
public class WXUtils {
    /**
     * 能否读到微信（读不到已安装应用列表时也返回false）
     */
    public static boolean isWeixinAvailable(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is the false case.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调起微信支付；结果由微信回调页面发事件17/18，调不起来时直接按失败发18
     */
    public static void sendWxPayReq(IWXAPI api, String prepayId, String sign, String nonceStr, String timeStamp) {
        PayReq req = new PayReq();
        req.prepayId = prepayId;
        // The same constant for every request; only the other four fields vary per order.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        if (!api.sendReq(req)) {
            EventBus.getDefault().post(new MsgEvent.Event(18));
        }
    }
}
