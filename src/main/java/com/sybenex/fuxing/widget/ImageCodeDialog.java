/*
 * A non-cancelable dialog that asks the user to type an image captcha before a code is requested
 * for a phone number. On creation it fetches a captcha image for phoneNum and shows it, and
 * tapping the image fetches a new one. Confirm posts the typed text with the phone number. A 200
 * reply starts a 60-second countdown on the caller's TextView and closes the dialog, and any other
 * reply loads a fresh captcha. Both requests are asynchronous posts through MyOkHttpUtils, and
 * each shows a toast on connection errors.
 */
package com.sybenex.fuxing.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.netbean.ImageCodeBean;
import com.sybenex.fuxing.utils.CountTimerUtils;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义描述：图形验证码
 */

public class ImageCodeDialog extends Dialog {
    private Context mContext;
    private String phoneNum;
    private String imageCode;
    /**
     * Holds the latest decoded captcha. The response callback writes it, and the Runnable posted
     * to the main thread reads it.
     */
    private Bitmap bitmap;
    private TextView tvLoginCode;
    private String etCode;
    private ImageView iv_code;

    public ImageCodeDialog(Context context, String phoneNum, TextView view) {
        super(context);
        this.mContext = context;
        this.phoneNum = phoneNum;
        // The caller's view that receives the countdown after a successful request.
        this.tvLoginCode = view;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setContentView(R.layout.dialog_imagecode);
        setCanceledOnTouchOutside(false);
        // With back and outside taps disabled, the only dismiss call in this class is the one made
        // after a 200 reply.
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Consumes the search key while the dialog is up; every other key passes through
                // unchanged.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    // 拦截手机search按键按下事件
                    return true;
                } else {
                    return false;
                }
            }
        });

        final EditText etMsg = (EditText) findViewById(R.id.dialog_msg);
        iv_code = (ImageView) findViewById(R.id.iv_dialog_code);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // The first captcha is requested as soon as the views are bound.
        getImageCode(iv_code);
        iv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageCode(iv_code);
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCode = etMsg.getText().toString().trim();
                // Input is only trimmed, so an empty entry is still sent and the server decides
                // whether it is valid.
                getCode(etCode);
            }
        });
    }

    public void getCode(String etCode) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        params.put("vcode", etCode);
        MyOkHttpUtils.post(mContext, RevivalAPI.GETCODE, "", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ZSToast.showToast("连接超时，请稍后重试");
            }

            @Override
            public void onResponse(String response, int id) {
                ZSLog.i(response);
                if (response != null) {
                    try {
                        // If code or message is missing from the reply, getInt or getString throws
                        // and the reply is dropped without a toast.
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("message");
                        // A non-200 code reloads the captcha, so a failed entry is never retried
                        // against the same image. The server's message is shown as a toast in both
                        // cases.
                        if (code == 200) {
                            // The countdown lasts 60000 ms and ticks every 1000 ms.
                            new CountTimerUtils(tvLoginCode, 60000, 1000).start();
                            ImageCodeDialog.this.dismiss();
                        } else {
                            getImageCode(iv_code);
                        }
                        ZSToast.showToast(message);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }


    /**
     * Takes the target view as a parameter; every caller in this class passes the iv_code field.
     */
    public void getImageCode(final ImageView iv_code) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneNum);
        MyOkHttpUtils.post(mContext, RevivalAPI.GETIMAGECODE, "", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ZSToast.showToast("连接超时，请稍后重试");
            }

            @Override
            public void onResponse(String response, int id) {
                ZSLog.i(response);
                if (response != null) {
                    Gson gson = new Gson();
                    ImageCodeBean imageCodeBean = gson.fromJson(response, ImageCodeBean.class);
                    // A non-200 reply leaves the image currently shown in place.
                    if (imageCodeBean.getCode() == 200) {
                        // The vcode field carries the image as Base64 text. decodeByteArray
                        // returns null when the bytes are not a decodable image.
                        byte[] decode = Base64.decode(imageCodeBean.getData().getVcode(), Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        // The view update goes through runInMainThread, so it happens on the UI
                        // thread whatever thread delivers the callback.
                        UIUtils.runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_code.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
            }
        });
    }
}
