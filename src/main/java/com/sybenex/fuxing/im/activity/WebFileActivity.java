/*
 * Previews a file by loading the Intent's "url" extra into a WebView under the header "文件预览". When
 * a page finishes loading, event 12 is posted on EventBus, and onEvent then replaces the header
 * with the page title. Load errors, and a finished load of "about:blank", are replaced with local
 * asset pages.
 */
package com.sybenex.fuxing.im.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.utils.JJBUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件预览
 */
public class WebFileActivity extends BaseActivity {

    WebView wv_file;
    TextView tv_main_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves url null, and it is passed unchanged to loadUrl at the end.
        final String url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_web_file);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_main_title.setText("文件预览");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wv_file = (WebView) findViewById(R.id.wv_file);

        wv_file.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null lets the WebView fetch every resource itself.
                return null;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Only "about:blank" is swapped for the asset page. Every other finished URL posts
                // event 12, including the asset page once it loads, so its title can also reach
                // the header.
                if ("about:blank".equals(url)) {
                    // 拦截加载失败,无网络情况下数据加载为空
                    view.loadUrl("file:///android_asset/loadfailempty.html");
                } else {
                    EventBus.getDefault().post(new MsgEvent.Event(12));
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Handle the error
                super.onReceivedError(view, errorCode, description, failingUrl);
                // loadfail.html is shown when JJBUtils.check(mContext) returns false; otherwise
                // loadfailempty.html is shown.
                if (!JJBUtils.check(mContext)) {
                    view.loadUrl("file:///android_asset/loadfail.html");
                } else {
                    view.loadUrl("file:///android_asset/loadfailempty.html");
                }


            }
        });
        //获取WebView设置对象
        WebSettings webSettings = wv_file.getSettings();

        //隐藏缩放按钮
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置加载进来的页面自适应手机屏幕,所以需要设置以下两个方法
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

        //告诉系统是否保存账号密码(通常我们不会处理也没有必要用这个方法,而交由系统自己处理)
        webSettings.setSavePassword(true);
        //告诉系统是否保存我们输入的数据(有一点注意这不会保存密码,密码是WebSettings的setSavePassword方法来控制的)
        webSettings.setSaveFormData(true);
        //设置是否打开webView的JavaScript功能,默认不打开,因为很多网页都有用JavaScript  所以需要设置打开该功能
        webSettings.setJavaScriptEnabled(true);
        //设置开启地址定位
        webSettings.setGeolocationEnabled(true);
        //设置定位数据库路径
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);
        // Text zoom is fixed at 100 percent.
        webSettings.setTextZoom(100);

        // 安全页面不加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an https page never loads http subresources; older versions
            // keep the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 加载需要显示的网页
        ZSLog.i("==WebFileActivity,url-->" + url);
        wv_file.loadUrl(url);

    }

    @Override
    public void onEvent(MsgEvent.Event eventCase) {
        // The message is cast to Integer and must equal the 12 posted from onPageFinished, and it
        // is acted on only while isCurrActivity() returns true.
        if ((Integer) eventCase.message == 12 && isCurrActivity()) {
            String title = wv_file.getTitle();
            ZSLog.i("title ================" + title);
            // A title containing "/" is skipped, which leaves the previous header text in place.
            if (!title.contains("/"))
                tv_main_title.setText(title);
        }
    }
}
