/*
 * A WebView that is configured on construction with JavaScript, storage, caching, geolocation and
 * fit-to-width layout, and that installs a chrome client. It adds a back action that can jump to a
 * URL set by the caller instead of following history. Every constructor runs init, which applies
 * the settings and installs MyWebChromeClient. customGoBack uses backUrl once: it loads that URL
 * if one is set, otherwise it steps back through history when allowed, and then it clears backUrl.
 * Long presses are consumed, and the default zoom is chosen from the screen density.
 */
package com.sybenex.fuxing.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sybenex.fuxing.utils.MyWebChromeClient;
import com.sybenex.fuxing.utils.NetUtil;

/**
 * 自定义描述：
 */
public class MyWebview extends WebView {

    private Context mContext;
    private MyWebChromeClient myWebChromeClient;
    private LoadingProgressDialog loadingProgressDialog;
    // 后退url
    private String backUrl = "";
    // 是否启用浏览器历史回退功能
    private boolean mHistoryEnabled = true;
    // 是否支持back功能
    private boolean mBackKeyEnabled = true;

    public MyWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyWebview(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        this.mContext = context;
        loadingProgressDialog = new LoadingProgressDialog(mContext);
        // setWebSetting reads mContext for the geolocation path and the network check, so it must
        // run after mContext is assigned.
        setWebSetting();
        myWebChromeClient = new MyWebChromeClient(mContext);
        setWebChromeClient(myWebChromeClient);
    }


    public void setBackKeyEnabled(boolean mBackKeyEnabled) {
        this.mBackKeyEnabled = mBackKeyEnabled;
    }

    public boolean isBackKeyEnabled() {
        return mBackKeyEnabled;
    }

    public void setHistoryEnabled(boolean mHistoryEnabled) {
        this.mHistoryEnabled = mHistoryEnabled;
    }

    public boolean isHistoryEnabled() {
        return mHistoryEnabled;
    }

    /**
     * A one-shot override for the next customGoBack; a null or empty value means history is used
     * instead.
     */
    public void setBackUrl(String url) {
        backUrl = url;
    }

    public String getBackUrl() {
        return backUrl;
    }

    /**
     * 根据实际情况处理后退
     */
    public void customGoBack() {
        // If backUrl is set, that page loads even when history exists. If it is empty, goBack runs
        // only when there is history and history is enabled. backUrl is reset to empty afterwards
        // either way, so the override applies once.
        if (TextUtils.isEmpty(backUrl)) {
            if (super.canGoBack() && isHistoryEnabled()) {
                super.goBack();
            }
        } else {
            loadUrl(backUrl);
        }
        backUrl = "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSetting() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");//设置编码
        webSetting.setSaveFormData(true);// 保存表单数据
        webSetting.setGeolocationEnabled(true);// 启用地理定位
        // The geolocation database path is the parent directory of the app's database file named
        // geolocation.
        webSetting.setGeolocationDatabasePath(mContext.getDatabasePath("geolocation").getParent());// 设置定位的数据库路径
        webSetting.setTextZoom(100);//设置字体大小
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);// 根据cache-control决定是否从网络上取数据。
        // The cache mode is decided once, at construction: online uses LOAD_DEFAULT and offline
        // uses LOAD_CACHE_ONLY. A later change in connectivity does not update it.
        if (NetUtil.isNetworkAvailable(mContext)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            //没网，则从本地获取，即离线加载
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        }
        // Wide viewport and overview mode together scale the page to fit the view's width.
        webSetting.setUseWideViewPort(true); // 调整到适合webview的大小
        webSetting.setLoadWithOverviewMode(true); // 调整到适合webview的大小
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 单列布局
        webSetting.supportMultipleWindows();
        webSetting.setAllowFileAccess(true); // 设置可以访问文件
        webSetting.setNeedInitialFocus(true); // 当webview调用requestFocus时为webview设置节点
        webSetting.setSupportZoom(false);//不能缩放
        webSetting.setBuiltInZoomControls(false);//不支持缩放
        webSetting.setDisplayZoomControls(false);//不显示webview缩放按钮
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSetting.setLoadsImagesAutomatically(true); // 支持自动加载图片
        // Consuming long clicks suppresses the WebView's default long-press handling, such as text
        // selection.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int mDensity = metrics.densityDpi;
        Log.d("maomao", "densityDpi = " + mDensity);
        // The densities 240, 320 and 213 map to FAR, 120 maps to CLOSE, and 160 and any other
        // value map to MEDIUM. The listed values are the DisplayMetrics high, extra-high, TV, low
        // and medium density constants.
        if (mDensity == 240) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == 320) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 213) {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:        //当手指按下的时候
                // 根据当前x, y更新坐标
                onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
                break;
            case MotionEvent.ACTION_MOVE:        //当手指移动的时候
                break;
            case MotionEvent.ACTION_UP:          //当手指离开的时候
                break;
        }
        // Every event still reaches WebView; the switch only adds the call made on press.
        return super.onTouchEvent(event);
    }


}
