package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.FriendBean;

public interface CTIMContactListener {

    /**
     * 被同意，添加好友成功
     *
     * @param friendBean User实例
     */
    void onContactAgreed(FriendBean friendBean);

    /**
     * 被邀请
     *
     * @param username 邀请者username
     * @param content  邀请信息
     */
    void onContactInvited(String username, String content, String time);

    /**
     * 被删除的回调
     *
     * @param username 删除者username
     */
    void onContactDeleted(String username);
}
