/*
 * Sends tel: links to the dialer, shows the given loading dialog from page start to page finish,
 * and posts an EventBus MsgEvent.Event after every finished load. The dialog may be null, in which
 * case only the link handling and the event run.
 */
package com.sybenex.fuxing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.widget.LoadingProgressDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * H5页面的WebViewClient：加载时显示进度框，加载完发事件12让页面取标题；tel:链接打开拨号
 */
public class MyWebVeiwClient extends WebViewClient {
    private final Context mContext;
    private final LoadingProgressDialog mLoadingDialog;

    public MyWebVeiwClient(Context context, LoadingProgressDialog loadingDialog) {
        mContext = context;
        mLoadingDialog = loadingDialog;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the tel: URL itself. substring(4) drops
        // the prefix, so "tel:123" dials "123".
        if (url.startsWith("tel:")) {
            CommonUtil.dial(mContext, url.substring(4));
            return true;
        }
        // false lets the WebView load every other URL as usual.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mLoadingDialog != null) {
            mLoadingDialog.showDialog("加载中...");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        EventBus.getDefault().post(new MsgEvent.Event(12));
    }
}
