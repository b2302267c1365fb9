/*
 * Delivers group members as MainPageItem entries plus a superRole flag; a second success overload
 * also passes a notice string.
 */
package com.dralero.ctimsdkshort.listener;

import com.dralero.ctimsdkshort.bean.MainPageItem;

import java.util.List;

public interface GetGroupMembersListener {
    void onGetGroupMembersSuccess(List<MainPageItem> friendList, boolean superRole);

    void onGetGroupMembersSuccess(String notice, List<MainPageItem> friendList, boolean superRole);

    void onGetGroupMembersFailed(int code, String message);
}
