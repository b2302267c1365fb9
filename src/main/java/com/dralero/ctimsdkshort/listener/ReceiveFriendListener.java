/*
 * Results of answering a friend request: decline success has no payload, accept success carries a
 * FriendBean.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.FriendBean;

public interface ReceiveFriendListener {
    //拒绝好友请求
    void onDeclineFriendSuccess();

    //接受好友请求
    void onAcceptFriendSuccess(FriendBean friendBean);

    //发送回复失败
    void onReplyFriendFailed(int code, String message);
}
