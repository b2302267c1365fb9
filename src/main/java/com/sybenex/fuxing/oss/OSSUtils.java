/*
 * Fetches temporary upload credentials from the backend and turns them into an OssService for
 * uploads to Alibaba Cloud OSS. getOssInfo sends the saved session token and the current upload
 * folder as headers, keeps a non-cancelable loading dialog up until either callback runs, and on a
 * reply whose code is 200 posts EventBus event 14 carrying the parsed OssBean. initOSS takes such
 * a bean, copies its credentials, bucket, endpoint and folder into fields, and builds an OSSClient
 * backed by STSGetter with fixed timeouts and retry limits.
 */
package com.sybenex.fuxing.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.webview.WebJsBridge;
import com.sybenex.fuxing.widget.LoadingProgressDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OSSUtils {
    private Context mContext;
    /**
     * Public so callers can reach it; made non-cancelable below so the user cannot close it while
     * credentials are requested.
     */
    public LoadingProgressDialog mloadingDialog;
    private String bucket = "";
    private String endpoint = "";
    private String folder = "";
    private String ak = "";
    private String sk = "";
    private String expiration = "";
    private String token = "";

    public OSSUtils(Context context) {
        this.mContext = context;
        mloadingDialog = new LoadingProgressDialog(context);
        mloadingDialog.setCancelable(false);
    }

    public void getOssInfo() {
        Map<String, String> headers = new HashMap<>();
        // Token read from SPUtils under "TOKEN", empty when absent; folder is taken from
        // WebJsBridge.mUploadType at call time.
        headers.put("token", SPUtils.getString(mContext, "TOKEN", ""));
        folder = WebJsBridge.mUploadType;
        headers.put("folder", folder);
        mloadingDialog.showDialog("上传中...");
        MyOkHttpUtils.get(mContext, RevivalAPI.GET_OSS, headers, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Both callbacks dismiss the dialog, so it never outlives the request.
                if (mloadingDialog != null) {
                    mloadingDialog.dismiss();
                }
                ZSLog.i("getOSS" + e.getMessage());
                ZSToast.showToast("获取图片信息失败");
            }

            @Override
            public void onResponse(String response, int id) {
                if (mloadingDialog != null) {
                    mloadingDialog.dismiss();
                }
                // 响应中含有临时凭证，不写入日志
                ZSLog.i("getOSS response received");
                // Only a reply with code 200 leads anywhere; other codes and a null response end
                // here without a toast.
                if (response != null) {
                    Gson gson = new Gson();
                    OssBean ossBean = gson.fromJson(response, OssBean.class);
                    if (ossBean.getCode() == 200) {
                        // Event 14 carries the whole OssBean so a listener can pass it to initOSS.
                        EventBus.getDefault().post(new MsgEvent.Event(14, ossBean));
                    }
                }

            }
        });
    }

    public OssService initOSS(OssBean ossBean) {


        // Overwrites fields, including folder, so the folder returned by the server replaces the
        // one sent in the header.
        ak = ossBean.getData().getAccess_id();
        sk = ossBean.getData().getAccess_key_secret();
        bucket = ossBean.getData().getBucket();
        endpoint = ossBean.getData().getEnd_point();
        folder = ossBean.getData().getFolder();
        token = ossBean.getData().getSecurity_token();

        // expiration is still the empty string here; because it is non-null, STSGetter uses the
        // String form of the token.
        OSSCredentialProvider credentialProvider = new STSGetter(ak, sk, token, expiration);
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds: 15 * 1000 = 15 seconds.
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次

        OSS oss = new OSSClient(mContext, endpoint, credentialProvider, conf);
        // The service uploads into the bucket and folder from this same reply.
        return new OssService(oss, bucket, folder);
    }

}
