/*
 * Delivers a single FriendBean on success, or an error code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.FriendBean;

public interface GetFriendListener {

    void onGetFriendSuccess(FriendBean friendBean);

    void onGetFriendFailed(int code, String message);

}
