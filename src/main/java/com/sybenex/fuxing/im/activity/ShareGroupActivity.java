/*
 * Lets the user pick a group chat and forward to it the message passed in the launching Intent's
 * "message" extra. Each time the screen resumes, the group list is reloaded from the server into
 * listRoom and the adapter. Tapping a row asks for confirmation, then builds a new outgoing
 * IMMessage for that group, saves it locally and in recent contacts, and sends it as a text, voice
 * or picture group message. mSendMessageListener records the outcome, returns a result Intent and
 * closes the screen. onItemClick depends on mImMessage being set in onCreate and on a successful
 * load having created the adapter.
 */
package com.sybenex.fuxing.im.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.BqqRoomInfo;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.NewBodyGroup;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.listener.GetGroupListListener;
import com.dralero.ctimsdkshort.listener.SendMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.DateUtil;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.dralero.ctimsdkshort.utils.ToastUtils;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.MucRoomListAdapter;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.util.Calendar;
import java.util.List;

/**
 * 转发消息到群聊
 */
public class ShareGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView roomList;
    private RelativeLayout emptyView;
    private Context context;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    /**
     * After the first load this list object is refilled in place, so the list handed to the
     * adapter is the one that changes.
     */
    List<BqqRoomInfo> listRoom;//群聊列表
    private MucRoomListAdapter mucRoomAdapter = null;
    /**
     * The forwarded message from the Intent; mNewMessage is the copy built for the chosen group,
     * shared with mSendMessageListener so its callbacks can update its status.
     */
    private IMMessage mImMessage;
    private IMMessage mNewMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muc_chat_list);
        ButterKnife.bind(this);
        context = this;
        tvFuxingTitle.setText("选择群聊");
        roomList = (ListView) findViewById(R.id.muc_chat_listview);
        emptyView = (RelativeLayout) findViewById(R.id.noData);
        // The empty view stays visible until a load has set an adapter with at least one room.
        roomList.setEmptyView(emptyView);
        roomList.setOnItemClickListener(this);
        // This is null when the extra is missing, and onItemClick reads it without a check.
        mImMessage = getIntent().getParcelableExtra("message");

    }

    @Override
    protected void onResume() {
        // Offset 0 is requested on every resume, so coming back to the screen refreshes the whole
        // list.
        loadRoomList(0);
        super.onResume();
    }


    /**
     * 加载群聊列表
     *
     * @param offset
     */
    private void loadRoomList(int offset) {
        CTIMClient.getInstance().groupManager().getGroupListFromServer(offset, new GetGroupListListener() {

            @Override
            public void onGetGroupListSuccess(List<BqqRoomInfo> bqqRoomInfos) {
                // The first result becomes listRoom itself; later results are copied in with clear
                // and addAll, so the list object first passed to the adapter is the one updated.
                if (null == listRoom) {
                    listRoom = bqqRoomInfos;
                } else {
                    listRoom.clear();
                    listRoom.addAll(bqqRoomInfos);
                }

                // The adapter is created once, on the first successful load; later loads only
                // notify it.
                if (mucRoomAdapter != null) {
                    mucRoomAdapter.notifyDataSetChanged();
                } else {
                    mucRoomAdapter = new MucRoomListAdapter(context, listRoom);
                    roomList.setAdapter(mucRoomAdapter);
                }
            }

            @Override
            public void onGetGroupListFailed(int code, String message) {
                // On failure the previous list and adapter stay as they were and only the server
                // message is shown.
                ZSToast.showToast(message);
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @OnClick(R.id.iv_back)
    public void onOptSelected(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items; a row can be tapped only after a successful
        // load has created the adapter.
        final BqqRoomInfo mucRoom = (BqqRoomInfo) mucRoomAdapter.getItem(position);
        new AlertDialog.Builder(this)
                .setTitle("确定转发吗?")
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The timestamp has millisecond precision in the "yyyy-MM-dd HH:mm:ss.SSS"
                        // pattern and is stored on the new message.
                        String time = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS");

                        mNewMessage = new IMMessage();
                        // Only the three TYPE_*_OUT cases in the switch below send anything, so
                        // the type chosen here decides whether a send happens at all.
                        if (MessageTypes.isOutput(mImMessage.getMsgType())) {
                            mNewMessage.setMsgType(mImMessage.getMsgType());
                        } else {
                            mNewMessage.setMsgType(MessageTypes.getReverseMessageType(mImMessage.getMsgType()));
                        }
                        // The group address is the room id, "/" and the room name; for example, id
                        // "r1" and name "Team" give "r1/Team". Both callbacks compare this value
                        // with the original message's fromSubJid.
                        mNewMessage.setFromSubJid(mucRoom.getRoomid() + "/" + mucRoom.getRoomname());

                        //设置发件人
                        String currentUser = CTIMClient.getInstance().getCurrentUser();
                        String currentNick = CTIMClient.getInstance().getCurrentNick();

                        // The sender field joins the current user and nickname with a comma, as in
                        // "user,nick".
                        mNewMessage.setFname(currentUser + "," + currentNick);
                        mNewMessage.setTime(time);//时间格式
                        mNewMessage.setNoticeType(Notice.GROUPCHAT_MSG);//设置通知类型
                        // Status 0 means sending; the callbacks later set it to 1 for success or
                        // -1 for failure.
                        mNewMessage.setStatus(0);//发送中
                        mNewMessage.setContent(mImMessage.getContent());//发送内容体
                        mNewMessage.setPath(mImMessage.getPath());
                        mNewMessage.setSubject(mucRoom.getSubject());//主题信息

                        // The message is stored before sending so that its database id, as a
                        // string, can be the SDK message id that the callbacks return as msgId or
                        // res.
                        long id = NewMessageManager.getInstance().saveIMMessage(mNewMessage);
                        mNewMessage.setId(id);
                        //更新最近联系人
                        NewMessageManager.getInstance().saveRecentWithReadStatus(mNewMessage);

                        switch (mNewMessage.getMsgType()) {
                            case MessageTypes.TYPE_WORD_OUT:
                                try {
                                    NewBodyGroup body = CTIMClient.getInstance().chatManager().creatGroupTextMessge(id + "", mucRoom.getRoomid(),
                                            mucRoom.getRoomname(), mucRoom.getSubject(), mNewMessage.getContent(), null);
                                    CTIMClient.getInstance().chatManager().sendGroupMessage(body, mSendMessageListener);
                                } catch (Exception e) {
                                    ToastUtils.showToast("信息发送失败");
                                    e.printStackTrace();
                                    // A build or send exception is routed into onError with the
                                    // local id, so the stored row is marked as failed and the
                                    // screen closes, the same as for a server failure.
                                    mSendMessageListener.onError(-1, e.toString(), id + "");
                                }
                                break;
                            case MessageTypes.TYPE_VOC_OUT:
                                try {
                                    NewBodyGroup body = CTIMClient.getInstance().chatManager()
                                            .creatGroupVoiceMessge(id + "", mucRoom.getRoomid(), mucRoom.getRoomname(), mucRoom.getSubject(),
                                                    mNewMessage.getPath(), Integer.parseInt(mNewMessage.getContent()) * 1000);
                                    CTIMClient.getInstance().chatManager().sendGroupMessage(body, mSendMessageListener);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast("信息发送失败");
                                    mSendMessageListener.onError(-1, e.toString(), id + "");
                                }
                                break;
                            case MessageTypes.TYPE_PIC_OUT:
                                try {
                                    NewBodyGroup pic_body = CTIMClient.getInstance().chatManager()
                                            .creatGroupPicMessge(id + "", mucRoom.getRoomid(), mucRoom.getRoomname(),
                                                    mucRoom.getSubject(), mNewMessage.getPath(), null);
                                    CTIMClient.getInstance().chatManager().sendGroupMessage(pic_body, mSendMessageListener);
                                } catch (Exception e) {
                                    ToastUtils.showToast("信息发送失败");
                                    e.printStackTrace();
                                    mSendMessageListener.onError(-1, e.toString(), id + "");
                                }
                                break;
                            // For any other type, the message is saved but nothing is sent and no
                            // callback runs, so the screen stays open.
                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();

    }

    /**
     * All three send paths share this listener, and both callbacks finish the activity with
     * RESULT_OK.
     */
    SendMessageListener mSendMessageListener = new SendMessageListener() {

        @Override
        public void onSuccess(String msgId, String result) {
            //更新原数据库
            NewMessageManager.getInstance().saveResponse2DB(msgId, result);
            mNewMessage.setStatus(1);//发送0,成功1，失败-1
            Intent intent = new Intent();
            // The new message is attached as "currentUser" only when it was forwarded into the
            // same conversation the original came from; otherwise the result Intent has no extra.
            if (mNewMessage.getFromSubJid().equals(mImMessage.getFromSubJid())) {
                intent.putExtra("currentUser", mNewMessage);
            }
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onError(int errorCode, String errorMsg, String res) {
            // res is the local message id string passed to the send call or to the catch blocks
            // above.
            NewMessageManager.getInstance().saveResponse2DBErr(res);
            mNewMessage.setStatus(-1);//发送0,成功1，失败-1
            Intent intent = new Intent();
            if (mNewMessage.getFromSubJid().equals(mImMessage.getFromSubJid())) {
                intent.putExtra("currentUser", mNewMessage);
            }
            setResult(RESULT_OK, intent);
            finish();

        }
    };
}
