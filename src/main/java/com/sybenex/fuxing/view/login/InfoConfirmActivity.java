/*
 * Shows the member profile fields from a UserBean passed in the launching Intent under
 * "user_bean", and offers three ways out. The back arrow and the main button both start
 * MainActivity and finish this screen. The to-do button opens WebActivity with a URL taken from
 * the same bean and then finishes. The bean is read once in initView and kept in a field for the
 * click handler.
 */
package com.sybenex.fuxing.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sybenex.fuxing.FuxingApplication;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.api.bean.netbean.UserBean;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.base.BaseActivity;
import com.sybenex.fuxing.view.webview.WebActivity;

/**
 * 信息确认
 */
public class InfoConfirmActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvTitle;
    @BindView(R.id.tv_info_name)
    TextView tvInfoName;
    @BindView(R.id.tv_info_position)
    TextView tvInfoPosition;
    @BindView(R.id.tv_info_starttime)
    TextView tvInfoStarttime;
    @BindView(R.id.tv_info_confirmtime)
    TextView tvInfoConfirmtime;
    @BindView(R.id.tv_info_info)
    TextView tvInfoInfo;
    @BindView(R.id.tv_info_time)
    TextView tvInfoTime;
    @BindView(R.id.tv_info_todo)
    TextView tvInfoTodo;
    @BindView(R.id.tv_info_main)
    TextView tvInfoMain;
    private Intent intent;
    /**
     * Stays null when the Intent has no "user_bean" extra, and the text views then keep their
     * layout defaults.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fuxing_activity_info);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        tvTitle.setText("信息确认");
        intent = getIntent();
        // getSerializableExtra returns null when the key is absent, and the cast passes that null
        // through.
        userBean = (UserBean) intent.getSerializableExtra("user_bean");
        if (userBean != null) {
            // Each line reads through getData().getUserInfo(), so once userBean is non-null both
            // of these must be non-null too.
            tvInfoName.setText(userBean.getData().getUserInfo().getMName());
            tvInfoPosition.setText(userBean.getData().getUserInfo().getMPartyPosition());
            tvInfoStarttime.setText(userBean.getData().getUserInfo().getMJoinDate());
            tvInfoConfirmtime.setText(userBean.getData().getUserInfo().getMsConversionDate());
            tvInfoTime.setText(userBean.getData().getUserInfo().getMCurrentBranchJoinDate());
            tvInfoInfo.setText(userBean.getData().getUserInfo().getMPartyBranchStr());
            // A null or empty position hides both the text and its divider; the divider is not a
            // bound field, so it is looked up here.
            if (TextUtils.isEmpty(userBean.getData().getUserInfo().getMPartyPosition())){
                tvInfoPosition.setVisibility(View.GONE);
                findViewById(R.id.tv_info_position_line).setVisibility(View.GONE);

            }
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_info_todo, R.id.tv_info_main})
    public void myOnclick(View v) {
        switch (v.getId()) {
            // The back arrow does the same as the main button: it starts MainActivity instead of
            // returning to the previous screen.
            case R.id.iv_back:
                //跳转首页
                startToActivity(MainActivity.class);
                finish();
                break;
            case R.id.tv_info_todo:
                //跳转完善信息网页
                String goConsummateUrl = userBean.getData().getUserInfo().getGoConsummateUrl();
                // The application context only names the target component; the start itself goes
                // through this activity.
                Intent intent=new Intent(FuxingApplication.getContext(), WebActivity.class);
                // The extra keys "url" and "IsInfoConfirm" must match the names WebActivity reads.
                intent.putExtra("url",goConsummateUrl);
                intent.putExtra("IsInfoConfirm",true);
                startActivity(intent);
                // Finishing leaves this screen off the back stack, so the user cannot return to
                // it.
                finish();
                break;
            case R.id.tv_info_main:
                //跳转首页
                startToActivity(MainActivity.class);
                finish();
                break;
        }
    }
}
