/*
 * Shows the list of recent chat and group conversations and keeps it current. The list is loaded
 * from NewMessageManager on each resume, sorted newest-first, and pinned entries are then moved to
 * the front using the "setting.group.top" preferences. Local broadcasts handled by
 * ContacterReceiver update entries in place: new messages, deletions, renames and reconnect state.
 * After a reconnect, offline messages are fetched and sent back out as message broadcasts, and the
 * same receiver handles them. The receiver and the AvatarManager observer are registered in
 * onCreateView and released in onDestroyView, so the two methods must stay paired.
 */
package com.sybenex.fuxing.view.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.Notice;
import com.dralero.ctimsdkshort.chat.ChatManager;
import com.dralero.ctimsdkshort.listener.GetOffLineMsgListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.ThreadUtils;
import com.sybenex.fuxing.R;
import com.sybenex.fuxing.im.adapter.MessageAdapter;
import com.sybenex.fuxing.im.model.ChartHisBean;
import com.sybenex.fuxing.im.utils.AvatarManager;
import com.sybenex.fuxing.im.utils.ChatUtil;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.UIUtils;
import com.sybenex.fuxing.utils.ZSLog;
import com.sybenex.fuxing.view.MainActivity;
import com.sybenex.fuxing.view.base.BaseFragment;
import com.sybenex.fuxing.widget.refresh.PullToRefreshBase;
import com.sybenex.fuxing.widget.refresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 消息
 */

