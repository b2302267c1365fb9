package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.chat.ChatManager;

public interface OnConnectionListener {
    /**
     * 连接关闭的回调
     */
    void connectionClosed();

    /**
     * 连接关闭异常的回调
     *
     * @param e        异常
     * @param isCancel 用户是否取消重连
     */
    void connectionClosedOnError(Exception e, boolean isCancel);

    /**
     * 重新连接的回调
     *
     * @param seconds 实时时间
     */
    void reconnectingIn(int seconds);

    /**
     * 重新连接成功的回调
     */
    void reconnectionSuccessful();

    /**
     * 重新连接失败连接的回调
     *
     * @param e 异常
     */
    void reconnectionFailed(Exception e);

    /**
     * 重新设置发送中的消息
     */
    void resendHistorySendingStateMessage(ChatManager manager);
}
