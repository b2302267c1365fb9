package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.IMMessage;

public interface OnReceiveMessageListener {

    /**
     * 接收到单聊消息，
     *
     * @param imMessage 消息
     */
    void onReceiveChatMessage(IMMessage imMessage);

    /**
     * 接收到群聊消息
     *
     * @param imMessage 消息
     */
    void onReceiveRoomChatMessage(IMMessage imMessage);


    /**
     * 接收到推送消息
     */
    void onPushReceiveMessage(String eventMessage);
}
