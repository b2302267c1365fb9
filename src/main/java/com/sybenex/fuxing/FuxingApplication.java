/*
 * Sets up the process at start: it initializes the IM client, the image loader and the push agent,
 * registers itself as the SDK's message, connection, contact and group listener, and attaches the
 * three push handler chains once per process. Incoming SDK events are written to the signed-in
 * user's database through NewMessageManager only when a DaoSession has been set. Either way they
 * are then announced as LocalBroadcastManager actions that screens listen for. A static stack of
 * open activities supports finding the top page, closing several pages, or reloading a WebView in
 * the page under a given activity.
 */
package com.sybenex.fuxing;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.chat.ChatManager;
import com.dralero.ctimsdkshort.listener.CTIMContactListener;
import com.dralero.ctimsdkshort.listener.CTIMGroupListener;
import com.dralero.ctimsdkshort.listener.OnConnectionListener;
import com.dralero.ctimsdkshort.listener.OnReceiveMessageListener;
import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sybenex.fuxing.im.comm.ContactorContractor;
import com.sybenex.fuxing.im.db.DaoSession;
import com.sybenex.fuxing.im.push.AvatarChain;
import com.sybenex.fuxing.im.push.GuycircleChain;
import com.sybenex.fuxing.im.push.NickNameChain;
import com.sybenex.fuxing.im.utils.NewMessageManager;
import com.sybenex.fuxing.utils.ZSLog;
import com.umeng.message.PushAgent;

import java.util.Stack;

/**
 * 应用入口：初始化IM SDK、图片加载、推送；管理Activity栈；把SDK收到的消息存库并发本地广播
 */
