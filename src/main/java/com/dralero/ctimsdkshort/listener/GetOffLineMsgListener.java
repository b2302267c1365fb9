/*
 * Offline-message callbacks: pushed messages arrive as raw strings; chat and group results pair
 * IMMessage lists with Notice lists; failures give code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.IMMessage;
import com.dralero.ctimsdkshort.bean.Notice;

import java.util.List;

public interface GetOffLineMsgListener {

    //推送的离线消息
    void onGetPushOfflineMsg(List<String> chatMsgs);

    void onGetChatOffLineMsg(List<IMMessage> chatMsgs, List<Notice> notices);

    void onGetGroupOffLineMsg(List<IMMessage> group, List<Notice> rooms);

    void onGetOffLineMsgFailed(int code, String message);

}
