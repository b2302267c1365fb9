/*
 * Runs the login screen: it lays out a window with a transparent status bar, binds its views
 * through ButterKnife, and lets the user sign in with a phone number plus either an SMS code or a
 * password. setLoginType switches which inputs are visible and records the mode in shared
 * preferences. myOnClick routes the four bound clickable views to code request, password recovery,
 * login or mode toggle. Validated input goes to LoginUtils, which does the network work, and a
 * long press on the logo opens a dialog that rewrites the server host settings and clears session
 * state.
 */
package com.sybenex.fuxing.view.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.bean.netbean.UserBean;
import com.sybenex.fuxing.manager.ZSSettingManager;
import com.sybenex.fuxing.utils.FormatUtils;
import com.sybenex.fuxing.utils.NetUtil;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.utils.ZYSYUtils;
import com.sybenex.fuxing.view.base.BaseActivity;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.iv_login_logo)
    ImageView ivLoginLogo;
    @BindView(R.id.et_login_phonenum)
    EditText etLoginPhonenum;
    @BindView(R.id.et_login_pwd)
    EditText etLoginPwd;
    @BindView(R.id.tv_login_login)
    TextView tvLoginLogin;
    @BindView(R.id.tv_login_findpwd)
    TextView tvLoginFindpwd;
    @BindView(R.id.tv_login_pwd)
    TextView tvLoginType;
    @BindView(R.id.ll_login_code)
    LinearLayout ll_loginCode;
    @BindView(R.id.et_login_code)
    EditText etLoginCode;
    @BindView(R.id.tv_login_code)
    TextView tvLoginCode;
    private Intent intent;
    /**
     * Filled by getLoginCode and login from the input fields; pwd holds either the SMS code or the
     * password, depending on loginType.
     */
    private String phoneNum, pwd;
    private UserBean userBean;
    /**
     * Either "code" or "pwd", set only through setLoginType; initView calls it with "code" during
     * onCreate, so login never sees null here.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and later the translucent flags are cleared and the layout is extended under
        // the system bars, so content draws behind a transparent status bar; older versions keep
        // the default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透状态栏
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.fuxing_activity_login, null);
        setContentView(view);
        // Binding must follow setContentView because the views are looked up in the window's decor
        // view; initView below relies on these fields already being set.
        ButterKnife.bind(this);

        // Clears the first-run flag so later launches read false; once it is false this block does
        // nothing.
        if (SPUtils.getBoolean(this, "permission_is_first", true)) {
            SPUtils.saveBoolean(this, "permission_is_first", false);
        }

        initView();
        // 长按 logo 切换服务器环境
        ivLoginLogo.setOnLongClickListener(new View.OnLongClickListener() {
            // Kept on the listener so the single-choice callback can update it before the positive
            // button reads it; it is recomputed from the current host on every long press.
            int defaultIndex = 0;
            @Override
            public boolean onLongClick(View v) {
                // Preselects the second item only when the current host already equals the second
                // environment's host; any other host preselects the first.
                if (ZSSettingManager.getInstance().getEnvirInfo().SERVER_HOST.equals("pre-api.example")){
                    defaultIndex = 1;
                }else{
                    defaultIndex = 0;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("请选择服务器环境");
                final String[] hostArr = {"测试环境", "仿真环境"};

                builder.setSingleChoiceItems(hostArr, defaultIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZSLog.i(TAG+"==onClick,which-->"+which);
                        defaultIndex = which;
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ZSSettingManager.EnvirInfo envirInfo = ZSSettingManager.getInstance().getEnvirInfo();
                        // Index 0 writes the first host pair and index 1 the second; the dialog
                        // offers just these two items, so envirInfo is rewritten before it is
                        // saved.
                        if (defaultIndex == 0){
                            envirInfo.SERVER_HOST = "api-test.example";
                            envirInfo.WEB_SERVER_HOST ="web-test.example";
                        }else if(defaultIndex == 1){
                            envirInfo.SERVER_HOST = "pre-api.example";
                            envirInfo.WEB_SERVER_HOST ="pre-web.example";
                        }
                        ZSSettingManager.getInstance().setEnvirInfo(envirInfo);

                        try {
                            // Clearing the stored token and removing the push alias bound to the
                            // saved phone number signs the user out of the previous server; an
                            // exception here is only printed, so the activity clearing below still
                            // runs.
                            SPUtils.saveString(FuxingApplication.getContext(), "TOKEN", "");


                            final PushAgent mPushAgent = PushAgent.getInstance(FuxingApplication.getContext());
                        mPushAgent.deleteAlias(SPUtils.getString(FuxingApplication.getContext(), "phone", ""), "mobile", new UTrack.ICallBack() {
                            @Override
                            public void onMessage(boolean isSuccess, String message) {
                                ZSLog.i(""+isSuccess+"移除 message=="+message);
                            }
                        });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        FuxingApplication.clearActivity();
                        new FuxingApplication().unregDownloadReceiver();


                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        ZYSYUtils.addLayoutListener(view,tvLoginLogin);
    }

    protected void initView() {
        // Login starts in SMS-code mode whatever mode was stored last; the last saved phone number
        // is prefilled with the cursor placed at its end.
        setLoginType("code");
        String sp_phone = SPUtils.getString(mContext, "phone", "");
        if (!TextUtils.isEmpty(sp_phone)) {
            etLoginPhonenum.setText(sp_phone);
            etLoginPhonenum.setSelection(etLoginPhonenum.getText().length());
        }
    }

    private void setLoginType(String loginType){
        this.loginType = loginType;
        // Null, empty and "code" all select SMS-code mode, and any other value selects password
        // mode. The toggle text names the mode it would switch to, and the saved "login_type"
        // always matches the field, so myOnClick can toggle by reading either.
        if (loginType == null || TextUtils.isEmpty(loginType) || loginType.equals("code")){
            SPUtils.saveString(mContext, "login_type", "code");
            tvLoginType.setText("密码登录");
            ll_loginCode.setVisibility(View.VISIBLE);
            tvLoginFindpwd.setVisibility(View.INVISIBLE);
            etLoginPwd.setVisibility(View.GONE);
        }else{
            SPUtils.saveString(mContext, "login_type", "pwd");
            tvLoginType.setText("验证码登录");
            ll_loginCode.setVisibility(View.GONE);
            tvLoginFindpwd.setVisibility(View.VISIBLE);
            etLoginPwd.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.tv_login_login,R.id.tv_login_findpwd,R.id.tv_login_pwd,R.id.tv_login_code})
    public void myOnClick(View v){
        switch (v.getId()){
            case R.id.tv_login_code:
                getLoginCode();
                break;
            case R.id.tv_login_findpwd://找回密码
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.tv_login_login:
                login();
                break;
            case R.id.tv_login_pwd://登录类型转换： 密码＜－－》 验证码
                // Reads the stored mode rather than the field; setLoginType writes both together,
                // so they agree.
                if (SPUtils.getString(mContext, "login_type", "").equals("code")){
                    setLoginType("pwd");
                }else{
                    setLoginType("code");
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen leaves view, for example when opening
        // password recovery.
        ZYSYUtils.hideSoftInputFromWindow(this);
    }

    /**
     * 申请登录验证码
     * 1.手机号为空，提示
     * 2.手机号格式不正确，提示
     * 3.网络不可用，提示
     */
    public void getLoginCode(){
        // Spaces inside the number are removed too, so "138 0000 0000" becomes "13800000000"
        // before the format check.
        phoneNum = etLoginPhonenum.getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phoneNum)
                || !FormatUtils.isMobileNO(phoneNum)){
            ZSToast.showToast(getString(R.string.phone_format_error));
            return;
        }

        if (NetUtil.isNetworkAvailable(mContext)) { //网络可用
            // The code view and loading dialog are passed along so LoginUtils can update them
            // during the request.
            LoginUtils.getLoginCode(mContext, phoneNum, tvLoginCode, mloadingDialog);
        } else {//网络不可用
            ZSToast.showToast(getString(R.string.net_error));
        }
    }

    public void login() {
        phoneNum = etLoginPhonenum
                .getText().toString().trim().replace(" ", "");
        if (TextUtils.isEmpty(phoneNum)
                || !FormatUtils.isMobileNO(phoneNum)) {
            ZSToast.showToast(getString(R.string.phone_format_error));
            return;
        }
        // An SMS code must be exactly 6 characters, while a password must be 6 to 17, so "12345"
        // fails in both modes and an 18-character password is rejected.
        if (loginType.equals("code")){//验证码登录
            pwd = etLoginCode.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)
                    || pwd.length() != 6){
                ZSToast.showToast(getString(R.string.code_format_error));
                return;
            }
        }else{
            pwd = etLoginPwd.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)
                    || pwd.length() < 6
                    || pwd.length() > 17) {
                ZSToast.showToast(getString(R.string.pwd_format_error));
                return;
            }
        }


        // The request reaches LoginUtils only when the device reports an available network;
        // otherwise the user gets a toast and nothing is sent.
        if (NetUtil.isNetworkAvailable(mContext)) { //网络可用
            LoginUtils.login(mContext, false, phoneNum, pwd, mloadingDialog);
        } else {//网络不可用
            ZSToast.showToast(getString(R.string.net_error));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
