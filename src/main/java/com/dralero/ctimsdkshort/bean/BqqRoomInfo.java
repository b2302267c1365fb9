/*
 * A group-list entry fixed by its constructor. Getters exist for id, local name and subject only,
 * so role is stored but not read in this class.
 */
package com.dralero.ctimsdkshort.bean;

/**
 * 群列表项：roomid 群id，roomname 群jid的本地部分，subject 群名称，role "owner"/"member"
 */
public class BqqRoomInfo {

	private String roomid;
	private String roomname;
	private String subject;
	private String role;

	public BqqRoomInfo(String roomid, String roomname, String subject, String role) {
		this.roomid = roomid;
		this.roomname = roomname;
		this.subject = subject;
		this.role = role;
	}

	public String getRoomid() {
		return roomid;
	}

	public String getRoomname() {
		return roomname;
	}

	public String getSubject() {
		return subject;
	}
}
