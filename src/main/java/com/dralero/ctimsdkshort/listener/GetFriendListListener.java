/*
 * Delivers a fetched friend list as FriendBean objects, or an error code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.FriendBean;

import java.util.List;

public interface GetFriendListListener {
    void onGetFriendListSuccess(List<FriendBean> friends);

    void onGetFriendListFailed(int code, String message);
}
