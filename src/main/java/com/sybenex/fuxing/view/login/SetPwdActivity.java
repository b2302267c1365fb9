/*
 * Screen where a user sets a password after login, either a first password or a new one during
 * recovery. initView reads the UserBean and login_first flag from the launching intent. The
 * confirm button validates both fields and posts them with the stored TOKEN. A code 200 response
 * is posted as MsgEvent.Event(3) on the EventBus, and onEvent handles it by navigating on. Skip,
 * back and success all lead to MainActivity, except a successful first-time set with a UserBean,
 * which leads to InfoConfirmActivity.
 */
package com.sybenex.fuxing.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zhy.http.okhttp.callback.StringCallback;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.RevivalAPI;
import com.sybenex.fuxing.api.bean.MsgEvent;
import com.sybenex.fuxing.api.bean.netbean.UserBean;
import com.sybenex.fuxing.utils.MyOkHttpUtils;
import com.sybenex.fuxing.utils.NetUtil;
import com.sybenex.fuxing.utils.SPUtils;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvSetpwdTitle;
    @BindView(R.id.et_setpwd_one)
    EditText etSetpwdOne;
    @BindView(R.id.et_setpwd_two)
    EditText etSetpwdTwo;
    @BindView(R.id.tv_setpwd_confirm)
    TextView tvSetpwdConfirm;
    @BindView(R.id.iv_setpwd_one_error)
    ImageView ivSetpwdOneError;
    @BindView(R.id.iv_setpwd_two_error)
    ImageView ivSetpwdTwoError;
    @BindView(R.id.tv_push)
    TextView tvPush;

    /**
     * Trimmed contents of the two password fields, read when confirm is clicked.
     */
    private String newPwd;
    private String confirmedPwd;
    /**
     * Holds the launching intent at first, then each outgoing navigation intent.
     */
    private Intent intent;
    private UserBean userBean;
    /**
     * True when the launching intent carries login_first true, as LoginUtils sends for a user
     * without a password. A missing extra gives false.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_setpwd);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        intent=getIntent();
        userBean= (UserBean) intent.getSerializableExtra("user_bean");
        isFirst=intent.getBooleanExtra("login_first",false);
        if (isFirst){
            tvSetpwdTitle.setText("设置密码");
        }else {
            tvSetpwdTitle.setText("设置新密码");
        }
        // The back arrow is hidden and the tv_push view shows a skip label, so skipping is the
        // visible way to leave.
        ivBack.setVisibility(View.INVISIBLE);
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setText("跳过");
    }

    /**
     * Back goes to MainActivity instead of the previous screen, so it acts like skip.
     */
    @Override
    public void onBackPressed() {
        intent=new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @OnClick({R.id.tv_push, R.id.tv_setpwd_confirm})
    public void myOnclick(View view) {
        switch (view.getId()) {
            case R.id.tv_push:
                intent=new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.tv_setpwd_confirm:
                newPwd = etSetpwdOne.getText().toString().trim();
                confirmedPwd = etSetpwdTwo.getText().toString().trim();
                // The network check comes first. With no connection nothing is validated and only
                // the error toast appears.
                if (NetUtil.isNetworkAvailable(mContext)) {
                    confirmPwd();
                } else {
                    ZSToast.showToast(getString(R.string.net_error));
                }
                break;
        }
    }

    private void confirmPwd() {

        // Accepted length after trimming is 6 to 17 characters inclusive: 5 fails, 6 and 17 pass,
        // 18 fails.
        if (TextUtils.isEmpty(newPwd)||newPwd.length()<6||newPwd.length()>17){

            ZSToast.showToast(getString(R.string.pwd_format_error));
            ivSetpwdOneError.setVisibility(View.VISIBLE);

        }else{
            ivSetpwdOneError.setVisibility(View.INVISIBLE);

            // The confirmation must equal the new password exactly. The confirmation field is
            // checked only after the first one passes the length rule.
            if (newPwd.equals(confirmedPwd)){
                ivSetpwdTwoError.setVisibility(View.INVISIBLE);

                Map<String, String> map = new HashMap<>();
                // Uses the TOKEN stored by LoginUtils.ToLogin, or an empty string when none is
                // stored.
                map.put("token", SPUtils.getString(mContext, "TOKEN", ""));
                map.put("password",newPwd);
                map.put("confirmPassword",confirmedPwd);

                MyOkHttpUtils.post(this, RevivalAPI.SETPWD, "", map, new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Errors only show a toast; the fields keep their text for another try.
                        ZSToast.showToast("请求超时，请稍后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        ZSLog.i(response);
                        if (response != null) {                                                                  //回调成功
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                 int code = jsonObject.getInt("code");
                                 String msg = jsonObject.getString("message");

                                 if (code==200){
                                     // Success is sent through the EventBus rather than navigating
                                     // here, so onEvent below does the navigation.
                                     EventBus.getDefault().post(new MsgEvent.Event(3));
                                 }else {
                                     UIUtils.showToastSafe(msg);
                                 }

                            } catch (JSONException e) {
                            }
                        }
                    }
                });
            }else{
                ZSToast.showToast(getString(R.string.pwd_no_equal));
                ivSetpwdTwoError.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onEvent(MsgEvent.Event msgType) {
        // Only event 3 is handled; other values do nothing. The cast expects message to hold an
        // Integer.
        switch ((Integer) msgType.message) {
            case 3:
                UIUtils.showToastSafe("密码设置成功");
                if (userBean!=null&&isFirst){
                    intent=new Intent(this, InfoConfirmActivity.class);
                    intent.putExtra("user_bean",userBean);
                    startActivity(intent);
                }else {
                    intent=new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }
}
