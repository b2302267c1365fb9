/*
 * Holds the fields shared by chat bodies that are turned into JSON and sent inside a message body.
 * Subclasses add their own fields, and every body starts out flagged as a first send.
 */
package com.dralero.ctimsdkshort.bean;

import org.jivesoftware.smack.packet.Message;

/**
 * 类名称：BaseNewBody.java<br>
 * 功能说明：单聊与群聊新协议Body的基类，转换成json后放在Message的body内发送 <br>
 * path（本地文件路径）与chatType（消息类型）只在本地使用，不写入json
 */
public class BaseNewBody {

	protected String content;
	// "0" 首次发送，"1" 重发
	protected String isresendmsg = "0";
	/**
	 * Because this field and chatType are transient, Gson leaves them out of the JSON, so they
	 * exist only on this device.
	 */
	protected transient String path;
	protected transient Message.Type chatType;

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

	public Message.Type getChatType() {
		return chatType;
	}

	public void setChatType(Message.Type chatType) {
		this.chatType = chatType;
	}

	/**
	 * Only moves the flag to "1". No method sets it back, so a body marked as a resend stays that
	 * way.
	 */
	public void setResendmsg() {
		this.isresendmsg = "1";
	}
}
