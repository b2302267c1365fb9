/*
 * Logs the user out in three chained static steps. logoutFuxing posts the stored phone number and
 * token to the logout endpoint and then calls logoutIM whether the request errors or returns any
 * response code. logoutIM starts the CTIM client logout and then calls clearLoginInfo.
 * clearLoginInfo removes the push alias, blanks the stored token, opens LoginActivity and finishes
 * the given activity. Both stored values live in preferences under "TOKEN" and "phone".
 */
package com.sybenex.fuxing.view.login;

import android.app.Activity;
import android.content.Intent;

import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.netbean.BaseBean;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LogOutUtils {

    /**
     * These static fields are overwritten on each logoutFuxing call and are read only to build its
     * request parameters.
     */
    private static String token, phoneNum;

    /**
     * 退出登录
     */
    public static void logoutFuxing(final Activity activity) {
        // Missing preferences default to "", so the request then sends empty strings.
        token = SPUtils.getString(FuxingApplication.getContext(), "TOKEN", "");
        phoneNum = SPUtils.getString(FuxingApplication.getContext(), "phone", "");
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        params.put("token", token);
        MyOkHttpUtils.post(FuxingApplication.getContext(), RevivalAPI.LOGOUT,
                "", params, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        logoutIM(activity);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ZSLog.i(response);
                        if (response != null) {
                            BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                            // The same step runs for 200 and for every other code, so the server's
                            // answer changes nothing locally.
                            if (baseBean.getCode() == 200) {
                                logoutIM(activity);
                            } else {
                                logoutIM(activity);
                            }
                        }
                    }
                });


    }


    public static void logoutIM(final Activity activity) {
        try {
            // The logout reports its result later through the callback, while clearLoginInfo runs
            // as soon as this call returns, without waiting for onSuccess.
            CTIMClient.getInstance().logout(new CTIMCallBack() {
                @Override
                public void onSuccess(String message) {
                    ZSLog.i("===IM退出登录成功");
                    ZSToast.showToast("成功退出");
                }

                @Override
                public void onFail(int errorCode, String message) {
                    ZSToast.showToast("退出失败");
                }
            });
        } catch (Exception e) {
            // If the IM client throws, the exception is only printed and clearing still proceeds.
            e.printStackTrace();
        }
        ZSLog.i("==4444");
        clearLoginInfo(activity);
    }


    /**
     * 退出
     */
    public static void clearLoginInfo(Activity activity) {
        try {
            PushAgent mPushAgent = PushAgent.getInstance(FuxingApplication.getContext());
            String mobile = SPUtils.getString(FuxingApplication.getContext(), "phone", "");
            // The alias is looked up by both value and the type "mobile", and the phone number is
            // reread from preferences.
            mPushAgent.deleteAlias(mobile, "mobile", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    ZSLog.i(isSuccess + "移除 message==" + message);

                }
            });
            // Only the token is blanked, and the "phone" entry stays stored.
            SPUtils.saveString(FuxingApplication.getContext(), "TOKEN", "");
            Intent intent = new Intent(FuxingApplication.getContext(), LoginActivity.class);
            UIUtils.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            // An exception at any step stops the steps after it; for example, if deleteAlias
            // throws, the token is not cleared and the activity stays open.
            e.printStackTrace();
        }
    }
}
