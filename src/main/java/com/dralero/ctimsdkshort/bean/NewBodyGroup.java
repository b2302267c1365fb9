/*
 * Builds the JSON body for a group-chat message. The nested Builder composes the subject and
 * sender name from its arguments plus the current user and nickname held by CTIMClient. build()
 * refuses to produce a body unless subject, sender name and client id were all set. The message
 * type, client type and timestamp take defaults when the object is created, and the getters expose
 * every field for serialization by JsonUtil in BaseConnectionManager.
 */
package com.dralero.ctimsdkshort.bean;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.utils.DateUtil;

import java.util.Calendar;

/** 
 * 类名称：NewBodyGroup.java<br>
 * 功能说明：群组聊天新协议的Body，转换成json后放在Message的body内再发送出去 <br>
 */

public class NewBodyGroup extends BaseNewBody {

	private String subject;
	private String msgType = "1";
	private String fromName;
	private String clienttype="3";
	/**
	 * The timestamp is taken when the instance is constructed, that is at build(), not when the
	 * message is actually sent.
	 */
	private String time = DateUtil.date2Str(Calendar.getInstance(), "");
	private String frombqq;
	private String Bqqkey;
	private String validationCode;
	private String clientid;
	
	private NewBodyGroup(){
		
	}
	
	private NewBodyGroup(String subject, String fromName, String clientId, String isresendmsg ){
		this.subject = subject;
		this.fromName = fromName;
		this.clientid = clientId;
		// isresendmsg is not declared here; it is inherited from BaseNewBody.
		this.isresendmsg = isresendmsg ;
	}
	

	public static class Builder {

		private String subject;
		private String fromName;
		private String clientid;
		/**
		 * Stays "0" unless resendmsg() is called, which sets it to "1".
		 */
		private String isresendmsg = "0" ;
		private String content;

		public Builder() {

		}

		public Builder subject(String from, String to) {
			// Joins the two arguments and the lowercased current user with slashes; for example
			// from "a", to "b" and current user "Bob" give "a/b/bob".
			subject =  from + "/" + to + "/" + CTIMClient.getInstance().getCurrentUser().toLowerCase();
			return this;
		}

		public Builder clientid(String clientid) {
			this.clientid = clientid;
			return this;
		}
		
		public Builder fromName(String name) {
			// Appends the current nickname, so name "Alice" with nick "Al" gives "Alice/Al".
			fromName = name + "/" + CTIMClient.getInstance().getCurrentNick();
			return this;
		}
		
		public Builder resendmsg(){
			isresendmsg = "1";
			return this;
		}

		public NewBodyGroup build() {
			// subject(), fromName() and clientid() must each be called before build(), or it
			// throws.
			if (subject == null || fromName == null || clientid == null) {
				throw new IllegalStateException("");
			}

			return new NewBodyGroup(subject, fromName, clientid,isresendmsg);
		}
	}

	public String getBqqkey() {
		return Bqqkey;
	}

	public String getClientid() {
		return clientid;
	}

	public String getClienttype() {
		return clienttype;
	}

	public String getFromName() {
		return fromName;
	}

	public String getFrombqq() {
		return frombqq;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getSubject() {
		return subject;
	}

	public String getTime() {
		return time;
	}

	public String getValidationCode() {
		return validationCode;
	}
	
	public void setClientid(String clientid) {
		this.clientid = clientid;
	}


	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
