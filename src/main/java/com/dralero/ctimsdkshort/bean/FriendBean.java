/*
 * Carries one person's fields. It is created empty and filled through setters, or rebuilt from a
 * Parcel so it can pass between Android components.
 */
package com.dralero.ctimsdkshort.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友/人员信息，服务器json字段：username, name, phone, firstLetters, fullLetters, isfriend
 */
public class FriendBean implements Parcelable {

	private String username;
	private String name;
	private String phone;
	private String firstLetters;
	private String fullLetters;
	// 是否好友，数字字符串
	private String isfriend;

	public FriendBean() {
	}

	/**
	 * Reads the six strings in exactly the order writeToParcel writes them. A new field must go in
	 * at the same position in both, or every field after it shifts.
	 */
	protected FriendBean(Parcel in) {
		username = in.readString();
		name = in.readString();
		phone = in.readString();
		firstLetters = in.readString();
		fullLetters = in.readString();
		isfriend = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(firstLetters);
		dest.writeString(fullLetters);
		dest.writeString(isfriend);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances from a Parcel and to
	 * allocate typed arrays.
	 */
	public static final Creator<FriendBean> CREATOR = new Creator<FriendBean>() {
		@Override
		public FriendBean createFromParcel(Parcel in) {
			return new FriendBean(in);
		}

		@Override
		public FriendBean[] newArray(int size) {
			return new FriendBean[size];
		}
	};

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstLetters() {
		return firstLetters;
	}

	public void setFirstLetters(String firstLetters) {
		this.firstLetters = firstLetters;
	}

	public String getFullLetters() {
		return fullLetters;
	}

	public void setFullLetters(String fullLetters) {
		this.fullLetters = fullLetters;
	}

	/**
	 * isfriend has no setter, so in this class only the Parcel constructor assigns it.
	 */
	public String getIsfriend() {
		return isfriend;
	}
}