public class ConversationFragment extends BaseFragment {
    private View contextView;
    private PullToRefreshListView inviteList = null;
    private Context mContext;
    private MessageAdapter noticeAdapter = null;
    /**
     * Backing list shared by the adapter, the receiver and doSetTop. It is always mutated in place
     * and never reassigned, so the adapter only sees changes after notifyDataSetChanged.
     */
    private List<ChartHisBean> inviteNotices = new ArrayList<>();
    private LinearLayout netHint;
    private LinearLayout conn_hint;
    /**
     * Created and registered with LocalBroadcastManager in onCreateView, and unregistered in
     * onDestroyView.
     */
    private ContacterReceiver receiver = null;
    protected SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contextView = inflater.inflate(R.layout.fragment_conversation, container, false);
        mContext = getContext();
        preferences = getActivity().getSharedPreferences("eim_login_set",
                Context.MODE_PRIVATE);
        netHint = (LinearLayout) contextView.findViewById(R.id.net_hint);
        // Tapping the network hint opens the system settings screen.
        netHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        conn_hint = (LinearLayout) contextView.findViewById(R.id.conn_hint);
        conn_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里只做一只提示效果，不做连接检测处理
            }
        });
        // conn_hint is hidden only when the connection is both connected and authenticated.
        // Otherwise it keeps its layout visibility until handReConnect changes it.
        if (CTIMClient.getInstance().getConnection().isConnected() && CTIMClient.getInstance().getConnection().isAuthenticated()) {
            conn_hint.setVisibility(View.GONE);
        }
        receiver = new ContacterReceiver();
        inviteList = (PullToRefreshListView) contextView.findViewById(R.id.main_invite_list);
        inviteList.setEmptyView(LayoutInflater.from(getContext()).inflate(R.layout.layout_session_empty, null));
        inviteList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // reConnect runs on a worker thread. postDelayed then hands the refresh-complete
                // call back to the view's UI thread 100 ms later. noticeAdapter is already
                // assigned by then because the refresh can only start after onCreateView returns.
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        CTIMClient.getInstance().chatManager().reConnect();
                        inviteList.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        inviteList.onRefreshComplete();
                                        noticeAdapter.notifyDataSetChanged();
                                    }
                                }, 100);
                    }
                });
            }
        });
        // The list is normally empty here, because onDestroyView clears it. The real pinning pass
        // happens in updateConversationList, called from onResume.
        doSetTop();
        noticeAdapter = new MessageAdapter(getActivity(), inviteNotices);
        inviteList.setAdapter(noticeAdapter);
        // The adapter is added as an avatar observer here and must be removed in onDestroyView, or
        // AvatarManager keeps a reference to a dead adapter.
        AvatarManager.getInstance(UIUtils.getContext()).add2ObserverList(noticeAdapter);
        inviteList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions from the refreshable ListView are one ahead of adapter indexes.
                // Position 0 is ignored and position i maps to adapter item i - 1.
                if (i == 0) {
                    return;
                }

                ChartHisBean msgInfo = (ChartHisBean) noticeAdapter.getItem(i - 1);

                switch (msgInfo.getNoticeType()) {
                    case Notice.CHAT_MSG:
                        // When the chat screen cannot be opened, the entry is removed only from
                        // the in-memory list, not from NewMessageManager. The next
                        // updateConversationList brings it back.
                        if (!ChatUtil.createChatActivity(getActivity(), msgInfo.getFrom(),
                                msgInfo.getFname())) {
                            inviteNotices.remove(msgInfo);
                            noticeAdapter.notifyDataSetChanged();
                        }
                        break;
                    case Notice.GROUPCHAT_MSG:
                        TextView newTitle = (TextView) view.findViewById(R.id.new_title);
                        // A group's from value must contain "/". For "a/b", split gives ["a","b"],
                        // so "b" is passed before "a". The title comes from the clicked row's
                        // new_title text, not from the bean.
                        ChatUtil.createRoomChatActivity(getActivity(), newTitle.getText().toString(),
                                msgInfo.getFrom().split("/")[1], msgInfo.getFrom().split("/")[0]);
                        break;
                }
            }
        });
        inviteList.getRefreshableView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The single menu item has id 0, which is what onContextItemSelected checks for.
                menu.add(0, 0, 0, "删除该聊天");
            }
        });
        //广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("roster.newmessage");
        intentFilter.addAction("roster.groupmessage");
        intentFilter.addAction("ACTION_DELETE_GROUP");
        intentFilter.addAction("roster.nikenameUpdate");
        intentFilter.addAction("ACTION_UPDATE_GROUPNAME");
        intentFilter.addAction("action_reconnect_state");
        intentFilter.addAction("deletecbank");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter); // 注册广播
        ZSLog.i("im --- initView");
        return contextView;
    }


    @Override
    public void onResume() {
        super.onResume();
        ZSLog.i("im --- onResume");
        updateConversationList();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Same one-position offset as in the click listener, so position 0 gets no delete.
        if (menuInfo.position == 0) {
            return super.onContextItemSelected(item);
        }
        ChartHisBean msgInfo = (ChartHisBean) noticeAdapter.getItem(menuInfo.position - 1);
        if (item.getItemId() == 0) {
            // Deletes every stored message from this sender and then reloads the list from the
            // store. A non-zero status means the entry had unread messages, so the host activity,
            // which is cast to MainActivity, refreshes its unread count.
            NewMessageManager.getInstance().delChatAll(msgInfo.getFrom());
            updateConversationList();
            if (msgInfo.getStatus() != 0) {
                ((MainActivity) getActivity()).updateUnreadPage();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregister first so no broadcast lands after the list is cleared. Any exception in
            // this block is ignored, so the observer removal and the super call still run.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            if (inviteNotices != null) {
                inviteNotices.clear();
            }
            if (noticeAdapter != null) {
                noticeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
        AvatarManager.getInstance(UIUtils.getContext()).removeFromObserverList(noticeAdapter);
        super.onDestroyView();
    }

    private void updateConversationList() {
        // Rebuilds the list from NewMessageManager instead of patching it. This discards any
        // in-memory changes the receiver made.
        List<ChartHisBean> temp = NewMessageManager.getInstance().getRecentContacts();
        inviteNotices.clear();
        for (ChartHisBean mi : temp) {
            inviteNotices.add(mi);
        }
        // Sorted ascending by ChartHisBean's compareTo and then reversed, so the greatest entry
        // comes first.
        Collections.sort(inviteNotices);
        Collections.reverse(inviteNotices);
        // Pinning must run after the sort, or the sort would scatter pinned entries again.
        doSetTop(); // 设置置顶数据
        noticeAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the local broadcasts registered in onCreateView. Every branch ends with
     * notifyDataSetChanged, directly or through updateConversationList.
     */
    private class ContacterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action, but only the two message actions use it. For the other
            // actions it may be absent.
            IMMessage imMessage = intent.getParcelableExtra("immessage.keycbank");
            switch (action) {
                case "roster.newmessage":
                    // An entry matches when its from equals the message's fromSubJid. It gets one
                    // more unread, the new content, and moves to the front. Returning right after
                    // remove/add stops the for-each before it can advance over the modified list.
                    for (ChartHisBean msgInfo : inviteNotices) {
                        if (msgInfo.getFrom() != null && msgInfo.getFrom().equals(imMessage.getFromSubJid())) {
                            msgInfo.setStatus(msgInfo.getStatus() + 1);
                            msgInfo.setContent(imMessage.getContent());
                            msgInfo.setMsgType(imMessage.getMsgType());
                            msgInfo.setFname(imMessage.getFname());
                            setLastNick(imMessage, msgInfo); // 处于最后一个人的昵称
                            inviteNotices.remove(msgInfo);
                            inviteNotices.add(0, msgInfo);
                            doSetTop();
                            noticeAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    // No existing entry, so a new one is built. Its status starts at
                    // ChartHisBean's initial value plus one.
                    ChartHisBean msgInfo = new ChartHisBean();
                    msgInfo.setFrom(imMessage.getFromSubJid());
                    msgInfo.setNoticeTime(imMessage.getTime());
                    msgInfo.setFname(imMessage.getFname());
                    msgInfo.setNoticeType(imMessage.getNoticeType());
                    // For single chats the subject is the sender name. The group branch below uses
                    // the message's own subject instead.
                    msgInfo.setSubject(imMessage.getFname());
                    msgInfo.setContent(imMessage.getContent());
                    msgInfo.setMsgType(imMessage.getMsgType());
                    msgInfo.setStatus(msgInfo.getStatus() + 1);
                    setLastNick(imMessage, msgInfo); // 处于最后一个人的昵称
                    inviteNotices.add(0, msgInfo);
                    doSetTop();
                    noticeAdapter.notifyDataSetChanged();
                    break;
                case "roster.groupmessage":
                    // Same in-place update as single chats, including the return right after
                    // moving the entry, which ends the loop.
                    for (ChartHisBean msgInfo1 : inviteNotices) {
                        if (msgInfo1.getFrom() != null && msgInfo1.getFrom().equals(imMessage.getFromSubJid())) {
                            msgInfo1.setStatus(msgInfo1.getStatus() + 1);
                            msgInfo1.setMsgType(imMessage.getMsgType());
                            msgInfo1.setContent(imMessage.getContent());
                            msgInfo1.setFname(imMessage.getFname());
                            setLastNick(imMessage, msgInfo1); // 处于最后一个人的昵称
                            inviteNotices.remove(msgInfo1);
                            inviteNotices.add(0, msgInfo1);
                            doSetTop();
                            noticeAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    ChartHisBean msgInfo2 = new ChartHisBean();
                    msgInfo2.setFrom(imMessage.getFromSubJid());
                    msgInfo2.setNoticeTime(imMessage.getTime());
                    msgInfo2.setFname(imMessage.getFname());
                    msgInfo2.setContent(imMessage.getContent());
                    msgInfo2.setMsgType(imMessage.getMsgType());
                    msgInfo2.setNoticeType(imMessage.getNoticeType());
                    msgInfo2.setSubject(imMessage.getSubject());
                    msgInfo2.setStatus(msgInfo2.getStatus() + 1);
                    setLastNick(imMessage, msgInfo2); // 处于最后一个人的昵称
                    inviteNotices.add(0, msgInfo2);
                    doSetTop();
                    noticeAdapter.notifyDataSetChanged();
                    break;
                case "action_reconnect_state":
                    // A missing extra counts as connected.
                    boolean value = intent.getBooleanExtra("reconnect_state", true);
                    handReConnect(value);
                    if (value) {
                        CTIMClient.getInstance().chatManager();
                        // Offline chat messages are stored with replaceIMMessage and then re-sent
                        // as "roster.newmessage". This receiver handles that broadcast and updates
                        // the list, after which saveRecent records the message.
                        ChatManager.getAllOfflineMsg(new GetOffLineMsgListener() {
                            @Override
                            public void onGetChatOffLineMsg(List<IMMessage> msgInfoList,
                                                            List<Notice> noticeList) {
                                for (IMMessage imMessage : msgInfoList) {
                                    NewMessageManager.getInstance().replaceIMMessage(imMessage);
                                    Intent intent = new Intent("roster.newmessage");
                                    intent.putExtra("immessage.keycbank", imMessage);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    NewMessageManager.getInstance().saveRecent(imMessage);
                                }
                            }

                            @Override
                            public void onGetGroupOffLineMsg(List<IMMessage> msgInfoList,
                                                             List<Notice> noticeList) {
                                for (IMMessage imMessage : msgInfoList) {
                                    // Group messages also take their id from the return value of
                                    // replaceIMMessage before they are broadcast as
                                    // "roster.groupmessage".
                                    imMessage.setId(NewMessageManager.getInstance().replaceIMMessage(imMessage));
                                    Intent intent = new Intent("roster.groupmessage");
                                    intent.putExtra("immessage.keycbank", imMessage);
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    NewMessageManager.getInstance().saveRecent(imMessage);
                                }
                            }

                            @Override
                            public void onGetOffLineMsgFailed(int i, String s) {
                            }

                            @Override
                            public void onGetPushOfflineMsg(List<String> list) {
                            }
                        });

                    }
                    break;
                case "ACTION_DELETE_GROUP":
                    // Only the first entry whose from equals the "roomid" extra is removed. The
                    // break stops the for-each right after the removal. Unlike the message
                    // branches, from is not null-checked here.
                    for (ChartHisBean msgInfo3 : inviteNotices) {
                        if (msgInfo3.getFrom().equals(intent.getStringExtra("roomid"))) {
                            inviteNotices.remove(msgInfo3);
                            break;
                        }
                    }
                    noticeAdapter.notifyDataSetChanged();
                    break;
                // A nickname or group-name change reloads the whole list from the store rather
                // than editing one entry.
                case "roster.nikenameUpdate":
                case "ACTION_UPDATE_GROUPNAME":
                    updateConversationList();
                    break;
                case "deletecbank":
                    for (ChartHisBean msgInfo3 : inviteNotices) {
                        // Same single removal as the group case, matched on the "username" extra.
                        if (msgInfo3.getFrom().equals(intent.getStringExtra("username"))) {
                            inviteNotices.remove(msgInfo3);
                            break;
                        }
                    }
                    noticeAdapter.notifyDataSetChanged();
                    break;

            }
        }
    }

    /**
     * 处于最后一个人的昵称
     */
    private void setLastNick(IMMessage imMessage, ChartHisBean msgInfo) {
        // Takes the part after the last comma, then the part after its last "/". For "a/x,b/y",
        // sources is ["a/x","b/y"], last is ["b","y"], and the nick becomes "y". A value with no
        // comma or slash is used whole.
        String[] sources = imMessage.getFname().split(",");
        String[] last = sources[sources.length - 1].split(("/"));
        msgInfo.setLastNick(last[last.length - 1]);
    }

    /**
     * true hides both hints. false shows only conn_hint, and netHint is never made visible here.
     */
    protected void handReConnect(boolean value) {
        if (true == value) {
            netHint.setVisibility(View.GONE);
            conn_hint.setVisibility(View.GONE);
        } else if (!value) {
            conn_hint.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 设置置顶
     */
    private void doSetTop() {
        // Pin flags are keyed by conversation from, compared ignoring case. Each value is turned
        // into a string and parsed with Boolean.valueOf, so only "true" in any case counts as
        // pinned. Unpinned matches get setTop(false) but stay where they are. Each pinned match is
        // moved to index 0, so among pinned entries the last one visited ends up first. The visit
        // order is the map's iteration order, which this code does not control. Moving the element
        // at i to index 0 leaves the next unvisited element at i + 1, so no entry is skipped.
        SharedPreferences preferences = getActivity().getSharedPreferences("setting.group.top",
                Context.MODE_PRIVATE);
        Map<String, ?> allTop = preferences.getAll();
        Iterator<String> ite = allTop.keySet().iterator();
        while (ite.hasNext()) {
            String user = ite.next();
            boolean isTop = Boolean.valueOf(String.valueOf(allTop.get(user)));
            for (int i = 0; i < inviteNotices.size(); i++) {
                ChartHisBean msgInfo = inviteNotices.get(i);
                if (msgInfo.getFrom().equalsIgnoreCase(user)) {
                    msgInfo.setTop(isTop);
                    if (isTop) {
                        inviteNotices.remove(msgInfo);
                        inviteNotices.add(0, msgInfo);
                    }
                }
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Every time the view state is restored, both hints are hidden as if connected, whatever
        // the actual connection state.
        handReConnect(true);
    }
}
