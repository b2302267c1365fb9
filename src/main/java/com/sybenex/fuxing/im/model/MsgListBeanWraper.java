/*
 * Serializable wrapper for a message list returned by the server: ds holds MsgListBean entries
 * with string fields for a colleague-circle post, its sender, reply content and time. It has no
 * behavior beyond getters, setters and constructors.
 */
package com.sybenex.fuxing.im.model;

import java.io.Serializable;
import java.util.List;

public class MsgListBeanWraper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null after the no-arg constructor until setDs or the list constructor provides a list.
	 */
	private List<MsgListBean> ds;

	public List<MsgListBean> getDs() {
		return ds;
	}

	public void setDs(List<MsgListBean> ds) {
		this.ds = ds;
	}

	public MsgListBeanWraper() {
		super();
	}

	public MsgListBeanWraper(List<MsgListBean> ds) {
		super();
		this.ds = ds;
	}

	/**
	 * An inner, non-static class, so code outside the wrapper needs an enclosing instance to
	 * create one, for example wrapper.new MsgListBean().
	 */
	public class MsgListBean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String im_colleaguecircle_image;
		private String colleagueCircle_type;
		private String msg;
		private String id;
		private String sent_people_id;
		private String sent_people_name;
		private String reply_click_type;
		private String type;
		private String replyContent;
		private String colleagueCircle_content;
		private String replytime;
		private String colleaguecircle_id;

		public String getColleaguecircle_id() {
			return colleaguecircle_id;
		}

		public void setColleaguecircle_id(String colleaguecircle_id) {
			this.colleaguecircle_id = colleaguecircle_id;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		
		public String getSent_people_name() {
			return sent_people_name;
		}

		public void setSent_people_name(String sent_people_name) {
			this.sent_people_name = sent_people_name;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSent_people_id() {
			return sent_people_id;
		}

		public void setSent_people_id(String sent_people_id) {
			this.sent_people_id = sent_people_id;
		}

		public String getReply_click_type() {
			return reply_click_type;
		}

		public void setReply_click_type(String reply_click_type) {
			this.reply_click_type = reply_click_type;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getColleagueCircle_content() {
			return colleagueCircle_content;
		}

		public void setColleagueCircle_content(String colleagueCircle_content) {
			this.colleagueCircle_content = colleagueCircle_content;
		}

		public String getColleagueCircle_type() {
			return colleagueCircle_type;
		}

		public void setColleagueCircle_type(String colleagueCircle_type) {
			this.colleagueCircle_type = colleagueCircle_type;
		}

		public String getIm_colleaguecircle_image() {
			return im_colleaguecircle_image;
		}

		public void setIm_colleaguecircle_image(String im_colleaguecircle_image) {
			this.im_colleaguecircle_image = im_colleaguecircle_image;
		}

		public String getReplytime() {
			return replytime;
		}

		public void setReplytime(String replytime) {
			this.replytime = replytime;
		}

		/**
		 * The parameter order differs from the field declaration order; callers must pass
		 * arguments in this order (id, msg, sender id, ...), because every argument is a String
		 * and a swap still compiles.
		 */
		public MsgListBean(String id, String msg, String sent_people_id, String sent_people_name,
				String reply_click_type, String type, String replyContent, String colleagueCircle_content,
				String colleagueCircle_type, String im_colleaguecircle_image, String replytime, String colleaguecircle_id) {
			super();
			this.id = id;
			this.msg = msg;
			this.sent_people_id = sent_people_id;
			this.sent_people_name = sent_people_name;
			this.reply_click_type = reply_click_type;
			this.type = type;
			this.replyContent = replyContent;
			this.colleagueCircle_content = colleagueCircle_content;
			this.colleagueCircle_type = colleagueCircle_type;
			this.im_colleaguecircle_image = im_colleaguecircle_image;
			this.replytime = replytime;
			this.colleaguecircle_id = colleaguecircle_id;
		}

		/**
		 * Leaves every field null for later filling through the setters.
		 */
		public MsgListBean() {
			super();
		}

		
	}
}
