/*
 * A member or grid entry fixed at construction. It exposes only getters and passes between
 * components as a Parcelable.
 */
package com.dralero.ctimsdkshort.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群成员/宫格项：name 用户名，nickname 昵称，image 图标资源id（无则为0），role "owner"/"member"/null
 */
public class MainPageItem implements Parcelable {

	private String name;
	private String nickname;
	private int image;
	private String role;

	public MainPageItem(String name, String nickname, int image, String role) {
		this.name = name;
		this.nickname = nickname;
		this.image = image;
		this.role = role;
	}

	/**
	 * The field order (string, string, int, string) must match writeToParcel exactly. A new field
	 * has to go in at the same place in both methods.
	 */
	protected MainPageItem(Parcel in) {
		name = in.readString();
		nickname = in.readString();
		image = in.readInt();
		role = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(nickname);
		dest.writeInt(image);
		dest.writeString(role);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds CREATOR by name when it unparcels this type.
	 */
	public static final Creator<MainPageItem> CREATOR = new Creator<MainPageItem>() {
		@Override
		public MainPageItem createFromParcel(Parcel in) {
			return new MainPageItem(in);
		}

		@Override
		public MainPageItem[] newArray(int size) {
			return new MainPageItem[size];
		}
	};

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public int getImage() {
		return image;
	}

	public String getRole() {
		return role;
	}
}