public class FuxingApplication extends Application implements OnReceiveMessageListener, OnConnectionListener, CTIMContactListener,
        CTIMGroupListener {
    /**
     * Set in onCreate; until then getInstance returns null and getContext throws
     * NullPointerException.
     */
    private static FuxingApplication instance;
    /**
     * Activities in the order they were added, with the last element as the top page; it is shared
     * process-wide through the static methods below.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    //推送处理链每个进程只挂一次，重复挂会成环
    private static boolean pushChainsSet;
    //应用更新下载完成广播，退出时解除；调用方用new FuxingApplication()，所以放在静态变量里
    public static BroadcastReceiver downloadReceiver;
    //当前登录用户的数据库
    private DaoSession personalDAOSession;

    public static FuxingApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The client is initialized first, because the listener registrations below all go through
        // its managers.
        CTIMClient.getInstance().init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        PushAgent.getInstance(this).onAppStart();
        ChatManager chatManager = CTIMClient.getInstance().chatManager();
        chatManager.setOnReceiveMessageListener(this);
        chatManager.setOnConnectionListener(this);
        CTIMClient.getInstance().contactManager().setContactListener(this);
        CTIMClient.getInstance().groupManager().setGroupListerner(this);
        // The static flag stops a second onCreate in the same process from appending the same
        // singleton handlers again.
        if (!pushChainsSet) {
            pushChainsSet = true;
            CTIMClient.getInstance().getPushManager().setNext(AvatarChain.getInstance());
            CTIMClient.getInstance().getPushManager().setNext(GuycircleChain.getInstance());
            CTIMClient.getInstance().getPushManager().setNext(NickNameChain.getInstance());
        }
    }

    public DaoSession getPersonalDAOSession() {
        return personalDAOSession;
    }

    /**
     * Set after login and left null while signed out; the message, contact and group handlers
     * check it before any database write.
     */
    public void setPersonalDAOSession(DaoSession personalDAOSession) {
        this.personalDAOSession = personalDAOSession;
    }

    /**
     * 单聊消息：存库（按serverid覆盖）、更新会话列表，再通知界面
     */
    @Override
    public void onReceiveChatMessage(IMMessage imMessage) {
        saveAndBroadcast(imMessage, "roster.newmessage");
    }

    @Override
    public void onReceiveRoomChatMessage(IMMessage imMessage) {
        saveAndBroadcast(imMessage, "roster.groupmessage");
    }

    /**
     * Shared by single and group chat. With a session, replaceIMMessage stores the message and
     * returns its row id, which is written back onto the message before saveRecent updates the
     * conversation list. The broadcast carries the message under immessage.keycbank in both cases.
     */
    private void saveAndBroadcast(IMMessage imMessage, String action) {
        //未登录时还没有数据库，只通知界面
        if (personalDAOSession != null) {
            imMessage.setId(NewMessageManager.getInstance().replaceIMMessage(imMessage));
            NewMessageManager.getInstance().saveRecent(imMessage);
        }
        Intent intent = new Intent(action);
        intent.putExtra("immessage.keycbank", imMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 推送消息由SDK广播给CTIMReceiver，再交给推送处理链
     */
    @Override
    public void onPushReceiveMessage(String eventMessage) {
        // Only logs the payload here.
        ZSLog.i("push:" + eventMessage);
    }

    /**
     * 好友推送：收到申请记新朋友角标；被同意、被删除时更新好友表，再通知通讯录
     */
    @Override
    public void onContactInvited(String username, String content, String time) {
        // The notice is stored without the session check that the friend-table updates below use.
        ContactorContractor.storeNewFriendNotice(this, username, content);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("invite"));
    }

    @Override
    public void onContactAgreed(FriendBean friendBean) {
        if (personalDAOSession != null) {
            NewMessageManager.getInstance().save2Im_friend_info(friendBean);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_RECVcbank"));
    }

    @Override
    public void onContactDeleted(String username) {
        if (personalDAOSession != null) {
            NewMessageManager.getInstance().deleteFriend(username);
        }
        // The removed user name travels with the broadcast, so the contact list can drop that
        // entry.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("deletecbank").putExtra("username", username));
    }

    /**
     * 群推送：群被解散或自己被移出时删掉本地会话，群改名时更新会话名；再通知会话列表和群聊界面（roomid 为会话键 roomid/roomjid）
     */
    @Override
    public void onGroupDestory(String roomid, String roomjid) {
        // Conversation key example: roomid 12 and roomjid abc become 12/abc, the same string that
        // is sent as the roomid extra.
        if (personalDAOSession != null) {
            NewMessageManager.getInstance().delChatAll(roomid + "/" + roomjid);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_DELETE_GROUP").putExtra("roomid", roomid + "/" + roomjid));
    }

    @Override
    public void onMemberKickout(String roomid, String roomjid) {
        // Being removed from a group is handled exactly like the group being dissolved.
        onGroupDestory(roomid, roomjid);
    }

    @Override
    public void onAnnouncementChanged() {
    }

    @Override
    public void onGroupRename(String roomid, String roomjid, String name) {
        if (personalDAOSession != null) {
            // The group record is updated by room id and jid separately, the conversation row by
            // the combined roomid/roomjid key.
            NewMessageManager.getInstance().updateGroupName(roomid, name, roomjid);
            NewMessageManager.getInstance().updateConversationName(roomid + "/" + roomjid, name);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_UPDATE_GROUPNAME")
                .putExtra("roomid", roomid + "/" + roomjid).putExtra("newName", name));
    }

    @Override
    public void connectionClosed() {
        sendReconnectState(false);
    }

    @Override
    public void connectionClosedOnError(Exception e, boolean isCancel) {
        sendReconnectState(false);
    }

    @Override
    public void reconnectingIn(int seconds) {
    }

    @Override
    public void reconnectionSuccessful() {
        sendReconnectState(true);
    }

    @Override
    public void reconnectionFailed(Exception e) {
        sendReconnectState(false);
    }

    /**
     * Left empty, so messages still marked as sending are not resent from here.
     */
    @Override
    public void resendHistorySendingStateMessage(ChatManager manager) {
    }

    /**
     * Every connection callback maps to one action_reconnect_state broadcast: true only after a
     * successful reconnection, false on close, on error or on failed reconnection; reconnectingIn
     * sends nothing.
     */
    private void sendReconnectState(boolean connected) {
        Intent intent = new Intent("action_reconnect_state");
        intent.putExtra("reconnect_state", connected);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * There is no duplicate check: adding the same activity twice leaves two entries, and
     * removeActivity drops only the earlier one.
     */
    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Returns null on an empty stack instead of letting lastElement throw.
     */
    public static Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 关闭栈顶的n个Activity
     */
    public static void popActivity(int n) {
        // Stops early when the stack runs out: popActivity(5) with 3 entries finishes those 3 and
        // returns, and an n of 0 or less does nothing.
        for (int i = 0; i < n && !activityStack.isEmpty(); i++) {
            activityStack.pop().finish();
        }
    }

    /**
     * 关闭所有Activity，即退出程序
     */
    public static void clearActivity() {
        // Each activity is popped before finish is called, so a later removeActivity for it finds
        // nothing and changes nothing.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /**
     * 刷新给定Activity下面一层页面里的WebView（关闭H5页面后上一页重新加载）
     */
    public static void reloadWebViewByActivity(Activity activity) {
        // Example: with the stack [A, B, C], activity C gives index 2, so B's window is searched;
        // index 0 (the bottom page) or -1 (not in the stack) does nothing.
        int index = activityStack.indexOf(activity);
        if (index > 0) {
            final WebView webView = findWebView(activityStack.get(index - 1).getWindow().getDecorView());
            if (webView != null) {
                // Posted to the WebView's queue, so the reload runs on its thread after the
                // current work.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.reload();
                    }
                });
            }
        }
    }

    /**
     * Depth-first search over the view tree in child-index order; the first WebView found wins, so
     * a page with two WebViews reloads only the earlier one.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 解除应用更新下载广播（APPUpdateUtils下载安装包时注册）
     */
    public void unregDownloadReceiver() {
        // Unregisters through the static instance rather than this, matching the receiver kept in
        // a static field; nulling it makes a repeat call do nothing.
        if (downloadReceiver != null) {
            instance.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }
}
