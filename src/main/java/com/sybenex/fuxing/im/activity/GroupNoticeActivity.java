/*
 * Lets a user write a group announcement and send it for the room named by the "roomid" intent
 * extra. A blank entry is rejected locally. Otherwise a wait dialog stays up until the group
 * manager's callback arrives. Success closes the screen, and failure shows a generic network
 * error.
 */
package com.sybenex.fuxing.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

/**
 * 群公告
 */

public class GroupNoticeActivity extends BaseActivity {

    /**
     * Looked up manually in onCreate rather than bound by ButterKnife.
     */
    private EditText ed_notice;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.tv_push)
    TextView tvPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_notice);
        ButterKnife.bind(this);

        tvFuxingTitle.setText("群公告");
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setText("完成");
        ed_notice = (EditText) findViewById(R.id.ed_notice);
    }

    @OnClick({R.id.iv_back, R.id.tv_push})
    public void onOptSelected(View view) {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_push:
                // Only a truly empty string is rejected; whitespace-only text passes.
                if (ed_notice.getText() == null || ed_notice.getText().toString() == null || ed_notice.getText().toString().equals("")) {
                    ZSToast.showToast("内容不能为空");
                    return;
                }
                final AsyncLoadingDialog ald = new AsyncLoadingDialog(GroupNoticeActivity.this);
                ald.setTitle("请等待");
                ald.show();
                // The room id is read from the intent when the button is clicked; if that extra is
                // missing, null is passed on.
                CTIMClient.getInstance().groupManager().updateGroupAnnouncement(getIntent().getStringExtra("roomid"), ed_notice.getText().toString(), new CTIMCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ald.dismiss();
                        // Closes only after the server accepts the announcement.
                        GroupNoticeActivity.this.finish();
                    }

                    @Override
                    public void onFail(int code, String message) {
                        ald.dismiss();
                        // Any failure code or message is reduced to the same toast, and the typed
                        // text stays so the user can resend.
                        ZSToast.showToast("网络错误");
                    }
                });
                break;
        }
    }
}
