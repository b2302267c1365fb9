/*
 * Lets a WebView page reach native features through @JavascriptInterface methods on one shared
 * instance. Most methods post a MsgEvent.Event on the default EventBus, carrying a numeric code
 * and often the raw params string, for a subscriber to handle. The others open dialogs, activities
 * or an HTTP request using the context stored by the latest getInstance call. release swaps that
 * context for the application context when the page holding it is destroyed. Image upload settings
 * are kept in fields (mUploadType, token, mAspectX, mAspectY), and picker activities are started
 * with request codes 4 and 5.
 */
package com.sybenex.fuxing.view.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.fingerauth.FingerSetActivity;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.imgselect.PicMultiSelectActivity;
import com.sybenex.fuxing.uploadapk.APPUpdateUtils;
import com.sybenex.fuxing.utils.CameraUtil;
import com.sybenex.fuxing.utils.CommonUtil;
import com.sybenex.fuxing.utils.DevicesUtils;
import com.sybenex.fuxing.utils.DialogUtils;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.PackageUtils;
import com.sybenex.fuxing.utils.PermissionDialogUtils;
import com.sybenex.fuxing.utils.PermissionUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.utils.ZYSYUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用java类
 */
public class WebJsBridge {
    public static final String TAG = WebJsBridge.class.getName();
    /**
     * Assigned inside dialog callbacks and read inside posted Runnables, so the intent started is
     * whichever was assigned last when the Runnable runs.
     */
    Intent intent, marketIntent;
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static WebJsBridge mInstance;
    /**
     * Static and overwritten by every getInstance call, so every bridge method acts on the most
     * recently passed context. Several methods cast it to Activity, which throws
     * ClassCastException after release has swapped in the application context.
     */
    private static Context mContext;
    /**
     * token is reloaded from the "TOKEN" preference by getAppInfo, but uploadFile clears it and
     * fills it from the page's JSON, so its content depends on which method ran last.
     */
    public String token = "", mMobile,member_id;
    private boolean isFirst = true;
    /**
     * Static, unlike the aspect fields; emptied on each uploadFile call and set only when the page
     * sends "uploadType".
     */
    public static      String   mUploadType = "";
    /**
     * mAspectX and mAspectY stay 0 unless both rateX and rateY arrive; a non-positive value also
     * leaves its field at 0.
     */
    public             int      mAspectX;
    public             int      mAspectY;
    /**
     * Both permissions are checked together before the camera opens.
     */
    private String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Refuses a second construction once mInstance is set; getInstance only calls this while
     * mInstance is null.
     */
    private WebJsBridge() throws Exception {
        if (mInstance != null) {
            throw new Exception();
        }
    }

