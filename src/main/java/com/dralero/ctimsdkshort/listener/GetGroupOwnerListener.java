/*
 * Delivers the group owner as one MainPageItem, or an error code and message.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.MainPageItem;

public interface GetGroupOwnerListener {

    void onGetGroupOwnerSuccess(MainPageItem ownerInfo);

    void onGetGroupOwnerFailed(int code, String message);
}
