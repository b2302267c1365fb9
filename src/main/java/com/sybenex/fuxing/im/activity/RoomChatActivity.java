/*
 * Runs a group chat screen keyed by roomKey, formed as "roomID/mucRoomJid"; this key ties together
 * the local message store, the recent list and the incoming broadcasts. Stored messages are loaded
 * and sorted first. Then ChatInputBar takes the input and calls back the Sender methods here. Each
 * send saves and shows a local outgoing message before handing an SDK group message body to the
 * chat manager, with failures routed to sendFailed. Local broadcasts add new messages for this
 * room, show connection state, and close or rename the screen. Typing "@" opens a member picker
 * whose choices travel with the next text message. Permission and activity results reach the input
 * bar before this screen handles them.
 */
package com.sybenex.fuxing.im.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.dralero.ctimsdkshort.bean.NewBodyGroup;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.listener.GetGroupMembersListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.DateUtil;
import com.dralero.ctimsdkshort.utils.MessageTypes;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.MessageListAdapter;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.widget.refresh.PullToRefreshBase;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.RuntimePermissions;

/**
 * 群聊：会话键为 roomID + "/" + mucRoomJid，右上角进入群资料
 */
@RuntimePermissions
public class RoomChatActivity extends AChatActivity implements ChatInputBar.Sender {
    /**
     * Must differ from ChatInputBar's 21 and 22, which the input bar claims in onActivityResult.
     */
    private static final int REQ_CONF = 12;

    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.iv_add)
    ImageView ivAdd;

    private String subject;
    private String roomID;
    private String mucRoomJid;
    /**
     * Only passed on to the group settings screen.
     */
    private boolean isOnline;
    /**
     * For example, roomID "A" and mucRoomJid "B" give "A/B". The same key is checked against the
     * broadcast "roomid" extra and each message's fromSubJid.
     */
    private String roomKey;
    /**
     * The adapter shows this very list, so adding to or clearing it needs notifyDataSetChanged to
     * appear.
     */
    private List<IMMessage> messages;
    private BroadcastReceiver groupReceiver;
    private ChatInputBar inputBar;
    /**
     * Pairs of (nickname, account) chosen through "@". A copy goes with the next text message, and
     * the list is cleared once that send succeeds.
     */
    private final List<Pair<String, String>> atIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        subject = getIntent().getStringExtra("subject");
        roomID = getIntent().getStringExtra("roomID");
        mucRoomJid = getIntent().getStringExtra("mucRoomJid");
        isOnline = getIntent().getBooleanExtra("IM_ISONLINE_ORG", false);
        roomKey = roomID + "/" + mucRoomJid;
        tvFuxingTitle.setText(subject);
        ivAdd.setVisibility(View.VISIBLE);

        // Page 1 of the stored messages for this room, sorted by IMMessage's natural order before
        // being shown.
        messages = NewMessageManager.getInstance().getMessageListByFrom(roomKey, 1, PAGE_SIZE);
        if (messages == null) {
            messages = new ArrayList<>();
        }
        Collections.sort(messages);
        conn_hint = (LinearLayout) findViewById(R.id.conn_hint);
        // The connection banner starts from the current state and is then kept up to date by the
        // "action_reconnect_state" broadcast.
        conn_hint.setVisibility(isConnected() ? View.GONE : View.VISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.lv_chat);
        adapter = new MessageListAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passes the list being shown so the base class can load earlier messages of this
                // room into it.
                loadOlder(roomKey, messages);
            }
        });
        registerForContextMenu(listView.getRefreshableView());
        // Created after setContentView and bind because the bar looks up its views on this
        // activity; it also registers this activity as its Sender.
        inputBar = new ChatInputBar(this, this);
        ((EditText) findViewById(R.id.et_msg)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when a single "@" character was inserted. For example, typing "@"
                // after "hi " gives start 3, so the name goes in at index 4, right after the "@".
                // Inserting the name later changes several characters at once and does not trigger
                // this again.
                if (count == 1 && s.charAt(start) == '@') {
                    chooseAtMember(start + 1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens scrolled to the newest message.
        letListViewToBottom(true);
        listView.getRefreshableView().setSelection(messages.size());

        //群消息和网络状态
        groupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the extra is missing, the default of true treats the state as connected and
                // hides the banner.
                if ("action_reconnect_state".equals(intent.getAction())) {
                    conn_hint.setVisibility(intent.getBooleanExtra("reconnect_state", true) ? View.GONE : View.VISIBLE);
                    return;
                }
                // Delete and rename broadcasts carry "roomid". When it matches this room, every
                // action other than delete is handled as a rename.
                if (roomKey.equals(intent.getStringExtra("roomid"))) {
                    //群已解散或自己被移出：关闭；群改名：换标题
                    if ("ACTION_DELETE_GROUP".equals(intent.getAction())) {
                        finish();
                    } else {
                        subject = intent.getStringExtra("newName");
                        tvFuxingTitle.setText(subject);
                    }
                    return;
                }
                IMMessage message = intent.getParcelableExtra("immessage.keycbank");
                // Group messages for other rooms are ignored.
                if (message != null && roomKey.equals(message.getFromSubJid())) {
                    messages.add(message);
                    adapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.groupmessage");
        filter.addAction("action_reconnect_state");
        filter.addAction("ACTION_DELETE_GROUP");
        filter.addAction("ACTION_UPDATE_GROUPNAME");
        // Registered with the local broadcast manager and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(groupReceiver, filter);

        // A message handed in through the intent is sent as soon as the screen is built. Type
        // TYPE_PIC_OUT treats it as an image path, and any other type sends it as text.
        String message = getIntent().getStringExtra("message");
        if (message != null && message.length() > 0) {
            if (getIntent().getIntExtra("messageType", MessageTypes.TYPE_WORD_OUT) == MessageTypes.TYPE_PIC_OUT) {
                sendPicture(message);
            } else {
                sendText(message);
            }
        }
    }

    @OnClick({R.id.iv_add, R.id.iv_back})
    public void onOptSelected(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                // Opens group settings; the result comes back under REQ_CONF to onActivityResult.
                Intent intent = new Intent(this, GroupConfActivity.class);
                intent.putExtra("mucRoomJid", mucRoomJid);
                intent.putExtra("roomID", roomID);
                intent.putExtra("IM_ISONLINE_ORG", isOnline);
                intent.putExtra("roomSubject", subject);
                startActivityForResult(intent, REQ_CONF);
                break;
        }
    }

    //----------------------------------------@群成员----------------------------------------

    /**
     * 输入@后选择要提醒的群成员，名字插在@后，发送时带上成员账号
     */
    private void chooseAtMember(final int index) {
        // Members are fetched from the server on each "@", and the insert index is captured so the
        // name lands after that "@". Both success variants lead to the same picker.
        CTIMClient.getInstance().groupManager().queryGroupMember(roomID, new GetGroupMembersListener() {
            @Override
            public void onGetGroupMembersSuccess(List<MainPageItem> data, boolean isOwner) {
                showAtMembers(index, data);
            }

            @Override
            public void onGetGroupMembersSuccess(String notice, List<MainPageItem> data, boolean isOwner) {
                showAtMembers(index, data);
            }

            @Override
            public void onGetGroupMembersFailed(int code, String message) {
                ZSToast.showToast("网络差，请重试");
            }
        });
    }

    private void showAtMembers(final int index, List<MainPageItem> data) {
        final List<MainPageItem> others = new ArrayList<>();
        for (MainPageItem item : data) {
            // The current user is left out by comparing each member's account name with the
            // logged-in account.
            if (!item.getName().equals(CTIMClient.getInstance().getCurrentUser())) {
                others.add(item);
            }
        }
        // names is built in the same order as others, so the dialog's which index picks the
        // matching member.
        String[] names = new String[others.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = others.get(i).getNickname();
        }
        new AlertDialog.Builder(this).setTitle("选择提醒的人").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainPageItem item = others.get(which);
                ((EditText) findViewById(R.id.et_msg)).getText().insert(index, item.getNickname() + " ");
                atIds.add(new Pair<>(item.getNickname(), item.getName()));
            }
        }).show();
    }

    //----------------------------------------发送----------------------------------------

    private IMMessage addOutMessage(int msgType, String content, String path) {
        // Saves and shows the outgoing message before any network call, so it appears even if
        // sending then fails. The id returned by the store becomes the SDK message id through
        // m.getId() + "".
        IMMessage m = new IMMessage();
        m.setMsgType(msgType);
        m.setFromSubJid(roomKey);
        // The sender field is stored as "account,nickname".
        m.setFname(CTIMClient.getInstance().getCurrentUser() + "," + CTIMClient.getInstance().getCurrentNick());
        m.setTime(DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss.SSS"));
        m.setNoticeType(Notice.GROUPCHAT_MSG);
        m.setStatus(0);
        m.setContent(content);
        m.setPath(path);
        m.setSubject(subject);
        m.setId(NewMessageManager.getInstance().saveIMMessage(m));
        NewMessageManager.getInstance().saveRecentWithReadStatus(m);
        messages.add(m);
        adapter.notifyDataSetChanged();
        return m;
    }

    private void send(NewBodyGroup body, IMMessage m) {
        // When the SDK builder returns no body, the message is marked failed through the base
        // class instead of being sent.
        if (body == null) {
            sendFailed(m);
            return;
        }
        CTIMClient.getInstance().chatManager().sendGroupMessage(body, sentListener(m));
    }

    @Override
    public void sendText(String text) {
        IMMessage m = addOutMessage(MessageTypes.TYPE_WORD_OUT, text, null);
        try {
            // A copy of atIds goes into the body, so clearing the field afterwards leaves the
            // message untouched. If building or sending throws, the mentions stay for the next
            // message.
            send(CTIMClient.getInstance().chatManager().creatGroupTextMessge(m.getId() + "", roomID, mucRoomJid, subject, text, new ArrayList<>(atIds)), m);
            atIds.clear();
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed(m);
        }
    }

    @Override
    public void sendPicture(String path) {
        // Picture messages store the literal text "null" as content and keep the file in path.
        IMMessage m = addOutMessage(MessageTypes.TYPE_PIC_OUT, "null", path);
        try {
            send(CTIMClient.getInstance().chatManager().creatGroupPicMessge(m.getId() + "", roomID, mucRoomJid, subject, path, null), m);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed(m);
        }
    }

    @Override
    public void sendVoice(String path, int seconds) {
        // Content keeps the length in seconds as text, while the SDK receives milliseconds; 3
        // seconds becomes 3000.
        IMMessage m = addOutMessage(MessageTypes.TYPE_VOC_OUT, String.valueOf(seconds), path);
        try {
            send(CTIMClient.getInstance().chatManager().creatGroupVoiceMessge(m.getId() + "", roomID, mucRoomJid, subject, path, seconds * 1000), m);
        } catch (Exception e) {
            e.printStackTrace();
            sendFailed(m);
        }
    }

    //----------------------------------------录音权限----------------------------------------

    @Override
    public void askVoice() {
        // The PermissionsDispatcher class generated from the annotations below checks
        // RECORD_AUDIO, then calls audioPermission or asks for the permission.
        RoomChatActivityPermissionsDispatcher.audioPermissionWithPermissionCheck(this);
    }

    @Override
    public void onHoldTalk(View v, MotionEvent event) {
        // Every hold-to-talk touch event passes through the same check. When permission is held,
        // record receives the event right away.
        RoomChatActivityPermissionsDispatcher.audioPermission2WithPermissionCheck(this, v, event);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void audioPermission() {
        // Records the grant in the base-class field before switching the bar to voice input.
        hasvoicegrant = true;
        inputBar.showVoiceMode(true);
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void audioPermission2(View v, MotionEvent event) {
        hasvoicegrant = true;
        inputBar.record(v, event);
    }

    /**
     * After a permanent denial, shows a dialog that leads to the app's settings page.
     */
    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void onNeverAskAgainaudio() {
        inputBar.showNeverAskAgain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher handles the audio requests, and the input bar then acts on its camera
        // request code.
        RoomChatActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        inputBar.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input bar takes its own request codes first. Any other result that was cancelled or
        // carries no data is then ignored.
        if (inputBar.onActivityResult(requestCode, resultCode, data) || resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_CONF) {
            // "closeFlag" means the group is gone for this user, so the screen closes.
            if (data.getBooleanExtra("closeFlag", false)) {
                //群已解散
                finish();
                return;
            }
            // "isClearData" empties only the list shown here.
            if (data.getBooleanExtra("isClearData", false)) {
                messages.clear();
                adapter.notifyDataSetChanged();
            }
            // A new group name from settings updates both the stored subject and the title.
            String newName = data.getStringExtra("newName");
            if (newName != null) {
                subject = newName;
                tvFuxingTitle.setText(newName);
            }
        } else if (requestCode == REQ_FORWARD) {
            // The message returned under "currentUser" is appended to the visible list.
            IMMessage current = data.getParcelableExtra("currentUser");
            if (current != null) {
                messages.add(current);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen leaves the foreground, sets this room's recent entry status to 0.
        NewMessageManager.getInstance().updateRecentStatus(roomKey, 0);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver added in onCreate, and lets the adapter clean up before the
        // base class is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupReceiver);
        adapter.onDestory();
        super.onDestroy();
    }
}
