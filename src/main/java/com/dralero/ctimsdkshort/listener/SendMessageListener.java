package com.dralero.ctimsdkshort.listener;

public interface SendMessageListener {
    /**
     * 发送消息成功
     * @param tid
     * @param msgId
     */
    void onSuccess(String tid, String msgId);

    /**
     * 发送消息失败
     * @param code
     * @param message
     * @param tid
     */
    void onError(int code, String message, String tid);
}
