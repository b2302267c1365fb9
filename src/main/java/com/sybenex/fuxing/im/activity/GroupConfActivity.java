/*
 * Runs a group chat's settings screen: the member grid, group name and notice, a pin-to-top
 * toggle, clearing local history and deleting the group. onCreate reads the room identifiers from
 * the launching Intent and wires the views and click handlers. onResume reloads the members every
 * time the screen returns, so the grid refreshes after kicking or inviting. The member query
 * callback rebuilds the shared list, appends action entries and posts to InternalHandler, which
 * refreshes the adapter and hides the progress bar. Results the caller must act on, such as
 * cleared history, a new name or a destroyed group, pile up as extras on the single result Intent
 * mData.
 */
package com.sybenex.fuxing.im.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.MainPageItem;
import com.dralero.ctimsdkshort.listener.CTIMCallBack;
import com.dralero.ctimsdkshort.listener.GetGroupMembersListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.ThreadUtils;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.GroupMemberAdapter;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.im.view.AsyncLoadingDialog;
import com.sybenex.fuxing.im.view.MyGridView;
import com.sybenex.fuxing.utils.DialogUtils;
import com.sybenex.fuxing.utils.ZSToast;
import com.sybenex.fuxing.view.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The checked-change listener serves only the pin toggle; onCheckedChanged filters by view id.
 */
