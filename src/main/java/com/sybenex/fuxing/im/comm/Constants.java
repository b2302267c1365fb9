/*
 * Holds the same kind of settings keys, broadcast actions and server addresses as Constant, plus
 * the nickname-change endpoint. The fields that call CTIMClient are evaluated once, at class load,
 * so the SDK's main server setting must be ready before first use. SECOND_SERVER ends with a
 * slash, so endpoint names such as the avatar upload and rename entries join onto it directly.
 */
package com.sybenex.fuxing.im.comm;

import com.dralero.ctimsdkshort.managers.CTIMClient;

/**
 * im相关参数配置<br/>
 */
public class Constants {

    /**
     * 声音提示设置key
     */
    public static final String SETTINGS_TOGGLE_VOICE = "settings.toggle.voice";

    /**
     * 震动设置key
     */
    public static final String SETTINGS_TOGGLE_VIBRATE = "settings.toggle.vibrate";

    /**
     * 消息详情key
     */
    public static final String SETTINGS_TOGGLE_SHOW_MSG_DETAIL = "settings.toggle.msgDetail";

    /**
     * 接受新消息key
     */
    public static final String SETTINGS_TOGGLE_RECV_NEWMSG = "settings.toggle.recvNewmsg";
    /**
     * 返回来昵称更新的action
     */
    public static final String NICKNAME_UPDATE = "roster.nikenameUpdate";
    /**
     * 接受好友请求action
     */
    public static final String ACTION_INVITE = "invite";


    /**
     * 删除好友的action
     */
    public static final String ACTION_DELETE = "deletecbank";


    /**
     * 登录设置
     */
    public static final String LOGIN_SET = "eim_login_set";
    /**
     * These login keys differ in value from Constant's keys of the same names, so switching
     * between the two classes loses the stored login.
     */
    public static final String SP_KEY_USERNAME = "username";
    public static final String SP_KEY_PWD = "pwd";


    /**
     * 接受到消息的广播
     */
    public static final String ACTION_RECV = "ACTION_RECVcbank";
    /**
     * 规定和服务器约定好的头信息<br/>
     * 使用 2016-04-11 19:00:00.000 这种格式
     */
    public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * 更新群名称的广播Action
     */
    public static final String ACTION_UPDATE_GROUPNAME = "ACTION_UPDATE_GROUPNAME";

    /**
     * 删除群的广播Action
     */
    public static final String ACTION_DELETE_GROUP = "ACTION_DELETE_GROUP";


    /**
     * This field is not final, so it can be reassigned at run time; IMAGE_PREFIX below behaves the
     * same way.
     */
    public static String GUY_CIRCLE_BASE = com.dralero.ctimsdkshort.constants.Constant.SOUTH + "/handler/colleagueCircle_Handler.ashx";

    public static String IMAGE_PREFIX = com.dralero.ctimsdkshort.constants.Constant.SOUTH;
    /**
     * 设置标签接口地址
     */
    public static final String SET_TAG = com.dralero.ctimsdkshort.constants.Constant.SOUTH + "/handler/LabelHandler.ashx";

    /**
     * 二级接口统一前缀
     */
    public static final String SECOND_SERVER = CTIMClient.getInstance().getModuleManager().getSetting().mainServerUrl() + "/";
    /**
     * 头像下载地址
     */
    public static final String AVATAR_DOWNLOAD = CTIMClient.getInstance().getModuleManager().getSetting().mainServerUrl() + "/avatar/";

    /**
     * 头像上传地址
     */
    public static final String AVATAR_UPLOAD = SECOND_SERVER + "avataruploadAuth.image";

    /**
     * 消息图片下载地址
     */
    public static final String IMAGE_DOWNLOAD = CTIMClient.getInstance().getModuleManager().getSetting().mainServerUrl() + "/image/";


    /**
     * 修改昵称的二级接口地址
     */
    public static final String CHANGE_NICKNAME = SECOND_SERVER + "rename.dept";


    /**
     * 圈子顶部背景
     */
    public static final String GUYCIRCLE_TITLE_BACKGROUND = "guycircle_title_bg";

}
