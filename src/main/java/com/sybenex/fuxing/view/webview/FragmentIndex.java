/*
 * Home tab that shows a web page in a MyWebview. initWebView is shared with FragmentMine. It
 * attaches a page client that uses the host activity's loading dialog, exposes WebJsBridge to page
 * scripts as "syJsb", then loads the address. When the fragment's view is destroyed, the web view
 * is destroyed and the reference dropped.
 */
package com.sybenex.fuxing.view.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.utils.MyWebVeiwClient;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.base.BaseFragment;
import com.sybenex.fuxing.widget.MyWebview;

/**
 * 首页：H5页面，通过syJsb与原生交互
 */
public class FragmentIndex extends BaseFragment {
    public MyWebview mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fuxing_fragment_index, container, false);
        mWebView = (MyWebview) rootView.findViewById(R.id.wv_index);
        // The host activity must be a BaseActivity, or this cast throws.
        initWebView((BaseActivity) getActivity(), mWebView, RevivalAPI.INDEX);
        return rootView;
    }

    /**
     * 设置页面客户端和js桥，然后加载地址（“我的”页面也用）
     */
    static void initWebView(BaseActivity activity, MyWebview webView, String url) {
        webView.setWebViewClient(new MyWebVeiwClient(activity, activity.mloadingDialog));
        // Added before loadUrl because a JavaScript interface only becomes visible to pages loaded
        // after it is added.
        webView.addJavascriptInterface(WebJsBridge.getInstance(activity), "syJsb");
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying here releases the web view with the fragment's view. onCreateView builds a
        // new one if the tab returns.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
