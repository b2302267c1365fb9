/*
 * Lets the user request an SMS code for a mobile number and then submit the number and code to
 * sign in through LoginUtils. Both click paths reread the phone field, strip its spaces and
 * validate it the same way, toggling an error icon beside the field. Only the confirm path also
 * checks the code's length before calling LoginUtils.login. When the screen is created, initView
 * writes a "find_set_pwd" preference entry and sets the title.
 */
package com.sybenex.fuxing.view.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybenex.fuxing.R;
import com.sybenex.fuxing.utils.FormatUtils;
import com.sybenex.fuxing.utils.NetUtil;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ToastUtils;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

/**
 * 找回密码
 */

public class FindPwdActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvTitle;
    @BindView(R.id.et_findpwd_phone)
    EditText etFindpwdPhone;
    @BindView(R.id.iv_findpwd_phone_error)
    ImageView ivFindpwdPhoneError;
    @BindView(R.id.et_findpwd_code)
    EditText etLoginCode;
    @BindView(R.id.tv_findpwd_code)
    TextView tvLoginCode;
    @BindView(R.id.ll_login_code)
    LinearLayout llLoginCode;
    @BindView(R.id.tv_findpwd_confirm)
    TextView tvSetpwdConfirm;

    /**
     * Both are refreshed from the input fields on each click, so they hold the values last
     * checked, not the live text.
     */
    private String phoneCode, phoneNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_findpwd);
        // Binding must follow setContentView because the views are looked up in that layout, and
        // must precede initView, which writes to tvTitle.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // Key and value are both "find_set_pwd"; it is written each time the screen opens, and
        // nothing here removes it.
        SPUtils.saveString(mContext, "find_set_pwd", "find_set_pwd");
        tvTitle.setText("找回密码");
    }

    /**
     * One handler serves three views, and the switch tells them apart by view id.
     */
    @OnClick({R.id.iv_back, R.id.tv_findpwd_confirm, R.id.tv_findpwd_code})
    public void myOnclick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_findpwd_code:
                getCode();
                break;
            case R.id.tv_findpwd_confirm:
                confirmFindPwd();
                break;
        }

    }

    /**
     * 获取验证码
     */
    public void getCode() {
        // trim removes outer blanks and replace removes inner ones, so "138 1234 5678" becomes
        // "13812345678" before validation.
        phoneNum = etFindpwdPhone.getText().toString().trim().replace(" ", "");
        //判断手机号
        if (TextUtils.isEmpty(phoneNum) || !FormatUtils.isMobileNO(phoneNum)) {
            ToastUtils.show(mContext, R.string.phone_format_error);
            ivFindpwdPhoneError.setVisibility(View.VISIBLE);
            return;
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift when it
            // toggles.
            ivFindpwdPhoneError.setVisibility(View.INVISIBLE);
        }

        if (NetUtil.isNetworkAvailable(mContext)) {
            // No request is made without a network; the number, the code TextView and the
            // inherited loading dialog all go to LoginUtils.
            LoginUtils.getLoginCode(mContext, phoneNum, tvLoginCode, mloadingDialog);
        } else {
            ZSToast.showToast(getString(R.string.net_error));
        }
    }

    /**
     * 确认找回密码并登录
     */
    private void confirmFindPwd() {
        phoneNum = etFindpwdPhone.getText().toString().trim().replace(" ", "");
        //判断手机号
        if (TextUtils.isEmpty(phoneNum) || !FormatUtils.isMobileNO(phoneNum)) {
            ZSToast.showToast(getString(R.string.phone_format_error));
            ivFindpwdPhoneError.setVisibility(View.VISIBLE);
            return;
        } else {
            ivFindpwdPhoneError.setVisibility(View.INVISIBLE);
        }

        //判断验证码
        phoneCode = etLoginCode.getText().toString().trim();
        // The code must be exactly six characters after trimming, so "12345" and "1234567" are
        // both rejected; this line does not check whether they are digits.
        if (TextUtils.isEmpty(phoneCode) || phoneCode.length() != 6) {
            ZSToast.showToast(getString(R.string.code_format_error));
            return;
        }

        if (NetUtil.isNetworkAvailable(mContext)) {
            //登陆&找回密码，进行判断
            LoginUtils.login(mContext, true, phoneNum, phoneCode, mloadingDialog);

        } else {
            ZSToast.showToast(getString(R.string.net_error));
        }


    }
}
