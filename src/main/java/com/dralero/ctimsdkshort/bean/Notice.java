/*
 * Serializable notice record with read status and category constants. Its ordering compares notice
 * time strings so that sorted lists put newer notices first.
 */
package com.dralero.ctimsdkshort.bean;

import com.dralero.ctimsdkshort.utils.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class Notice implements Serializable, Comparable<Notice> {

	/**
	 * Values for status.
	 */
	public static final int READ = 0;
	public static final int UNREAD = 1;

	/**
	 * Values for noticeType.
	 */
	public static final int SYS_MSG = 2;
	public static final int CHAT_MSG = 3;
	public static final int GROUPCHAT_MSG = 4;
	public static final int WORKCIRCLE_MSG = 5;
	public static final int UREACH_MSG  = 6;
	
	
	/**
	 * AT has the same value, 2, as SYS_MSG.
	 */
	public static final int  AT=2;

	private static final long serialVersionUID = 1L;
	private String id;

	private String from;
	private String to;
	
	private String fname;

	private String title;

	private String content;

	private String noticeTime;

	private Integer status;

	private Integer noticeType;

	@Override
	public int compareTo(Notice n) {
		if(getNoticeTime()!=null){
			if(n.getNoticeTime()==null){
				return 0;
			}
			String thisTime=null;
			String nTime=null;
			String format=null;
			// Both strings must be exactly 23 characters to be parsed whole with the "" format.
			// Otherwise both are cut to their first 19 characters and parsed with a null format.
			// For example, a 23-character time compared with a 19-character time is truncated on
			// both sides. A string shorter than 19 characters throws
			// StringIndexOutOfBoundsException.
			if(getNoticeTime().length()== n.getNoticeTime().length()&&
					getNoticeTime().length()==23){
				thisTime=getNoticeTime();
				nTime= n.getNoticeTime();
				format="";
					
			}else{
				thisTime=getNoticeTime().substring(0,19);
				nTime= n.getNoticeTime().substring(0,19);
			}
			
			Date thisTimeDate=DateUtil.str2Date(thisTime,format);
			Date nTimeDate=DateUtil.str2Date(nTime,format);
			// An earlier this returns 1, so it sorts after n; Collections.sort therefore yields
			// newest first.
			if(thisTimeDate.before(nTimeDate)){
				return 1;
			}else if(nTimeDate.before(thisTimeDate)){
				return -1;
			}else{
				return 0;
			}
			
		}
		return 0;
	}

	public String getContent() {
		return content;
	}

	public String getFname() {
		return fname;
	}

	public String getFrom() {
		return from;
	}

	public String getId() {
		return id;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public Integer getNoticeType() {
		return noticeType;
	}

	public Integer getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getTo() {
		return to;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public void setNoticeType(Integer noticeType) {
		this.noticeType = noticeType;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTo(String to) {
		this.to = to;
	}

}
