/*
 * Four group-event callbacks; the rename callback receives the room JID with old and new names.
 */
package com.dralero.ctimsdkshort.listener;

public interface CTIMGroupListener {
    void onGroupDestory(String groupId, String groupName);

    void onMemberKickout(String groupId, String msg);

    void onAnnouncementChanged();

    void onGroupRename(String roomJid, String oldRoomName, String newRoomName);
}