public class GroupConfActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Compared with the full list size, which includes the action entries. For an owner the list
     * holds the members plus the invite and delete entries, so a size of 5 means 3 real members,
     * and kicking is refused.
     */
    public static final int MIN_NUM = 5;
    private String selectLists;
    /**
     * Backs the grid adapter and is changed in place. After the real members it ends with entries
     * named "邀请" and, for owners, "删除", which the click handler treats as actions. It stays empty
     * until the first member query succeeds.
     */
    private ArrayList<MainPageItem> list;
    private String roomID;
    private String mucRoomJid;
    private MyGridView gridview;
    private GroupMemberAdapter adapter;
    private Context context;
    private Button btn_delete;
    private InternalHandler mHandler;
    private ProgressBar pb_groupconf;
    private TextView roomname;
    private LinearLayout ll_groupname, ll_group_notice;
    /**
     * One Intent is reused for every setResult call, so extras set earlier (isClearData, newName)
     * are still present when later ones are added.
     */
    private Intent mData;
    private boolean istop = false;
    private ToggleButton switch2;
    /**
     * Set only by the member query; until that succeeds it is false, so the notice row ignores
     * taps.
     */
    private boolean isowner = false;
    private boolean isOnline = false;
    private TextView tv_notice;

    private LinearLayout clearData;
    private LinearLayout delAndExit;
    @BindView(R.id.tv_main_title)
    TextView tvFuxingTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.group_conf);
        ButterKnife.bind(this);
        mucRoomJid = getIntent().getStringExtra("mucRoomJid");
        roomID = getIntent().getStringExtra("roomID");
        isOnline = getIntent().getBooleanExtra("IM_ISONLINE_ORG", false);
        list = new ArrayList<>();
        adapter = new GroupMemberAdapter(context, list);
        mHandler = new InternalHandler(this);
        mData = new Intent();
        // The pin flag is stored per conversation under the key roomID/mucRoomJid, the same key
        // that writeSetting writes.
        SharedPreferences settings = getSharedPreferences("setting.group.top", MODE_PRIVATE);
        istop = settings.getBoolean(roomID + "/" + mucRoomJid, false);
        roomname = (TextView) findViewById(R.id.roomname);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        ll_groupname = (LinearLayout) findViewById(R.id.ll_groupname);
        ll_group_notice = (LinearLayout) findViewById(R.id.ll_group_notice);

        switch2 = (ToggleButton) findViewById(R.id.switch2);
        switch2.setOnCheckedChangeListener(this);
        // The listener is already attached, so if this changes the toggle's state,
        // onCheckedChanged writes the loaded value back unchanged.
        switch2.setChecked(istop);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        roomname.setText(getIntent().getStringExtra("roomSubject"));
        pb_groupconf = (ProgressBar) findViewById(R.id.pb_groupconf);
        gridview = (MyGridView) findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
                Intent itent = new Intent();
                // Entries are dispatched by their name: the two action entries first, then any
                // other entry is treated as a member.
                String name = list.get(pos).getName();
                if ("邀请".equals(name)) {
                    Intent intent = new Intent();
                    intent.putExtra("mode", PepSlct4MarkActivity.MODE_EDIT);
                    ArrayList<FriendBean> lists = new ArrayList<FriendBean>();
                    // Every list entry, including the invite entry itself, is passed in as already
                    // selected, so the picker can mark the current members.
                    for (int i = 0; i < list.size(); i++) {
                        MainPageItem member = list.get(i);
                        FriendBean friend = new FriendBean();
                        friend.setName(member.getNickname());
                        friend.setUsername(member.getName());
                        lists.add(friend);
                    }
                    intent.putParcelableArrayListExtra("data_slcted", lists);
                    intent.setClass(GroupConfActivity.this, PepSlct4MarkActivity.class);
                    // Request code 2 is what onActivityResult checks before it invites the
                    // returned friends.
                    startActivityForResult(intent, 2);
                } else if ("删除".equals(name)) {
                    if (list.size() <= MIN_NUM) {
                        ZSToast.showToast("群人数不可少于三人");
                        return;
                    }
                    itent.setClass(context, KickActivity.class);
                    itent.putExtra("roomID", roomID);
                    itent.putExtra("mucRoomJid", mucRoomJid);
                    // The whole list is passed, action entries included.
                    itent.putParcelableArrayListExtra("data", list);
                    startActivity(itent);
                } else {
                    // The member's JID is built from the member name, "@" and the XMPP service
                    // name taken from the SDK settings.
                    itent.putExtra("tojid", list.get(pos).getName()
                            + "@" + CTIMClient.getInstance().getModuleManager().getSetting().xmppServiceName());
                    itent.putExtra("toname", list.get(pos).getNickname());
                    itent.setClass(context, PersonInfoActivity.class);
                    startActivity(itent);
                }
            }
        });

        clearData = (LinearLayout) findViewById(R.id.clearData);
        clearData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(context, "", "清除群聊天记录吗?", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local messages are removed under the same roomID/mucRoomJid conversation
                        // key used for the pin flag.
                        NewMessageManager.getInstance().delMsgList(roomID + "/" + mucRoomJid);
                        mData.putExtra("isClearData", true);
                        setResult(RESULT_OK, mData);
                        ZSToast.showToast("清除成功");
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }
        });
        delAndExit = (LinearLayout) findViewById(R.id.delAndExit);
        delAndExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means the member query has not succeeded yet, so ownership cannot
                // be checked.
                if (list.size() == 0) {
                    ZSToast.showToast("请等待");
                    return;
                }
                // flag becomes 1 only when the current user's entry has the role "owner". The loop
                // stops at the first entry matching the current user, whatever its role.
                int flag = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getName().equals(CTIMClient.getInstance().getCurrentUser())) {
                        if (list.get(i).getRole().equals("owner")) {
                            flag = 1;
                        }
                        break;
                    }
                }
                if (flag != 0) {
                    AsyncLoadingDialog dialog = new AsyncLoadingDialog(GroupConfActivity.this);
                    dialog.setTitle("确定删除该群?");
                    dialog.setContent("删除后本地聊天记录也将同时删除");
                    dialog.setOnConfirmButtonListner(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteGroup(v);
                        }
                    });
                    dialog.show();
                    dialog.toggle();

                } else {
                    ZSToast.showToast("无权限");
                }
            }
        });


        ll_group_notice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an owner can open the notice editor; for other users the tap does nothing.
                if (!isowner) {
                    return;
                }
                Intent itent2 = new Intent();
                itent2.setClass(GroupConfActivity.this, GroupNoticeActivity.class);
                itent2.putExtra("roomid", roomID);
                startActivity(itent2);
            }
        });
        ll_groupname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupConfActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View layout = inflater.inflate(R.layout.dialogcontent_input, null);
                final EditText ed_input = (EditText) layout.findViewById(R.id.ed_input);
                // The input is capped at 16 characters, which matches the limit stated in the
                // dialog message.
                ed_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                ed_input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(layout);
                // The confirming handler is attached to the negative button, and the positive
                // button has no handler, so it only dismisses the dialog.
                builder.setTitle("修改群名称").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable info = ed_input.getText();
                        // Empty input and input made only of whitespace are both rejected. For
                        // example, "   " matches \s+ and shows the prompt again.
                        if (info == null || info.toString() == null || info.toString().equals("")
                                || info.toString().matches("\\s+")) {
                            ZSToast.showToast("请输入");
                            return;
                        }
                        final String newName = info.toString();
                        CTIMClient.getInstance().groupManager().changeGroupName(newName, roomID, mucRoomJid, new CTIMCallBack() {

                            @Override
                            public void onSuccess(String result) {
                                // The stored group record is updated on a worker thread, while the
                                // conversation title, the header text and the activity result are
                                // updated directly in this callback.
                                ThreadUtils.runOnSubThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NewMessageManager.getInstance().updateGroupName(roomID, newName, mucRoomJid);
                                    }
                                });
                                NewMessageManager.getInstance().updateConversationName(roomID + "/" + mucRoomJid, newName);
                                roomname.setText(newName);
                                mData.putExtra("newName", newName);
                                setResult(RESULT_OK, mData);
                                ZSToast.showToast(result);
                            }

                            @Override
                            public void onFail(int code, String message) {
                                ZSToast.showToast(message);
                            }
                        });
                    }
                }).setPositiveButton("取消", null).setMessage("请输入16个字以内的群名称").create().show();
            }
        });
        tvFuxingTitle.setText("群资料");
    }

    /**
     * Shows a blocking progress dialog while the group is destroyed through the SDK. It closes the
     * dialog on either outcome and finishes the activity only on success.
     */
    public void deleteGroup(View v) {
        final AsyncLoadingDialog ald = new AsyncLoadingDialog(this);
        ald.setTitle("请等待");
        ald.show();
        CTIMClient.getInstance().groupManager().destoryGroup(roomID, mucRoomJid, new CTIMCallBack() {

            @Override
            public void onSuccess(String result) {
                // On success all local chat data for the conversation is removed before the screen
                // closes.
                NewMessageManager.getInstance().delChatAll(roomID + "/" + mucRoomJid);
                ald.dismiss();
                ZSToast.showToast(result);
                // closeFlag tells the calling screen the group no longer exists.
                mData.putExtra("closeFlag", true);
                setResult(RESULT_OK, mData);
                finish();
            }

            @Override
            public void onFail(int code, String message) {
                ald.dismiss();
                ZSToast.showToast(message);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The members are queried again on every resume, so the grid reflects changes made in
        // KickActivity or by invitations.
        queryRoomMember();
    }

    // 初始化 群成员
    private void queryRoomMember() {
        // The SDK may report success through either of two callbacks, with or without a notice.
        // Both rebuild the list the same way.
        CTIMClient.getInstance().groupManager().queryGroupMember(roomID, new GetGroupMembersListener() {
            @Override
            public void onGetGroupMembersSuccess(List<MainPageItem> data, boolean isOnwer) {
                // The list is cleared and refilled in place, because the adapter holds this same
                // list.
                list.clear();
                for (int i = 0; i < data.size(); i++) {
                    MainPageItem item = data.get(i);
                    list.add(item);
                }
                list.add(new MainPageItem("邀请", "邀请", R.drawable.group_chat_add, null));
                isowner = isOnwer;
                // In this variant the delete entry and button appear only for an owner who is not
                // in the online organization mode. The notice variant below checks ownership
                // alone.
                if (isowner && !isOnline) {
                    btn_delete.setVisibility(View.VISIBLE);
                    MainPageItem lastItem = new MainPageItem("删除", "删除", R.drawable.group_chat_del, null);
                    list.add(lastItem);
                }
                // The UI refresh goes through InternalHandler rather than touching the adapter
                // here.
                mHandler.sendEmptyMessage(0);
            }

            @Override
            public void onGetGroupMembersFailed(int errorcode, String message) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onGetGroupMembersSuccess(String notice, List<MainPageItem> data, boolean isOnwer) {
                // An empty notice or the literal text "null" leaves the notice view as it was.
                if (!TextUtils.isEmpty(notice) && !notice.equals("null")) {
                    tv_notice.setText(notice);
                }
                list.clear();
                for (int i = 0; i < data.size(); i++) {
                    MainPageItem item = data.get(i);
                    list.add(item);
                }
                list.add(new MainPageItem("邀请", "邀请", R.drawable.group_chat_add, null));
                isowner = isOnwer;
                if (isowner) {
                    btn_delete.setVisibility(View.VISIBLE);
                    MainPageItem lastItem = new MainPageItem("删除", "删除", R.drawable.group_chat_del, null);
                    list.add(lastItem);
                }
                mHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker that returns no data, for example on cancel, is ignored.
        if (data == null) {
            return;
        }

        if (resultCode == RESULT_OK) {
            // 如果选中了好友，结果回传过来
            switch (requestCode) {
                case 1:
                    // The list's toString form has its brackets stripped. For example, [a, b]
                    // becomes "a, b".
                    selectLists = data.getStringArrayListExtra("recivers").toString();
                    if (selectLists == null || selectLists.length() == 0) {
                        return;
                    }
                    selectLists = selectLists.substring(1, selectLists.length() - 1);
                    break;
                case 2:
                    Log.d("onActivityResult", "onActivityResult");
                    ArrayList<FriendBean> friends = data.getParcelableArrayListExtra("datas");
                    if (friends == null) {
                        return;
                    }
                    // Nothing is sent when every picked friend is already in the list.
                    if (isDataAllContains(friends)) {
                        return;
                    }
                    invitePeople(friends);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts the matches between picked usernames and list entry names, and returns true when the
     * count equals the number of friends. For example, 3 friends with 2 already in the group give
     * a count of 2, which is not 3, so the result is false and the invite proceeds. An empty
     * friends list returns true.
     */
    private boolean isDataAllContains(ArrayList<FriendBean> friends) {
        int count = 0;
        for (int i = 0; i < friends.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (friends.get(i).getUsername().equals(list.get(j).getName())) {
                    count++;
                }
            }
        }
        if (count == friends.size()) {
            return true;
        }
        return false;
    }

    // 邀请更多成员，调用邀请API
    private void invitePeople(ArrayList<FriendBean> friends) {
        // The friends are copied into a new list before being passed to the SDK together with the
        // current member list.
        ArrayList<FriendBean> friendlist = new ArrayList<>();
        friendlist.addAll(friends);
        CTIMClient.getInstance().groupManager().addUsersToGroup(friendlist, list, roomID, new CTIMCallBack() {

            @Override
            public void onSuccess(String result) {
                // Reloading the members after a successful invite refreshes the grid with the new
                // people.
                queryRoomMember();
            }

            @Override
            public void onFail(int code, String message) {
                ZSToast.showToast(message);
            }
        });
    }

    // 处理群成员变化
    private class InternalHandler extends Handler {
        private WeakReference<Activity> weakRefActivity;

        public InternalHandler(Activity activity) {
            super();
            this.weakRefActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = weakRefActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        pb_groupconf.setVisibility(View.GONE);
                        break;
                    // On failure the progress bar is hidden and the user is asked to reopen the
                    // screen. The adapter is not refreshed.
                    case 1:
                        pb_groupconf.setVisibility(View.GONE);
                        ZSToast.showToast("网络差，请重新打开");
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishing directly delivers whatever result was set earlier through mData.
        finish();
    }

    /**
     * The click binding is done by GroupConfActivity_ViewBinding, which routes back-arrow taps
     * here.
     */
    @OnClick({R.id.iv_back})
    public void onOptSelected(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switch2) {
            writeSetting("setting.group.top", isChecked);
        }
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns. The key
     * matches the one read in onCreate.
     */
    private void writeSetting(String prefsName, boolean isChecked) {
        SharedPreferences settings = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(roomID + "/" + mucRoomJid, isChecked);
        editor.commit();
    }

}
