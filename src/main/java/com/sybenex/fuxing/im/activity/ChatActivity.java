/*
 * Screen for a one-to-one chat, built on AChatActivity, which supplies the message list, the peer
 * jid and name, and the connection state. Each outgoing text, picture or voice message is first
 * stored as a row in the local database and shown. The SDK chat manager then builds it with the
 * row id as its message id and sends it, and sendFailed marks the row when the connection is down
 * or building fails. ChatInputBar collects input and calls back through the Sender methods;
 * recording needs RECORD_AUDIO, requested through the generated permissions dispatcher. Results
 * from the chat-info screen can close the page or clear the list.
 */
package com.sybenex.fuxing.im.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.BaseNewBody;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.NewBody;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.listener.UploadFileListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.DateUtil;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.MessageListAdapter;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.widget.refresh.PullToRefreshBase;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import java.util.Calendar;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

/**
 * 单人聊天：文字、表情、图片、语音，长按转发，右上角进入聊天信息
 */
@RuntimePermissions
public class ChatActivity extends AChatActivity implements ChatInputBar.Sender {
    /**
     * Request code for the chat-info screen; onActivityResult uses it to tell that result apart
     * from REQ_FORWARD and the input bar's own requests.
     */
    private static final int REQ_CFG = 10;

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

    private ChatInputBar inputBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a missing list closes the page without binding views
        // or setting up the adapter.
        if (getMessages() == null) {
            ZSToast.showToast("聊天对象不存在");
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        tvFuxingTitle.setText(toname);
        ivAdd.setVisibility(View.VISIBLE);

        conn_hint = (LinearLayout) findViewById(R.id.conn_hint);
        conn_hint.setVisibility(isConnected() ? View.GONE : View.VISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.lv_chat);
        adapter = new MessageListAdapter(this, getMessages(), tojid, toname);
        listView.setAdapter(adapter);
        //下拉加载更早的记录
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadOlder(tojid, getMessages());
            }
        });
        registerForContextMenu(listView.getRefreshableView());
        inputBar = new ChatInputBar(this, this);
        letListViewToBottom(true);
        // Selecting position size() scrolls to the end of the list, so the newest message is
        // visible on open.
        listView.getRefreshableView().setSelection(getMessages().size());

        //从其他页面带来的消息直接发送
        String message = getIntent().getStringExtra("message");
        // Sent only after the list and input bar are set up, because sendText adds a row and
        // redraws the adapter.
        if (message != null && message.length() > 0) {
            sendText(message);
        }
    }

    @Override
    public void updateChatTitle(String from) {
        tvFuxingTitle.setText(from);
    }

    @OnClick({R.id.iv_back, R.id.iv_add})
    public void myOnclick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(this, ChatCfgActivity.class);
                intent.putExtra("tojid", tojid);
                intent.putExtra("toname", toname);
                // Started for a result, so a deleted friend or cleared history can be handled in
                // onActivityResult.
                startActivityForResult(intent, REQ_CFG);
                break;
        }
    }

    //----------------------------------------发送----------------------------------------

    /**
     * 先存一条发送中的消息入库并显示，返回它
     */
    private IMMessage addOutMessage(int msgType, String content, String path) {
        IMMessage m = new IMMessage();
        m.setMsgType(msgType);
        m.setFromSubJid(tojid);
        m.setFname(toname);
        m.setTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS"));
        m.setNoticeType(Notice.CHAT_MSG);
        m.setStatus(0);
        m.setContent(content);
        m.setPath(path);
        m.setId(NewMessageManager.getInstance().saveIMMessage(m));
        NewMessageManager.getInstance().saveRecentWithReadStatus(m);
        getMessages().add(m);
        resh();
        return m;
    }

    /**
     * A null body from any create call or upload callback ends as a failed row rather than an
     * exception.
     */
    private void send(NewBody body, IMMessage m) {
        //未连接时发不出去，直接标为失败
        if (body == null || !isConnected()) {
            sendFailed(m);
            return;
        }
        CTIMClient.getInstance().chatManager().sendMessage(body, sentListener(m));
    }

    @Override
    public void sendText(String text) {
        IMMessage m = addOutMessage(MessageTypes.TYPE_WORD_OUT, text, null);
        try {
            // The row id becomes the message id as a string: id 57 gives "57".
            send(CTIMClient.getInstance().chatManager().creatTextMessge(m.getId() + "", tojid, toname, text), m);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed(m);
        }
    }

    @Override
    public void sendPicture(String path) {
        // Pictures store the text "null" as content and keep the image in path.
        final IMMessage m = addOutMessage(MessageTypes.TYPE_PIC_OUT, "null", path);
        try {
            //先上传原图，对方才能查看原图；上传失败时仍发出缩略图
            UploadFileListener uploaded = new UploadFileListener() {
                @Override
                public void onUploadSuccess(BaseNewBody body) {
                    send((NewBody) body, m);
                }

                @Override
                public void onUploadFail(BaseNewBody body) {
                    send((NewBody) body, m);
                }
            };
            // A null return counts as failure right away; otherwise send runs later from one of
            // the upload callbacks, whether the upload succeeded or failed.
            if (CTIMClient.getInstance().chatManager().creatPicMessage(m.getId() + "", tojid, toname, path, uploaded) == null) {
                sendFailed(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed(m);
        }
    }

    @Override
    public void sendVoice(String path, int seconds) {
        // Content holds the duration in seconds as text, while the SDK gets milliseconds: 7
        // seconds is stored as "7" and passed as 7000.
        IMMessage m = addOutMessage(MessageTypes.TYPE_VOC_OUT, String.valueOf(seconds), path);
        try {
            send(CTIMClient.getInstance().chatManager().creatVoiceMessge(m.getId() + "", tojid, toname, path, seconds * 1000), m);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed(m);
        }
    }

    //----------------------------------------录音权限----------------------------------------

    @Override
    public void askVoice() {
        // The generated dispatcher calls audioPermission once RECORD_AUDIO is granted, asking the
        // user first when needed.
        ChatActivityPermissionsDispatcher.audioPermissionWithPermissionCheck(this);
    }

    @Override
    public void onHoldTalk(View v, MotionEvent event) {
        // The same check for press-and-hold recording, passing the touch view and event through to
        // audioPermission2.
        ChatActivityPermissionsDispatcher.audioPermission2WithPermissionCheck(this, v, event);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void audioPermission() {
        hasvoicegrant = true;
        inputBar.showVoiceMode(true);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void audioPermission2(View v, MotionEvent event) {
        hasvoicegrant = true;
        inputBar.record(v, event);
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void audioOnNeverAskAgain() {
        // The input bar shows its own hint once the user has blocked the permission request for
        // good.
        inputBar.showNeverAskAgain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher runs first so it can call the annotated methods, then the input bar sees
        // the same result.
        ChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        inputBar.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input bar handles its own request codes first; for any other request, a result that
        // is not OK or has no data stops here.
        if (inputBar.onActivityResult(requestCode, resultCode, data) || resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_CFG) {
            if ("yes".equals(data.getStringExtra("yes"))) {
                //好友已删除
                finish();
                return;
            }
            if (data.getBooleanExtra("isClearData", false)) {
                // Only the list shown on this page is emptied and redrawn.
                getMessages().clear();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQ_FORWARD) {
            //转发给当前聊天人时显示在本页
            IMMessage current = data.getParcelableExtra("currentUser");
            // A missing currentUser extra means the forward went to someone else, so this page is
            // left unchanged.
            if (current != null) {
                getMessages().add(current);
                resh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //离开时清除未读数
        NewMessageManager.getInstance().updateRecentStatus(tojid, 0);
    }

    @Override
    public void onDestroy() {
        // The adapter is null when onCreate returned early for a missing chat, so it is checked
        // before being released.
        if (adapter != null) {
            adapter.onDestory();
        }
        super.onDestroy();
    }
}
