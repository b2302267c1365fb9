/*
 * Runs an H5 page in a WebView and serves as its native side: actions arrive in onEvent as integer
 * codes, and method calls from the page arrive as JSON under code 100, which goes on to dispatch.
 * Image upload takes several steps that share state. onActivityResult fills imagePathList, then
 * getOssInfo is called, code 14 starts the upload and sets ossService, and code 15 returns the
 * URLs to the page's setImageByUrl. Payments store their success and failure URLs when they start
 * and read them back when a later result event arrives. Most handlers check isCurrActivity because
 * more than one instance can receive the same event.
 */
package com.sybenex.fuxing.view.webview;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.im.activity.WebFileActivity;
import com.sybenex.fuxing.manager.JsonManager;
import com.sybenex.fuxing.oss.OSSUtils;
import com.sybenex.fuxing.oss.OssBean;
import com.sybenex.fuxing.oss.OssService;
import com.sybenex.fuxing.pay.PayUtils;
import com.sybenex.fuxing.pay.WXUtils;
import com.sybenex.fuxing.pay.bean.PayResult;
import com.sybenex.fuxing.pay.bean.WxPayBean;
import com.sybenex.fuxing.utils.BitmapUtils;
import com.sybenex.fuxing.utils.CameraUtil;
import com.sybenex.fuxing.utils.DialogUtils;
import com.sybenex.fuxing.utils.MyWebVeiwClient;
import com.sybenex.fuxing.utils.NetUtil;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.login.LogOutUtils;
import com.sybenex.fuxing.widget.MyWebview;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView     ivBack;
    @BindView(R.id.tv_main_title)
    TextView      tvFuxingTitle;
    @BindView(R.id.iv_search)
    ImageView     ivSearch;
    @BindView(R.id.iv_add)
    ImageView     ivAdd;
    @BindView(R.id.webview)
    public MyWebview mWebView;
    @BindView(R.id.sdv_right)
    SimpleDraweeView sdvRight;
    @BindView(R.id.tv_push)
    TextView tvPush;
    /**
     * Start URL taken from the "url" intent extra. A null value sends the user to MainActivity.
     */
    private String  web_url;
    /**
     * Read from the "IsInfoConfirm" extra. When true, webviewBack also opens MainActivity before
     * it finishes.
     */
    private boolean isInfoConfirm;
    /**
     * Share fields below are filled by event 28 and read later by shareBoardlistener when the user
     * picks a platform.
     */
    private String mShareUrl;
    private Intent intent;
    /**
     * Output Uri chosen by startPhotoZoom. The FileProvider Uri on API 24 and up, a file Uri
     * below.
     */
    private Uri    mOutputUri;
    /**
     * File Uri where toZoom asks the cropper to write on API 24 and up. The crop result handler
     * reads it back when the result intent has no "data" bitmap.
     */
    private Uri cropUri;
    /**
     * 微信分享标题
     */
    private String      mShareTitle;
    /**
     * 微信分享内容
     */
    private String      mShareText;
    /**
     * 微信分享icon
     */
    private String      mLogoUrl;
    /**
     * 微信分享icon
     */
    private UMImage     mLogo;
    /**
     * Created and registered in onCreate, then used by event 16 to check that WeChat is present
     * and to send the pay request.
     */
    private IWXAPI      wxApi;
    /**
     * 图片集合
     */
    private ArrayList<String> imagePathList = new ArrayList<>();
    /**
     * Non-null only while an upload started by event 14 is running. Event 15 uses it as the marker
     * of which instance owns the returned URLs.
     */
    private OssService ossService;
    private String     imagesJsStr;
    /**
     * Aspect ratio copied from mJsBridge before a crop. Only startPhotoZoom passes these values to
     * the cropper.
     */
    private int mAspectX;
    private int mAspectY;
    private String absoluteImagePath;
    private String cutImagePath;
    private String fileName;
    /**
     * The payment URLs below are stored when a payment starts and cleared once its result has been
     * handled, so a later result event cannot reuse them.
     */
    private String aliPayfailUrl;
    private String aliPaySuccessUrl;
    private String wxPaySuccessUrl;
    private String wxPayfailUrl;
    /**
     * Name of the page's JS function that the right nav item calls. It is read at click time, so a
     * later setNavRightItem changes what existing listeners call.
     */
    public  String JsMethod;
    /**
     * Read by webviewBack: 0 stores web_reload as false, 1 as true, and any other value leaves it
     * alone.
     */
    private int    isReload;
    /**
     * Opaque order parameters from the page, handed to PayUtils.payConfirm after an Alipay result.
     */
    private String encodeMyParams;
    /**
     * Read by webviewBack: -1 opens MainActivity, a value above 1 pops that many activities, and 0
     * or 1 does neither.
     */
    private int times;
    /**
     * Bridge object exposed to the page as "syJsb". Its mAspectX and mAspectY decide whether a
     * picked image gets cropped.
     */
    private WebJsBridge mJsBridge;
    private Bitmap photoBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_webview);
        ButterKnife.bind(this);
        // The WeChat API handle has to be registered before event 16 can check for the app or send
        // a pay request.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Resets the shared "web_reload" flag each time this screen is created. closePage or
        // webviewBack can later set it to true.
        SPUtils.saveBoolean(mContext, "web_reload", false);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the bridge's getInstance with this activity on every resume. onDestroy pairs it
        // with release(this).
        WebJsBridge.getInstance(this);
        ZSLog.i("web reload===" + SPUtils.getBoolean(mContext, "web_reload", false));
    }

    private void initView() {
        intent = getIntent();
        web_url = intent.getStringExtra("url");
        ZSLog.i("weburl ======" + web_url);
        isInfoConfirm = intent.getBooleanExtra("IsInfoConfirm", false);
        ZSLog.i("isInfoConfirm===" + isInfoConfirm);
        // The WebView client gets the base activity's loading dialog, so page loads can show and
        // hide it.
        MyWebVeiwClient myWebVeiwClient = new MyWebVeiwClient(mContext, mloadingDialog);
        mWebView.setWebViewClient(myWebVeiwClient);
        if (web_url != null) {
            mWebView.loadUrl(web_url);
            // The app index URL, with or without a trailing "index", is loaded here but also opens
            // MainActivity on top.
            if (web_url.equals(RevivalAPI.INDEX) || web_url.equals(RevivalAPI.INDEX + "index")) {
                startToActivity(MainActivity.class);
            }
        } else {
            startToActivity(MainActivity.class);
        }
        // The null check makes sure "syJsb" is added only once. It is still registered when
        // web_url was null.
        if (mJsBridge == null) {
            mJsBridge = WebJsBridge.getInstance(mContext);
            mWebView.addJavascriptInterface(mJsBridge, "syJsb");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy, and the bridge is then released for this
        // activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
        WebJsBridge.release(this);
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the custom WebView reports no back URL the screen closes. Otherwise its own back
        // navigation runs instead of the activity stack.
        if (TextUtils.isEmpty(mWebView.getBackUrl())) {
            finish();
        } else {
            mWebView.customGoBack();
        }
    }

    private void webviewBack() {
        // Goes back in WebView history only when there is history and the network is up. Otherwise
        // it applies isReload and times, then finishes.
        if (mWebView.canGoBack() && NetUtil.isNetworkAvailable(mContext)) {
            mWebView.goBack();
        } else {
            if (isInfoConfirm) {
                startToActivity(MainActivity.class);
            }
            if (isReload == 0) {
                SPUtils.saveBoolean(mContext, "web_reload", false);
            } else if (isReload == 1) {
                SPUtils.saveBoolean(mContext, "web_reload", true);
            }
            if (times == -1) {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
            } else if (times > 1) {
                FuxingApplication.popActivity(times);
            }
            finish();
        }
    }

    /**
     * Share callback that only reacts to success, logging and showing a toast. Start, error and
     * cancel are ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ZSLog.i(TAG + "==onResult-->" + "分享成功2");
            ZSToast.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
        }
    };
    /**
     * Runs when a platform is tapped on the share board. It builds the web card from the fields
     * event 28 stored, so event 28 must have set mLogo first.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMWeb web = new UMWeb(mShareUrl);
            web.setTitle(mShareTitle);//标题
            web.setThumb(mLogo);  //缩略图
            web.setDescription(mShareText);//描述
            new ShareAction(WebActivity.this).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withMedia(web)
                    .share();
        }
    };

    @Override
    public void onEvent(MsgEvent.Event event) {
        // event.message must hold a boxed Integer. Any other type makes this cast throw before any
        // case runs.
        int action = (int) event.message;
        switch (action) {
            // Code 0 logs out of IM and clears local login data without asking, but only on the
            // foreground instance.
            case 0:
                if (isCurrActivity()) {
                    CTIMClient.getInstance().logout(new CTIMCallBack() {
                        @Override
                        public void onSuccess(String msg) {
                            // IM退出成功
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {
                            // IM退出失败
                        }
                    });
                    ZSLog.i("==5555");
                    LogOutUtils.clearLoginInfo(this);
                }
                break;
            // Code 1 asks the user first. Only the confirm button calls logoutFuxing, and the
            // dialog is posted to the UI thread because the event may arrive off it.
            case 1:
                if (isCurrActivity()) {
                    ZSLog.i(TAG + "==2222");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDialog(WebActivity.this, "退出登录", "确定要退出登录吗？",
                                    "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogOutUtils.logoutFuxing(WebActivity.this);
                                        }
                                    }, "取消", null);
                        }
                    });
                }

                break;
            //从h5获取标题设置
            case 12:
                // Titles containing "/" are skipped, so a URL-like title is never shown in the
                // bar.
                if (isCurrActivity()) {
                    String title = mWebView.getTitle();
                    ZSLog.i("title ================" + title);
                    if (!title.contains("/")) {
                        tvFuxingTitle.setText(title);
                    }
                }
                break;
            //获取ossBean,异步上传图片
            case 14:
                //只有选了图片的页面上传
                if (imagePathList.isEmpty()) {
                    // An empty list means this instance picked no images, so it leaves the OSS
                    // info to the instance that did.
                    break;
                }
                // Builds the OSS client from the credentials in the event and starts the upload to
                // the bean's CDN endpoint.
                OssBean ossBean = (OssBean) event.p1;
                ZSLog.i("==ossBean-->" + JsonManager.toJson(ossBean));
                ossService = new OSSUtils(mContext).initOSS(ossBean);
                ossService.asyncPutImage(imagePathList, ossBean.getData().getCdn_end_point());
                // A new list takes the field's place instead of a clear, so the list passed to
                // asyncPutImage is left untouched.
                imagePathList = new ArrayList<>();
                break;
            //异步上传图片回调，获得图片url集合
            case 15:
                //只有正在上传的页面接收
                if (ossService == null) {
                    // Only the instance that started the upload has a non-null ossService. Setting
                    // it back to null makes the next code 15 event ignored here.
                    break;
                }
                ossService = null;
                ArrayList<String> backImageUrl = (ArrayList<String>) event.p1;
                // For example, URLs [a.jpg, b.jpg] become {"images":["a.jpg","b.jpg"]} and are
                // passed as javascript:setImageByUrl('{"images":[...]}').
                Map<String, ArrayList<String>> imagesJsMap = new HashMap<>();
                imagesJsMap.put("images", backImageUrl);
                /**
                 * JSONObject集合，拼接成js需要的Json字符串
                 * "{\"images\":[" + imagesJsonObjectStr + "]}"
                 */
                imagesJsStr = new JSONObject(imagesJsMap).toString();
                /**
                 * 回调给H5图片
                 */
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadUrl with a javascript: URL must run on the main thread, hence the
                        // runInMainThread wrapper.
                        mWebView.loadUrl("javascript:setImageByUrl('" + imagesJsStr + "')");
                    }
                });

                break;
            //微信支付
            case 16:
                // Returning here has the same effect as break, since nothing follows the switch.
                if (!isCurrActivity()) {
                    return;
                }
                // Checks in order that WeChat is installed and supports the API, then that the app
                // list can be read. Each failure shows its own toast and stops.
                if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                    ZSToast.showToast("您没有安装微信app，无法使用微信支付！");
                    return;
                }else if(!WXUtils.isWeixinAvailable(this)){
                    ZSToast.showToast("需读取已安装应用列表才能调起微信支付，您可在设置-权限管理中打开权限！");
                    return;
                }
                // event.p1 holds the order JSON. Its orderStr part supplies the four signed fields
                // for the WeChat request, and the URLs are kept for codes 17 and 18.
                String orderInfo = (String) event.p1;
                WxPayBean wxPayBean = new Gson().fromJson(orderInfo, WxPayBean.class);
                String sign = wxPayBean.getOrderStr().getSign();
                String nonceStr = wxPayBean.getOrderStr().getNoncestr();
                String timeStamp = wxPayBean.getOrderStr().getTimestamp();
                String prePayId = wxPayBean.getOrderStr().getPrepayid();
                wxPaySuccessUrl = wxPayBean.getSuccessUrl();
                wxPayfailUrl = wxPayBean.getFailureUrl();
                encodeMyParams = wxPayBean.getEncodeMyParams();
                WXUtils.sendWxPayReq(wxApi, prePayId, sign, nonceStr, timeStamp);

                break;
            //微信支付回调成功
            case 17:
                // Success result of a WeChat payment: opens the stored success page, then clears
                // both stored URLs.
                isCurrActivity();
                getForegroundActivity().toString();
                PayUtils.launchWebView(wxPaySuccessUrl);
                wxPaySuccessUrl = wxPayfailUrl = null;
                break;
            //微信支付回调失败
            case 18:
                // On failure the failure page opens and both URLs are cleared, so a repeated
                // result does nothing useful.
                PayUtils.launchWebView(wxPayfailUrl);
                wxPaySuccessUrl = wxPayfailUrl = null;
                break;
            //支付宝支付
            case 19:
                // Only the foreground instance starts an Alipay payment.
                if (!isCurrActivity()) {
                    return;
                }
                String jsonParams = (String) event.p1;
                // 字符串轉jsonobject
                try {
                    // orderStr is required: a missing key throws JSONException and the call is
                    // logged and dropped. The URLs use optString, so a missing one becomes ""
                    // rather than null.
                    JSONObject jsonObject = new JSONObject(jsonParams);
                    String orderInfo1           = jsonObject.getString("orderStr");
                    aliPayfailUrl = jsonObject.optString("failureUrl");
                    aliPaySuccessUrl = jsonObject.optString("successUrl");
                    encodeMyParams = jsonObject.optString("encodeMyParams");
                    alipayPay(orderInfo1);
                } catch (JSONException e) {
                    ZSLog.e("Invalid webview alipay: " + jsonParams);
                    return;
                }
                break;
            //返回支付宝结果
            case 20:
                //只有发起支付的页面处理结果
                if (aliPaySuccessUrl == null) {
                    // Only the instance that started an Alipay payment has a non-null success URL.
                    // A "" from optString still counts as pending.
                    break;
                }
                // event.p1 is the raw result string that alipayPay posted as code 20.
                PayResult payResult         = new PayResult((String) event.p1);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String    resultInfo        = payResult.getResult();// 同步返回需要验证的信息
                // "9000" and "8000" (the latter with a "confirming" toast) both go to payConfirm
                // for the server to verify. Any other status, such as "6001", shows a failure
                // toast and opens the failure page.
                String resultStatus      = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    PayUtils.payConfirm(mContext, encodeMyParams, aliPaySuccessUrl, aliPayfailUrl);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // 判断resultStatus 为“8000”则代表支付结果确认中
                    ZSToast.showToast("支付结果确认中");
                    PayUtils.payConfirm(mContext, encodeMyParams, aliPaySuccessUrl, aliPayfailUrl);
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    ZSToast.showToast("支付失败");
                    PayUtils.launchWebView(aliPayfailUrl);
                }
                // Clearing the success URL marks the payment as handled, so a second code 20 event
                // is ignored.
                aliPaySuccessUrl = null;
                break;
            //H5调用原生方法
            case 100:
                // Page-to-native calls are handled only by the foreground instance.
                if (!isCurrActivity()) {
                    return;
                }
                // The payload must be JSON with a "method" key. "params" is a JSON string and
                // "callback" is optional, and both default to "" when absent.
                String jsonParams1 = (String) event.p1;
                ZSLog.i("==jsonParams 3--> " + jsonParams1);
                try {
                    JSONObject jsonObject = new JSONObject(jsonParams1);
                    String     method     = jsonObject.getString("method");
                    String params     = jsonObject.optString("params");
                    String callbackId = jsonObject.optString("callback");
                    ZSLog.i("Webview call: " + jsonObject.toString(2));
                    dispatch(method, params, callbackId);
                } catch (JSONException e) {
                    ZSLog.e("Invalid webview call: " + jsonParams1);
                    return;
                }
                break;
            //分享
            case 28:
                // Share data comes as JSON with logo, text, title and url. If it fails to parse,
                // the earlier share values stay in place.
                if (!isCurrActivity()) {
                    return;
                }

                // The parsed values stay in the fields until the user picks a platform on the
                // board opened below.
                String jsonParamsShare = (String) event.p1;
                try {
                    JSONObject jsonObject = new JSONObject(jsonParamsShare);
                    mLogoUrl = jsonObject.optString("logo");
                    mShareText = jsonObject.optString("text");
                    mShareTitle = jsonObject.optString("title");
                    mShareUrl = jsonObject.optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The thumbnail is built from the logo URL before the board opens, so the listener
                // always has an image object.
                mLogo = new UMImage(this, mLogoUrl);

                // The share board is limited to four platforms and opened on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ShareAction(WebActivity.this)
                                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                                .setShareboardclickCallback(shareBoardlistener)
                                .open();
                    }
                });
                break;
            //文件预览
            case 29:
                // A JSON that fails to parse becomes an empty FileBean, so the checks below run on
                // its default url.
                WebJsBridge.FileBean fileBean = JsonManager.fromJson((String) event.p1, WebJsBridge.FileBean.class);
                // The checks below use lastIndexOf, so the extension may appear anywhere in the
                // URL, and the first matching branch wins.
                if (fileBean == null) {
                    fileBean = new WebJsBridge.FileBean();
                }
                //本地预览跳转地址
                Intent intent = new Intent(mContext, WebFileActivity.class);
                //TXT以外的格式通过在线文档预览服务打开
                if (fileBean.url.lastIndexOf(".doc") != -1) {
                    // Office and PDF files open through an online viewer page that gets the file
                    // URL appended. Only ".txt" loads the URL directly.
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".docx") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".ppt") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".pptx") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".rtf") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".txt") != -1) {
                    intent.putExtra("url", fileBean.url);
                } else if (fileBean.url.lastIndexOf(".xls") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".xlsx") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else if (fileBean.url.lastIndexOf(".pdf") != -1) {
                    intent.putExtra("url", "https://view.officeapps.live.com/op/view.aspx?src=" + fileBean.url);
                } else {
                    // Any other extension shows a toast and breaks before WebFileActivity is
                    // started.
                    ZSToast.showToast("无法预览该格式");
                    break;
                }
                ZSLog.i("==previewFile,mFileBean.url-->" + fileBean.url);
                startActivity(intent);
                break;
        }
    }

    /**
     * 支付宝支付
     */
    public void alipayPay(final String payInfo) {
        // PayTask.pay blocks until the user finishes in the Alipay UI, so it runs on a new thread.
        // Its result returns to onEvent as code 20.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask   alipay = new PayTask(WebActivity.this);
                String result = alipay.pay(payInfo, true);
                // Posting the raw result string as code 20 hands it to the instance that still
                // holds aliPaySuccessUrl.
                EventBus.getDefault().post(new MsgEvent.Event(20, result));
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 分发H5调用的原生方法.
     */
    public void dispatch(String method, String params, String callbackId) {
        // Handles methods called by the page. Unknown method names fall through silently, and
        // callbackId is passed in but not read by any case here.
        switch (method) {

            //跳转到指定的web页面
            case "launchWebview":
                // "launchWebview" opens a new WebActivity for params.url. A missing url throws
                // JSONException and nothing opens.
                try {
                    JSONObject jsonParams = new JSONObject(params);
                    final String url = jsonParams.getString("url");
                    Intent openUrl = new Intent(mContext, WebActivity.class);
                    openUrl.putExtra("url", url);
                    UIUtils.startActivity(openUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //关闭Activity
            case "closePage":
                // The reload call runs before params are parsed, so it happens even when the JSON
                // is invalid.
                FuxingApplication.getInstance();
                FuxingApplication.reloadWebViewByActivity(this);
                try {
                    JSONObject jsonParams = new JSONObject(params);
                    // Missing keys read as 0, so {} finishes the screen with web_reload false.
                    // With {"isReload":1,"times":3} it stores true, finishes, and pops three
                    // activities.
                    int reload = jsonParams.optInt("isReload");
                    int popTimes = jsonParams.optInt("times");
                    if (reload == 0) {
                        SPUtils.saveBoolean(mContext, "web_reload", false);
                        finish();
                    } else if (reload == 1) {
                        SPUtils.saveBoolean(mContext, "web_reload", true);
                        finish();
                    }
                    // -1 opens MainActivity after finishing. Values of 1 or less (other than -1)
                    // pop nothing.
                    if (popTimes == -1) {
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                    } else if (popTimes > 1) {
                        FuxingApplication.popActivity(popTimes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //设置Activity标题
            case "setNavTitle":
                try {
                    JSONObject jsonParams = new JSONObject(params);
                    // "title" is required. The TextView is updated on the main thread because
                    // dispatch may run off it.
                    final String title = jsonParams.getString("title");
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            tvFuxingTitle.setText(title);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            //设置右边的导航栏信息
            case "setNavRightItem":
                // An empty imageUrl hides the icon, and an empty title hides the text item. Each
                // is shown only when its value is present.
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String color = jsonObject.optString("color");
                    // When the method is empty no listener is set, and a listener set by an
                    // earlier call stays attached.
                    JsMethod = jsonObject.optString("method");
                    final String title = jsonObject.optString("title");
                    final String imageUrl = jsonObject.optString("imageUrl");
                    UIUtils.runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(imageUrl)) {
                                sdvRight.setVisibility(View.VISIBLE);
                                sdvRight.setImageURI(Uri.parse(imageUrl));
                                if (!TextUtils.isEmpty(JsMethod)) {
                                    sdvRight.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mWebView.loadUrl("javascript:" + JsMethod + "()");
                                        }
                                    });

                                }

                            } else {
                                sdvRight.setVisibility(View.INVISIBLE);
                            }
                            if (!TextUtils.isEmpty(title)) {
                                tvPush.setVisibility(View.VISIBLE);
                                tvPush.setText(title);
                                if (!TextUtils.isEmpty(color)) {
                                    // The color comes without "#". For example, "ff0000" is parsed
                                    // as "#ff0000".
                                    tvPush.setTextColor(Color.parseColor("#"+color));
                                }
                                if (!TextUtils.isEmpty(JsMethod)) {
                                    tvPush.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mWebView.loadUrl("javascript:" + JsMethod + "()");
                                        }
                                    });
                                }
                            } else {
                                tvPush.setVisibility(View.INVISIBLE);
                            }
                        }
                    });

                } catch (JSONException e) {
                    ZSLog.e("Invalid webview call: " + params);
                    return;
                }
                break;
            // "setNavLeftItem" only triggers the application's reload for this activity and reads
            // no params.
            case "setNavLeftItem":
                FuxingApplication.getInstance();
                FuxingApplication.reloadWebViewByActivity(this);
                break;
        }
    }

    /**
     * Request codes: 1 camera, 2 gallery, 3 crop result, 4 multi-select, 5 pick then crop.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are passed to the share SDK first, so share callbacks still fire even when
        // the result is a cancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // A cancelled result stops here for every request code, so nothing is uploaded or cropped.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        //拍照
        if (requestCode == 1) {
            // maxMemory is in bytes, cast to int. Below 1300000 the photo is not decoded and a
            // toast is shown.
            if ((int) Runtime.getRuntime().maxMemory() < 1300000) {
                ZSToast.showToast("亲，内存不足");
                return;
            }
            //在app里缓存照片路径
            Bitmap   scaleBitmap          = BitmapUtils.decodeSampledBitmapFromFiel(new File(Environment.getExternalStorageDirectory() + "/temp.jpg").getAbsolutePath());

            //获取相机拍到的图片路径
            absoluteImagePath = getImageAbsolutePath(scaleBitmap, 95);
            // Positive aspect values from the bridge send the saved image through toZoom.
            // Otherwise it becomes the only upload path and OSS info is requested, arriving later
            // as code 14.
            if (isResizeNeeded()) {
                mAspectX = mJsBridge.mAspectX;
                mAspectY = mJsBridge.mAspectY;
                toZoom(absoluteImagePath);
            } else {
                imagePathList.clear();
                imagePathList.add(absoluteImagePath);
                //先拿到oss信息再上传图片
                new OSSUtils(mContext).getOssInfo();
            }
        }

        // The camera branch runs before this check because a camera result may carry no intent
        // data. The other branches need it.
        if (data == null) {
            return;
        }
        //相册选取图片
        if (requestCode == 2) {
            if ((int) Runtime.getRuntime().maxMemory() < 1300000) {
                ZSToast.showToast("亲，内存不足");
                return;
            }
            //获取包含地址的Uri
            Uri uri = data.getData();

            //通过传入绝对路径，把图片进行质量压缩，返回绝对路径
            Bitmap   scaleBitmap          = BitmapUtils.decodeSampledBitmapFromFiel(getAbsoluteImagePathByUri(uri));
            //获取相册图片路径
            absoluteImagePath = getImageAbsolutePath(scaleBitmap, 95);
            // Gallery images go through the same crop-or-upload choice as camera photos, after
            // being decoded from their resolved file path.
            if (isResizeNeeded()) {
                mAspectX = mJsBridge.mAspectX;
                mAspectY = mJsBridge.mAspectY;
                toZoom(absoluteImagePath);
            } else {
                imagePathList.clear();
                imagePathList.add(absoluteImagePath);
                //先拿到oss信息再上传图片
                new OSSUtils(mContext).getOssInfo();
            }
        }
        //裁剪结果
        if (requestCode == 3) {
            // The crop result uses the bitmap in the "data" extra, returned when the crop intent
            // sets return-data, and falls back to decoding cropUri.
            if (data == null) return;
            photoBitmap = data.getParcelableExtra("data");
            try {
                // A JPEG copy at quality 80 is also written to a fixed upload_core.png file. The
                // path that gets uploaded is the timestamped one saved below.
                File file       = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/com.sybenex.fuxing", "upload_core.png");
                File fileParent = file.getParentFile();
                if (!fileParent.exists()) {
                    fileParent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (photoBitmap == null && cropUri != null) {
                    photoBitmap = BitmapFactory.decodeFile(cropUri.getPath());
                }
                // With neither a returned bitmap nor a readable cropUri file, the crop is reported
                // as failed and nothing is uploaded.
                if (photoBitmap == null) {
                    ZSToast.showToast("图片裁剪失败");
                    return;
                }
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                //这个数字范围 0-100
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //获取裁剪后图片路径
            absoluteImagePath = getImageAbsolutePath(photoBitmap, 85);
            // The cropped image replaces any earlier selection as the only path to upload.
            imagePathList.clear();
            imagePathList.add(absoluteImagePath);
            //先拿到oss信息再上传图片
            new OSSUtils(mContext).getOssInfo();
        }
        // 处理返回的资源方法 不需要裁剪的 从根目录获取的是原图，需要裁剪的根目录只有第一张
        if (requestCode == 5) {
            // Request 5 starts a square 150x150 crop of the picked image. Its result comes back as
            // request 3.
            if (data == null) return;
            Uri  uri              = data.getData();
            Intent intent  = new Intent("com.android.camera.action.CROP");
            String   pathName    = BitmapUtils.contentToPath(this, uri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(mContext, "com.sybenex.fuxing.fileprovider", new File(pathName));
                intent.setDataAndType(uri, "image/*");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uri = Uri.fromFile(new File(pathName));
                intent.setDataAndType(uri, "image/*");
            } else {
                intent.setDataAndType(uri, "image/*");
            }
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("return-data", true);//返回裁剪后的数据
            //对能处理裁剪的应用临时授权该Uri的读写
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(intent, 3);

        }
        //多选图片
        if (requestCode == 4) {
            // Multi-select replaces the list with the picker's "selectedImages" paths. OSS info is
            // requested only when the intent carries data.
            imagePathList.clear();
            if (data != null) {
                imagePathList = data.getExtras().getStringArrayList("selectedImages");
                new OSSUtils(mContext).getOssInfo();
            }
        }


    }

    /**
     * The crop source is always CameraUtil.imageUri with a 1:1 ratio. path is used only on API 24
     * and up, to name the output file.
     */
    private void toZoom(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // On API 24 and up the cropper writes to cropUri through EXTRA_OUTPUT, which the
            // request 3 handler reads if no bitmap is returned.
            cropUri = Uri.fromFile(new File(path));
            grantUriPermission("com.sybenex.fuxing", cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.sybenex.fuxing", CameraUtil.imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The read-grant flag set above lets the cropper open CameraUtil.imageUri.
            intent.setDataAndType(CameraUtil.imageUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            //将剪切的图片保存到目标Uri中
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            startActivityForResult(intent, 3);
        } else {
            // Below API 24 the cropped image comes back as a 150x150 bitmap in the result's "data"
            // extra.
            Intent intent = new Intent("com.android.camera.action.CROP");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setDataAndType(CameraUtil.imageUri, "image/*");
            } else {
                intent.setDataAndType(CameraUtil.imageUri, "image/*");
            }
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);
            intent.putExtra("return-data", true);//返回裁剪后的数据
            startActivityForResult(intent, 3);
        }
    }

    /**
     * 判断图片是否需要裁剪
     *
     * @return
     */
    private boolean isResizeNeeded() {
        // Cropping is needed only when both aspect values are positive. For example, 4 and 3 give
        // true, while 0 in either gives false.
        if (mJsBridge.mAspectX <= 0 || mJsBridge.mAspectY <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uri转绝对路径,并且处理中文路径
     */
    protected String getAbsoluteImagePathByUri(Uri oldUri) {
        // Queries the media DATA column for the path. When the resolver returns no cursor, the
        // path is taken from the Uri string itself.
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(oldUri,
                filePathColumn, null, null, null);
        // If the cursor has no first row, filePath stays null and is passed to the decoder as-is.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();
            }
        } else {
            filePath = oldUri.toString().substring(7);
        }
        // URL-decoding turns escapes in the path back into characters. For example, "%20" becomes
        // a space.
        try {
            //解决中文路径问题
            filePath = URLDecoder.decode(filePath, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 截取图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Crops with the bridge's aspect ratio and writes to /images/outputImage.jpg on external
        // storage. The result arrives as request 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪参数
        intent.putExtra("crop", "true");
        //设置长宽比
        intent.putExtra("aspectX", mAspectX);
        intent.putExtra("aspectY", mAspectY);
        //不返回数据
        intent.putExtra("return-data", false);
        //设置输出到某个具体的文件
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/outputImage.jpg";
        File   file = new File(path);
        // A FileProvider Uri is used on API 24 and up, and a file Uri below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mOutputUri = FileProvider.getUriForFile(mContext, "com.sybenex.fuxing", file);
        } else {
            mOutputUri = Uri.fromFile(file);
        }
        //将剪切的图片保存到某个指定文件夹
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputUri);
        startActivityForResult(intent, 3);
    }

    /**
     * 把bitmap保存到sd卡中
     *
     * @param bitmap   要保存的bitmap
     * @param path     保存的路径
     * @param fileName 保存的名字
     * @param size     图片的压缩质量，范围是 0-100
     * @throws IOException
     */
    public void saveToSD(Bitmap bitmap, String path, String fileName, int size) throws IOException {
        // A null bitmap is ignored. When storage is not mounted nothing is written and no error is
        // raised.
        if (bitmap == null) {
            return;
        }
        // path must end with a separator, because the file name is appended directly. mkdir
        // creates only the last folder level.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File   dirFile  = new File(path);
            //如果文件夹不存在，则创建
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            // An existing file with the same name is overwritten by the JPEG output.
            File myCaptureFile = new File(path + fileName);
            ZSLog.i(myCaptureFile.getAbsolutePath());
            //如果文件不存在,则创建
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(myCaptureFile);
                //这个数字范围 0-100
                bitmap.compress(Bitmap.CompressFormat.JPEG, size, fos);
                fos.flush();
                fos.close();
                ZSLog.i("创建文件成功：" + myCaptureFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Saves the bitmap as a JPEG at the given quality under /images on external storage and
     * returns its path.
     */
    public String getImageAbsolutePath(Bitmap photoBitmap, int size) {
        // The name is the current time in milliseconds plus ".jpg". For example, time 123 gives
        // "123.jpg".
        fileName = new Date().getTime() + ".jpg";
        try {
            /**
             * "/sdcard/images/"+fileName
             * 将bitmap保存到本地
             */
            saveToSD(photoBitmap, Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/", fileName, size);
            /**
             *需要返回图片路径
             *  absoluteImagePath = "/sdcard/images/'+fileName"
             *获取相册图片路径
             */
            cutImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/images/" + fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // cutImagePath is set whenever saveToSD returns normally. If it throws, the previous value
        // (null at first) is returned.
        return cutImagePath;
    }

}
