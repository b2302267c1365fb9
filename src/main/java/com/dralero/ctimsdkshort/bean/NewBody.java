/*
 * The single-chat body. It adds sender, receiver and timing fields to the shared base, and several
 * of them get default values when the object is built.
 */
package com.dralero.ctimsdkshort.bean;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.DateUtil;

import java.util.Calendar;

/**
 * 类名称：NewBody.java<br>
 * 功能说明：单聊新协议的Body，转换成json后放在Message的body内再发送出去 <br>
 * fromName为发送者昵称，titleName为接收者昵称，toJid为接收者用户名（不含@域名）
 */
public class NewBody extends BaseNewBody {

	private String msgType = "1";
	private String clienttype = "3";
	/**
	 * An empty pattern selects the millisecond layout, so the stamp records when the body was
	 * created, not when it was sent.
	 */
	private String time = DateUtil.date2Str(Calendar.getInstance(), "");
	/**
	 * The current nick is read only when user info exists; otherwise fromName stays null. Building
	 * a body always calls CTIMClient.getInstance().
	 */
	private String fromName = CTIMClient.getInstance().getNewUserInfo() == null ? null
			: CTIMClient.getInstance().getCurrentNick();
	private String titleName;
	private String toJid;
	private String receivers;
	private String clientid;

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getFromName() {
		return fromName;
	}

	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getToJid() {
		return toJid;
	}

	public void setToJid(String toJid) {
		this.toJid = toJid;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}
}
