/*
 * Builds every IM endpoint URL once, during class initialization, by appending a fixed path to the
 * main server URL from the module settings. The business server URL is copied unchanged. Because
 * these are static finals, later changes to the settings are not seen by this class.
 */
package com.dralero.ctimsdkshort.constants;

import com.dralero.ctimsdkshort.managers.CTIMClient;
import com.dralero.ctimsdkshort.managers.CTIMSetting;

/**
 * IM接口地址，类加载时由当前设置生成，须在CTIMClient.init之后使用
 */
public class Constant {

	/**
	 * Declared above the URLs because static initializers run in textual order and every URL is
	 * built from MAIN.
	 */
	private static final CTIMSetting SETTING = CTIMClient.getInstance().getModuleManager().getSetting();
	private static final String MAIN = SETTING.mainServerUrl();

	public static final String INIT_SDK = MAIN + "/ctim/initSdk.do";
	public static final String LOG_OUT = MAIN + "/ctim/logout.do";
	public static final String GET_ALL_FRIENDS = MAIN + "/ctim/friend.do";
	public static final String NEW_ORG = MAIN + "/ctim/org.do";
	public static final String SEARCH_PERSON = MAIN + "/ctim/search.do";
	public static final String GET_ALL_OFFLINE = MAIN + "/ctim/offline.do";
	public static final String GET_ACK_OFFLINE = MAIN + "/ctim/offlineAck.do";
	public static final String GET_CHAT_HISTOTYMSG = MAIN + "/ctim/chatHistory.do";
	public static final String GET_GROUP_HISTOTYMSG = MAIN + "/ctim/groupHistory.do";
	public static final String CREAT_GROUP = MAIN + "/ctim/group/create.do";
	public static final String DELETE_GROUP = MAIN + "/ctim/group/delete.do";
	public static final String GET_ALL_GROUPS = MAIN + "/ctim/group/list.do";
	public static final String GET_GROUP_MEMBERS = MAIN + "/ctim/group/members.do";
	public static final String INVITE_GROUP = MAIN + "/ctim/group/invite.do";
	public static final String KICKOUT_GROUP = MAIN + "/ctim/group/kick.do";
	public static final String RENAME_GROUP = MAIN + "/ctim/group/rename.do";
	public static final String NOTICE_GROUP = MAIN + "/ctim/group/notice.do";
	// 文件上传：multipart "file"，表单 "type"（1 图片，2 文件）；返回 {code:"0", key, name}
	public static final String UPLOAD_FILE = MAIN + "/ctim/upload.do";
	// 业务服务器地址（无结尾斜杠）
	public static final String SOUTH = SETTING.bizServerUrl();
}
