/*
 * Action names and the payload extra key shared by the broadcaster, the receiver and the handlers;
 * the action decides which TransportMessageChain callback runs.
 */
package com.dralero.ctimsdkshort.push;

public class PushConstant {
    //消息到达广播
    public static final String ACTION_MESSAGE_RECEIVED = "msg_received";
    //通知到达广播
    public static final String ACTION_NOTIFICATION_RECEIVED = "notification_received";
    //通知被点击广播
    public static final String ACTION_NOTIFICATION_OPENED = "notification_open";
    //extra key
    public static final String EXTRA_EXTRA = "extra";
}
