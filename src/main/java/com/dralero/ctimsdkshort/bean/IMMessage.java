/*
 * A chat message as the UI uses it. It travels between components as a Parcelable and sorts by its
 * time string, oldest first. The Parcel constructor and writeToParcel must keep the same field
 * order, and compareTo relies on every time using the one fixed format.
 */
package com.dralero.ctimsdkshort.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 界面使用的消息，按时间先后排序（最新的在最后）
 * time格式 yyyy-MM-dd HH:mm:ss.SSS；status 0 发送中，1 成功，-1 失败；noticeType 3 单聊，4 群聊
 */
public class IMMessage implements Parcelable, Comparable<IMMessage> {

	private long id;
	private int msgType;
	/**
	 * Boxed so that it can be null. That is why it goes through writeValue and readValue rather
	 * than writeInt.
	 */
	private Integer noticeType;
	private String fromSubJid;
	private String content;
	private String path;
	private String fname;
	private String time;
	private String serverid;
	private String subject;
	private int status;

	public IMMessage() {
	}

	/**
	 * The read order must match writeToParcel exactly: long, int, value, seven strings, int. Any
	 * mismatch corrupts every later field.
	 */
	protected IMMessage(Parcel in) {
		id = in.readLong();
		msgType = in.readInt();
		// readValue returns null when null was written. The class loader lets it rebuild the
		// Integer.
		noticeType = (Integer) in.readValue(Integer.class.getClassLoader());
		fromSubJid = in.readString();
		content = in.readString();
		path = in.readString();
		fname = in.readString();
		time = in.readString();
		serverid = in.readString();
		subject = in.readString();
		status = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(msgType);
		dest.writeValue(noticeType);
		dest.writeString(fromSubJid);
		dest.writeString(content);
		dest.writeString(path);
		dest.writeString(fname);
		dest.writeString(time);
		dest.writeString(serverid);
		dest.writeString(subject);
		dest.writeInt(status);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
		@Override
		public IMMessage createFromParcel(Parcel in) {
			return new IMMessage(in);
		}

		@Override
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}
	};

	/** 时间字符串格式固定，按字符串比较即按时间先后；无时间的排在前面 */
	@Override
	public int compareTo(IMMessage another) {
		// A missing time sorts before any set time, and two missing times count as equal.
		if (time == null || another.time == null) {
			// If this time is null and the other is set, the result is -1 and this comes first. If
			// this one is set and the other is null, the result is 1.
			return time == null ? (another.time == null ? 0 : -1) : 1;
		}
		// Plain string order matches time order only because every field is zero-padded to a fixed
		// width. For example, "10:05:09.500" sorts before "10:05:10.000" at the last seconds
		// digit.
		return time.compareTo(another.time);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public Integer getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(Integer noticeType) {
		this.noticeType = noticeType;
	}

	public String getFromSubJid() {
		return fromSubJid;
	}

	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
