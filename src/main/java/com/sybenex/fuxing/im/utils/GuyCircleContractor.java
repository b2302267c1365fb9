/*
 * Keeps two per-user notice counters in SharedPreferences plus a static list of listeners. The
 * preferences file name joins a fixed prefix with the current user from CTIMClient, so each
 * logged-in user has separate counts. The store methods add one, the clear methods reset to zero,
 * and the getters read the value, defaulting to 0. notifiAllOB only calls the listeners and never
 * touches the counters, so callers update counts and notify as separate steps.
 */
package com.sybenex.fuxing.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralero.ctimsdkshort.managers.CTIMClient;

import java.util.ArrayList;
import java.util.List;

public class GuyCircleContractor {

    //朋友圈消息设置
    private static final String GUYCIRCLE_MSG_SETTING = "guycircle_msg.";
    private static final String KEY_NOTICE_SEND = "send_cnt";
    private static final String KEY_NOTICE_REPLYANDRAISE = "replay&raise_cnt";
    public static final String BRANCH_HOST         = "branch_host";

    /**
     * Shared by every caller; duplicates are allowed, so a listener added twice is called twice,
     * and removeFromOB drops one occurrence.
     */
    private static List<OnGuyCircleMsgListener> listeners = new ArrayList<>();

    /**
     * Reads, adds one and writes back with commit, which saves before returning; a missing key
     * reads as 0, so the first call stores 1, and a stored 3 becomes 4.
     */
    public static void storeSendNotice(Context context){
        SharedPreferences preferences=context.getSharedPreferences(getGuyCircleMsgSettingSet(),Context.MODE_PRIVATE);
        long cnt = preferences.getLong(KEY_NOTICE_SEND, 0);
        cnt ++;
        preferences.edit().putLong(KEY_NOTICE_SEND,cnt).commit();
    }

    /**
     * Writes 0 instead of removing the key; getSendNoticeNum returns 0 in both cases.
     */
    public static void clearSendNotice(Context context){
        SharedPreferences preferences=context.getSharedPreferences(getGuyCircleMsgSettingSet(),Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_NOTICE_SEND,0).commit();
    }

    public static void storeReplyAndRaiseNotice(Context context){
        SharedPreferences preferences=context.getSharedPreferences(getGuyCircleMsgSettingSet(),Context.MODE_PRIVATE);
        long cnt = preferences.getLong(KEY_NOTICE_REPLYANDRAISE, 0);
        cnt ++;
        preferences.edit().putLong(KEY_NOTICE_REPLYANDRAISE,cnt).commit();
    }

    public static void clearReplyAndRaiseNotice(Context context){
        SharedPreferences preferences=context.getSharedPreferences(getGuyCircleMsgSettingSet(),Context.MODE_PRIVATE);
        preferences.edit().putLong(KEY_NOTICE_REPLYANDRAISE,0).commit();
    }


    public static long getSendNoticeNum(Context context) {
        SharedPreferences preferences=context.getSharedPreferences(getGuyCircleMsgSettingSet(),Context.MODE_PRIVATE);
        return preferences.getLong(KEY_NOTICE_SEND,0);
    }

    public static long getReplyAndRaiseNoticeNum(Context context) {
        SharedPreferences preferences=context.getSharedPreferences(getGuyCircleMsgSettingSet(),Context.MODE_PRIVATE);
        return preferences.getLong(KEY_NOTICE_REPLYANDRAISE,0);
    }

    /**
     * The name is built at each call, so after a user switch every method reads and writes the new
     * user's file.
     */
    private static String getGuyCircleMsgSettingSet(){
        return GUYCIRCLE_MSG_SETTING+CTIMClient.getInstance().getCurrentUser();
    }


    public static void add2OB(OnGuyCircleMsgListener listener){
        listeners.add(listener);
    }

    public static void removeFromOB(OnGuyCircleMsgListener listener){
        listeners.remove(listener);
    }

    /**
     * Calls listeners by index in registration order, passing the type through unchanged.
     */
    public static void notifiAllOB(Type type){
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).msgCome(type);
        }
    }

    public enum Type{
        ACTION_SEND,
        ACTION_REPLYANDRAISE
    }

    public interface OnGuyCircleMsgListener{
        void msgCome(Type type);
    }

}
