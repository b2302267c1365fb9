/*
 * Opens payment result pages in WebActivity: payConfirm picks the success or failure URL and
 * routes it through launchWebView, which ignores empty addresses.
 */
package com.sybenex.fuxing.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.view.webview.WebActivity;

/**
 * 支付结束后打开结果页
 */
public class PayUtils {
    /**
     * 在新的H5页面打开地址
     */
    public static void launchWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(UIUtils.getContext(), WebActivity.class);
        intent.putExtra("url", url);
        UIUtils.startActivity(intent);
    }

    /**
     * 客户端支付完成：带上H5给的参数打开成功页，由H5向服务端确认订单；没有成功页时打开失败页
     */
    public static void payConfirm(Context context, String encodeMyParams, String successUrl, String failUrl) {
        if (TextUtils.isEmpty(successUrl)) {
            launchWebView(failUrl);
            return;
        }
        if (!TextUtils.isEmpty(encodeMyParams)) {
            // Parameters are joined with & when the URL already has a query: /pay/ok?a=1 plus b=2
            // becomes /pay/ok?a=1&b=2, while /pay/ok becomes /pay/ok?b=2.
            successUrl += (successUrl.contains("?") ? "&" : "?") + encodeMyParams;
        }
        launchWebView(successUrl);
    }
}
