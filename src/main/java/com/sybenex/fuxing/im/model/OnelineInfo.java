/*
 * Serializable model of one colleague-circle post, holding the post fields, share data and three
 * lists of string maps for images, replies and clicks. The public constants are the keys used to
 * read those maps, so code that builds or reads the lists must use exactly these strings. The
 * class has no logic beyond getters, setters and two constructors.
 */
package com.sybenex.fuxing.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OnelineInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys for the maps in replyList.
	 */
	public static final String REPLYLIST_FROM_ID = "frompeopleid";
	public static final String REPLYLIST_FROM_NAME = "frompeoplename";
	public static final String REPLYLIST_REPLY_CONTENT = "replyContent";
	public static final String REPLYLIST_REPLY_ID = "colleagueCircle_reply_id";
	public static final String REPLYLIST_REPLY_TIME = "replytime";
	public static final String REPLYLIST_TO_ID = "topeopleid";
	public static final String REPLYLIST_TO_NAME = "topeoplename";
	/**
	 * Keys for the maps in clickList; they must match exactly, including the "menber" spelling.
	 */
	public static final String RAISELIST_CLICK_ID = "colleagueCircle_click_id";
	public static final String RAISELIST_PEOPLE_ID = "menber_id";
	public static final String RAISELIST_PEOPLE_NAME = "menber_name";
	/**
	 * Keys for the maps in imageList, with separate keys for the small and big image URLs.
	 */
	public static final String IMAGELIST_ID = "colleagueCircle_image_id";
	public static final String IMAGELIST_URL = "colleagueCircle_imagesmall_url";
	public static final String IMAGELIST_BIG_URL = "colleagueCircle_bigimage_url";

	private String colleagueCircle_id;
	private String colleagueCircle_content;
	private String colleagueCircle_authority_id;
	/**
	 * Capitalized, so its setter and the constructor assign it without "this".
	 */
	private String LabelName;
	private String colleagueCircle_location;
	private String colleagueCircle_peopleid;
	private String colleagueCircle_peoplename;
	private String colleagueCircle_addtime;
	private String colleagueCircle_type;
	/**
	 * Stored as a String rather than a boolean; callers compare its text themselves.
	 */
	private String is_top;

	private String click;
	private String shareurl; // 分享链接
	private String shareposter; // 分享海报
	private String sharetitle; // 分享标题

	/**
	 * Each entry is one image, reply or click, keyed by the constants above; the setters and
	 * constructor store the given list references as they are.
	 */
	private ArrayList<HashMap<String, String>> imageList;
	private ArrayList<HashMap<String, String>> replyList;
	private ArrayList<HashMap<String, String>> clickList;

	public String getColleagueCircle_id() {
		return colleagueCircle_id;
	}

	public void setColleagueCircle_id(String colleagueCircle_id) {
		this.colleagueCircle_id = colleagueCircle_id;
	}

	public String getColleagueCircle_content() {
		return colleagueCircle_content;
	}

	public void setColleagueCircle_content(String colleagueCircle_content) {
		this.colleagueCircle_content = colleagueCircle_content;
	}

	public String getColleagueCircle_authority_id() {
		return colleagueCircle_authority_id;
	}

	public void setColleagueCircle_authority_id(
			String colleagueCircle_authority_id) {
		this.colleagueCircle_authority_id = colleagueCircle_authority_id;
	}

	public String getLabelName() {
		return LabelName;
	}

	public void setLabelName(String labelName) {
		LabelName = labelName;
	}

	public String getColleagueCircle_location() {
		return colleagueCircle_location;
	}

	public void setColleagueCircle_location(String colleagueCircle_location) {
		this.colleagueCircle_location = colleagueCircle_location;
	}

	public String getColleagueCircle_peopleid() {
		return colleagueCircle_peopleid;
	}

	public void setColleagueCircle_peopleid(String colleagueCircle_peopleid) {
		this.colleagueCircle_peopleid = colleagueCircle_peopleid;
	}

	public String getColleagueCircle_peoplename() {
		return colleagueCircle_peoplename;
	}

	public void setColleagueCircle_peoplename(String colleagueCircle_peoplename) {
		this.colleagueCircle_peoplename = colleagueCircle_peoplename;
	}

	public String getColleagueCircle_addtime() {
		return colleagueCircle_addtime;
	}

	public void setColleagueCircle_addtime(String colleagueCircle_addtime) {
		this.colleagueCircle_addtime = colleagueCircle_addtime;
	}

	public String getColleagueCircle_type() {
		return colleagueCircle_type;
	}

	public void setColleagueCircle_type(String colleagueCircle_type) {
		this.colleagueCircle_type = colleagueCircle_type;
	}

	public ArrayList<HashMap<String, String>> getImageList() {
		return imageList;
	}

	public void setImageList(ArrayList<HashMap<String, String>> imageList) {
		this.imageList = imageList;
	}

	public ArrayList<HashMap<String, String>> getReplyList() {
		return replyList;
	}

	public void setReplyList(ArrayList<HashMap<String, String>> replyList) {
		this.replyList = replyList;
	}

	public ArrayList<HashMap<String, String>> getClickList() {
		return clickList;
	}

	public void setClickList(ArrayList<HashMap<String, String>> clickList) {
		this.clickList = clickList;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	/**
	 * Fields are assigned in parameter order; all but the last three parameters are Strings, so
	 * swapped arguments still compile and go into the wrong fields.
	 */
	public OnelineInfo(String colleagueCircle_id,
			String colleagueCircle_content,
			String colleagueCircle_authority_id, String labelName,
			String colleagueCircle_location, String colleagueCircle_peopleid,
			String colleagueCircle_peoplename,
			String colleagueCircle_addtime, String colleagueCircle_type,
			String is_top, String click, String shareurl, String shareposter,
			String sharetitle, ArrayList<HashMap<String, String>> imageList,
			ArrayList<HashMap<String, String>> replyList,
			ArrayList<HashMap<String, String>> clickList) {
		super();
		this.colleagueCircle_id = colleagueCircle_id;
		this.colleagueCircle_content = colleagueCircle_content;
		this.colleagueCircle_authority_id = colleagueCircle_authority_id;
		LabelName = labelName;
		this.colleagueCircle_location = colleagueCircle_location;
		this.colleagueCircle_peopleid = colleagueCircle_peopleid;
		this.colleagueCircle_peoplename = colleagueCircle_peoplename;
		this.colleagueCircle_addtime = colleagueCircle_addtime;
		this.colleagueCircle_type = colleagueCircle_type;
		this.is_top = is_top;
		this.click = click;
		this.shareurl = shareurl;
		this.shareposter = shareposter;
		this.sharetitle = sharetitle;
		this.imageList = imageList;
		this.replyList = replyList;
		this.clickList = clickList;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getShareposter() {
		return shareposter;
	}

	public void setShareposter(String shareposter) {
		this.shareposter = shareposter;
	}

	public String getSharetitle() {
		return sharetitle;
	}

	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	/**
	 * Leaves all fields, including the three lists, null until they are set.
	 */
	public OnelineInfo() {
		super();
	}

}
