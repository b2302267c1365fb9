/*
 * Serializable bean describing a member range or label: id, creator, creation time, label name,
 * member and nickname strings, a member count, a type and special members. It holds data only,
 * through getters and setters.
 */
package com.sybenex.fuxing.im.model;

import java.io.Serializable;

public class RangeBean implements Serializable {

	/**
	 * Fields are capitalized, so each setter assigns its lowercase parameter without "this".
	 */
	private long Id;
	private String Creater;

	private String CreateTime;
	private String LabelName;

	/**
	 * Kept apart from MembersNum; nothing here keeps the count in line with this string.
	 */
	private String Members;
	/**
	 * Defaults to 0 until set.
	 */
	private int MembersNum;

	private String MemberNicknames;
	private String Type;

	private String SpecialMembers;

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getCreater() {
		return Creater;
	}

	public void setCreater(String creater) {
		Creater = creater;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getLabelName() {
		return LabelName;
	}

	public void setLabelName(String labelName) {
		LabelName = labelName;
	}

	public String getMembers() {
		return Members;
	}

	public void setMembers(String members) {
		Members = members;
	}

	public int getMembersNum() {
		return MembersNum;
	}

	public void setMembersNum(int membersNum) {
		MembersNum = membersNum;
	}

	public String getMemberNicknames() {
		return MemberNicknames;
	}

	public void setMemberNicknames(String memberNicknames) {
		MemberNicknames = memberNicknames;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getSpecialMembers() {
		return SpecialMembers;
	}

	public void setSpecialMembers(String specialMembers) {
		SpecialMembers = specialMembers;
	}

}
