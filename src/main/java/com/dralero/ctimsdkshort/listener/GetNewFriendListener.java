/*
 * Delivers a list of NewFriendBean entries on success, or an error code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.NewFriendBean;

import java.util.List;

public interface GetNewFriendListener {

    void onGetNewFriendSuccess(List<NewFriendBean> newFriends);

    void onGetNewFriendFailed(int code, String message);
}
