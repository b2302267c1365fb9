/*
 * Keeps an in-memory friend list in a singleton, and separately keeps a per-user record of
 * new-friend notices in SharedPreferences. The preferences file name is a fixed prefix plus the
 * current user from CTIMClient. Each account therefore has its own counter and last sender, and
 * every static call uses whichever user is current at the time of the call.
 */
package com.sybenex.fuxing.im.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralero.ctimsdkshort.bean.FriendBean;
import com.dralero.ctimsdkshort.managers.CTIMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人相关缓存与通知
 * 1. 持有FriendBean的缓存
 * 2. 持有通知过与自己为好友的账号对象
 */
public class ContactorContractor {

    private static ContactorContractor instance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ContactorContractor I() {
        if (null == instance) {
            instance = new ContactorContractor();
        }
        return instance;
    }

    private ContactorContractor() {
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        friendList = new ArrayList<FriendBean>();
    }

    private List<FriendBean> friendList;

    /**
     * 好友列表
     *
     * @return List<FriendBean>
     */
    public List<FriendBean> getFriendList() {
        // Recreates an empty list if the field is ever null, so callers never receive null.
        if (null == friendList) {
            init();
        }
        return friendList;
    }

    private static final String CONTACTOR_MSG_SETTING = "contactor_notice.";

    private static final String KEY_LAST_ACCOUNT = "last_account";
    private static final String KEY_LAST_NAME = "last_name";
    private static final String KEY_NOTICE_RECV = "recv_cnt";

    /**
     * 获取联系人配置
     *
     * @return String
     */
    private static String getContactorSettingSet() {
        // For a current user u1 the file is contactor_notice.u1; if the current user changes,
        // reads and writes move to a different file.
        return CONTACTOR_MSG_SETTING + CTIMClient.getInstance().getCurrentUser();
    }

    /**
     * 储存
     *
     * @param account
     * @param name
     * @return void
     */
    public static void storeNewFriendNotice(Context context, String account, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getContactorSettingSet(),
                Context.MODE_PRIVATE);
        // Each stored notice raises the count by one, so a stored 2 becomes 3, starting from 0
        // when the key is absent. The account and name are overwritten, so only the latest is
        // kept; commit writes synchronously.
        long recv_num = sharedPreferences.getLong(KEY_NOTICE_RECV, 0) + 1;
        sharedPreferences.edit().putLong(KEY_NOTICE_RECV, recv_num).putString(KEY_LAST_ACCOUNT, account)
                .putString(KEY_LAST_NAME, name).commit();
    }

    /**
     * 发送通知的条数
     *
     * @param context
     * @return long
     */
    public static long getSendNoticeNum(Context context) {
        return context.getSharedPreferences(getContactorSettingSet(), Context.MODE_PRIVATE).getLong(KEY_NOTICE_RECV,
                0);
    }

    /**
     * 获取最后发送消息的好友的账号
     *
     * @return String
     */
    public static String getLastAccount(Context context) {
        return context.getSharedPreferences(getContactorSettingSet(), Context.MODE_PRIVATE).getString(KEY_LAST_ACCOUNT, "");
    }

    /**
     * 获取最后发送消息的好友的昵称
     *
     * @return String
     */
    public static String getLastname(Context context) {
        return context.getSharedPreferences(getContactorSettingSet(), Context.MODE_PRIVATE).getString(KEY_LAST_NAME, "");
    }

    /**
     * 重置储存的数据
     *
     * @return void
     */
    public static void clearNewFriendNotice(Context context) {
        // Removes every key in this user's file, so the count falls back to 0 and the last account
        // and name fall back to their defaults.
        context.getSharedPreferences(getContactorSettingSet(), Context.MODE_PRIVATE).edit().clear().commit();
    }
}
