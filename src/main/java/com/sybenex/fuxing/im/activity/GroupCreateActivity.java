/*
 * A screen for starting a group chat: the user types a group name, picks members in
 * PepSlct4MarkActivity, then taps the done button to create the group through the CTIMClient group
 * manager. The picker's result replaces datas, and the members' names are joined with commas into
 * tv_recivers. The done handler validates that text rather than the list itself. On success the
 * new room's chat screen opens and this screen closes; on failure the form stays filled in.
 */
package com.sybenex.fuxing.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.listener.CreatGroupListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.ArrayList;

/**
 * 发起群聊
 *
 */
public class GroupCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 群聊最小人数
     */
    public static final int MIN_NUM = 2;
    private EditText mMUCNameEdit;
    private ImageView psn_add;
    /**
     * Selected friends, replaced wholesale by each picker result; sent back to the picker as its
     * preselection and passed to creatGroup as the member list.
     */
    private ArrayList<FriendBean> datas;
    private TextView tv_recivers;

    private String createSubject = null;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tv_push)
    TextView tvPush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_muc);
        ButterKnife.bind(this);
        datas = new ArrayList<>();
        this.mMUCNameEdit = (EditText) this.findViewById(R.id.new_muc_name);
        this.psn_add = (ImageView) this.findViewById(R.id.psn_add);
        // Only psn_add goes through this class's onClick; back and done are wired by ButterKnife
        // to myonClick.
        this.psn_add.setOnClickListener(this);
        this.tv_recivers = (TextView) this.findViewById(R.id.recivers);
        initTitle();
    }

    private void initTitle() {
        tvFuxingTitle.setText("发起群聊");
        tvPush.setVisibility(View.VISIBLE);
        tvPush.setText("完成");
    }

    @OnClick({R.id.iv_back, R.id.tv_push})
    public void myonClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.tv_push:
                try {
                    String subject = mMUCNameEdit.getText().toString();
                    String rec = tv_recivers.getText().toString();
                    // The member check reads the displayed name list, so an empty selection shows
                    // up here as an empty string.
                    if ("".equals(subject) || "".equals(rec)) {
                        ZSToast.showToast("群资料不完整");
                    } else if (rec.split(",").length < 2) {
                        ZSToast.showToast("群人数不可少于三人");
                    } else {
                        createRoom();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.psn_add://添加成员
                Intent intent = new Intent();
                intent.putExtra("mode", PepSlct4MarkActivity.MODE_EDIT);
                intent.putParcelableArrayListExtra("data_slcted", datas);
                intent.setClass(this, PepSlct4MarkActivity.class);
                // Request code 3 is not checked in onActivityResult, which handles any returned
                // result the same way.
                startActivityForResult(intent, 3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no data, the previous selection and label are kept.
        if (data == null) return;
        datas = data.getParcelableArrayListExtra("datas");
        StringBuffer temp = new StringBuffer();
        for (int i = 0; i < datas.size(); i++) {
            // A comma goes before every name and the first one is stripped below, so A and B give
            // ",A,B" and then "A,B"; an empty list gives "".
            temp.append(",");
            temp.append(datas.get(i).getName());
        }
        tv_recivers.setText(temp.toString().replaceFirst(",", ""));
    }


    public void createRoom() {

        // The dialog stays up until one of the two callbacks dismisses it.
        final AsyncLoadingDialog ald = new AsyncLoadingDialog(this);
        ald.setTitle("创建中，请稍候");
        ald.show();

        createSubject = mMUCNameEdit.getText().toString();

        CTIMClient.getInstance().groupManager().creatGroup(datas, createSubject, new CreatGroupListener() {
            @Override
            public void onSuccess(final String roomId, final String roomName, final String roomAvatar) {
                ald.dismiss();
                ZSToast.showToast("创建成功");
                // Opens the chat for the room id, name and avatar the server returned, then
                // finishes so Back does not return to the creation form.
                ChatUtil.createRoomChatActivity(GroupCreateActivity.this, roomId, roomName, roomAvatar);
                GroupCreateActivity.this.finish();
            }

            @Override
            public void onFail(int code, final String msg) {
                ald.dismiss();
                // The server's message is shown as is, and the inputs are kept so the user can
                // retry.
                ZSToast.showToast(msg);
            }
        });
    }
}