    /**
     * 获取实例
     *
     * @param context 上下文
     * @return WebJsBridge
     */
    public static WebJsBridge getInstance(Context context) {
        // Set before the null check, so even an existing instance switches to the newest context.
        mContext = context;
        if (mInstance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized (WebJsBridge.class) {
                if (mInstance == null) {
                    try {
                        mInstance = new WebJsBridge();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * 页面销毁时调用：桥还指向该页面时改用应用的上下文，不再持有已销毁的页面
     */
    public static void release(Context context) {
        // Reference comparison: the context is replaced only if it is still this page's. If a
        // newer page has already called getInstance, that page's context is kept.
        if (mContext == context) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread, which is
     * why UI work below goes through runOnUiThread.
     */
    @JavascriptInterface
    public void call(String params) {
        ZSLog.i(TAG + "==call,params-->" + params);
        if (!TextUtils.isEmpty(params)) {
            // When isSerialClick returns true the call is dropped. The key includes params, so the
            // guard applies to each distinct payload separately.
            if (ZYSYUtils.isSerialClick(WebJsBridge.class.getName() + params)) {
                return;
            }
            // Code 100 forwards the raw params; an empty or null string posts nothing.
            EventBus.getDefault().post(new MsgEvent.Event(100, params));
        }
    }

    /**
     * Returns a JSON string built from a HashMap, so key order is not fixed. For example,
     * versionCode 42 is sent as the string "build":"42", and "token" is "" when no token is saved.
     */
    @JavascriptInterface
    public String getAppInfo() {
        ZSLog.i(TAG + "==call,getAppInfo-->");
        String deviceId = DevicesUtils.getDeviceId(mContext);
        PackageInfo appPackageInfo = PackageUtils.getAppPackageInfo(mContext);
        String apkVersionName = appPackageInfo.versionName;
        token = SPUtils.getString(mContext, "TOKEN", "");
        int apkVersionCode = appPackageInfo.versionCode;
        String build = apkVersionCode + "";
        Map<Object, Object> map = new HashMap();
        map.put("from", "app");
        map.put("platform", "android");
        map.put("did", deviceId);
        map.put("ver", apkVersionName);
        map.put("token", token);
        map.put("build", build);
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    @JavascriptInterface
    public void appLogin() {
        ZSLog.i(TAG + "==call,appLogin-->");
        // Login (0) and logout (1) events carry no payload.
        EventBus.getDefault().post(new MsgEvent.Event(0));
    }


    @JavascriptInterface
    public void appLogout() {
        ZSLog.i(TAG + "==call,appLogout-->");
        EventBus.getDefault().post(new MsgEvent.Event(1));
    }

    @JavascriptInterface
    public void setFinger() {
        ZSLog.i(TAG + "==call,setFinger-->");
        // Below API 23 only a toast is shown and no activity starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
//小于6.0
            ZSToast.showToast("请在Android6.0系统以上手机使用该功能");
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ZYSYUtils.isSerialClick(WebJsBridge.class.getName())) {
                        return;
                    }
                    try {
                        UIUtils.startActivity(new Intent(mContext, FingerSetActivity.class));
                    } catch (Exception e) {
                        ZSToast.showToast("请在高版本系统手机使用该功能");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void evaluateApp() {
        ZSLog.i(TAG + "==call,evaluateApp-->");
        // 跳转应用市场内页
        toEvaluateApp();
    }

    @JavascriptInterface
    public void onlineMeeting(String params) {
        // "roomid" is read with getString, so a missing value throws JSONException and neither the
        // room nor the server update happens. The other fields use optString and default to "".
        ZSLog.i(TAG + "==call,onlineMeeting,params-->" + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String roomId = jsonObject.getString("roomid");
                String roomName = jsonObject.optString("roomname");
                String subject = jsonObject.optString("subject");
                String meetingId = jsonObject.optString("meetingId");
                ChatUtil.createRoomOnlineChatActivity(mContext, subject, roomName, roomId);
                // Runs even when meetingId is "", after the chat screen has been requested.
                confirmIntoRoom(meetingId);
            } catch (JSONException e) {
                ZSLog.e("Invalid webview alipay: " + params);
            }
        }
    }


    @JavascriptInterface
    public void setBackUrl(String params) {
        ZSLog.i(TAG + "==call,setBackUrl,params-->" + params);
        // Only applies when the current context is a WebActivity; otherwise the URL is silently
        // ignored.
        if (!TextUtils.isEmpty(params) && mContext instanceof WebActivity) {
            ((WebActivity) mContext).mWebView.setBackUrl(params);
        }
    }

    @JavascriptInterface
    public void dial(String params) {
        ZSLog.i(TAG + "==call,dial,phone-->" + params);
        // params goes to CommonUtil.dial unchecked, including empty or null.
        CommonUtil.dial(mContext, params);
    }

    @JavascriptInterface
    public void launchBrowser(String params) {
        ZSLog.i(TAG + "==call,launchBrowser,url-->" + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                // Any exception from opening the browser is swallowed, so the page gets no sign of
                // failure.
                UIUtils.launchBrowser(params);
            } catch (Exception e) {
            }
        }
    }

    @JavascriptInterface
    public void wxPay(String params) {
        ZSLog.i(TAG + "==call,wxPay,payInfo-->" + params);
        if (!TextUtils.isEmpty(params)) {
            // Event codes: 16 WeChat pay, 19 Alipay, 28 share. Each posts only when params is
            // non-empty.
            EventBus.getDefault().post(new MsgEvent.Event(16, params));
        }
    }

    @JavascriptInterface
    public void alipayPay(String params) {
        ZSLog.i(TAG + "==call,alipayPay,orderInfo-->" + params);
        if (!TextUtils.isEmpty(params)) {
            EventBus.getDefault().post(new MsgEvent.Event(19, params));
        }
    }


    @JavascriptInterface
    public void share(String params) {
        ZSLog.i(TAG + "==call,share,shareStr-->" + params);
        if (!TextUtils.isEmpty(params)) {
            EventBus.getDefault().post(new MsgEvent.Event(28, params));
        }
    }

    @JavascriptInterface
    public void getNewVersion() {
        ZSLog.i(TAG + "==getNewVersion");
        APPUpdateUtils.checkUpdate(mContext);
    }

    @JavascriptInterface
    public void uploadFile(String params) {
        // Expects JSON such as {"pNum":3,"rateX":"4","rateY":"3"}. That example stores mAspectX 4
        // and mAspectY 3 and opens the picker for 3 images. Invalid JSON or a non-numeric rate is
        // caught and no dialog appears.
        ZSLog.i(TAG + "==uploadFile");
        try {
            JSONObject jsonObject = new JSONObject(params);
            int pNum = jsonObject.optInt("pNum");
            // Cleared first so values from an earlier upload do not carry into this one.
            mUploadType = "";
            token = "";
            if (jsonObject.has("uploadType")) {
                mUploadType = jsonObject.getString("uploadType");
            }
            if (jsonObject.has("token")) {
                token = jsonObject.getString("token");
            }
            mAspectX = 0;
            mAspectY = 0;
            if (jsonObject.has("rateX") && jsonObject.has("rateY")) {
                // Read with getString and parsed, so both "4" and 4 give 4.
                int aspectX = Integer.parseInt(jsonObject.getString("rateX"));
                if (aspectX > 0) {
                    mAspectX = aspectX;
                }
                int aspectY = Integer.parseInt(jsonObject.getString("rateY"));
                if (aspectY > 0) {
                    mAspectY = aspectY;
                }
            }
            // pNum defaults to 0 when missing, which takes the multi-select path because it is not
            // 1.
            selectImageMethod(CameraUtil.DEFAULT_SEL_IMG_ITEMS, pNum);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void previewFile(String params) {
        ZSLog.i("==previewFile,str-->" + params);
        // Code 29 is posted even for empty or null params, unlike the other forwarding methods.
        EventBus.getDefault().post(new MsgEvent.Event(29, params));
    }


    /**
     * Dialog position 0 checks permissions and opens the camera; position 1 picks from the
     * gallery. Any other position does nothing.
     */
    private void selectImageMethod(String[] items, int pNum) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:

                        PermissionUtils.checkMorePermissions(mContext, permission, new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                CameraUtil.openCamera(mContext);
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                // Shows one dialog per denied permission; any permission other
                                // than CAMERA gets the storage text.
                                for (int i = 0; i < permission.length; i++) {
                                    if (permission[i].equals(Manifest.permission.CAMERA)) {
                                        PermissionDialogUtils.showPermissionDialog(mContext, "相机权限");
                                    } else {
                                        PermissionDialogUtils.showPermissionDialog(mContext, "存储权限");
                                    }
                                }

                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            }
                        });

                        break;
                    case 1:
                        //从相册选择图片
                        if (pNum == 1) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.setType("image/*");
                            } else {
                                intent = new Intent(
                                        Intent.ACTION_PICK,
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            }
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ZYSYUtils.isSerialClick(WebJsBridge.class.getName())) {
                                        return;
                                    }
                                    ((Activity) mContext).startActivityForResult(intent, 5);
                                }
                            });
                            // Leaving here skips the multi-select launch below.
                            break;
                        }
                        intent = new Intent(mContext, PicMultiSelectActivity.class);
                        intent.putExtra("pNum", pNum);
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ZYSYUtils.isSerialClick(WebJsBridge.class.getName())) {
                                    return;
                                }
                                ((Activity) mContext).startActivityForResult(intent, 4);
                            }
                        });
                        break;
                }
            }

        });
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.create().show();
            }
        });

    }


    /**
     * Shows a rating prompt. The positive button opens the market details page for this package;
     * the negative button just closes the dialog.
     */
    public void toEvaluateApp() {
        String title = "喜欢" + com.sybenex.fuxing.im.utils.UIUtils.getString(R.string.app_name) + "吗？";
        String note = "给我们评分，让更多人了解" + com.sybenex.fuxing.im.utils.UIUtils.getString(R.string.app_name) + "。";
        DialogUtils.showDialog(mContext, title, note, "给个好评", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String uriString = "market://details?id=" + com.sybenex.fuxing.im.utils.UIUtils.getPackageName();
                    marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(uriString));
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ZYSYUtils.isSerialClick(WebJsBridge.class.getName())) {
                                return;
                            }
                            // Skipped when isSerialClick reports a repeated tap.
                            UIUtils.startActivity(marketIntent);
                        }
                    });
                } catch (Exception e) {
                    //手机上没有应用市场
                    ZSToast.showToast("您的手机上没有安装Android应用市场");
                }

            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static class FileBean {
        public String url = "";
    }

    /**
     * Posts the saved token and meetingId to MEETING_UPDATE. Both the response and any network
     * error are only logged.
     */
    private void confirmIntoRoom(String meetingId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", SPUtils.getString(mContext, "TOKEN", ""));
        params.put("meetingId", meetingId);
        MyOkHttpUtils.post(mContext, RevivalAPI.MEETING_UPDATE, "", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ZSLog.i(e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                ZSLog.i(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                } catch (JSONException e) {
                    // A response that is not JSON is only logged.
                    ZSLog.e("Invalid webview alipay: " + response);
                }

            }
        });
    }

}
