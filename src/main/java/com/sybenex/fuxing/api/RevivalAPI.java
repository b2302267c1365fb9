/*
 * Holds the app's API and H5 page addresses as constants built from two base hosts, read from
 * ZSSettingManager's environment info when the class is first loaded. Because they are static
 * finals, an environment change after that point does not alter them.
 */
package com.sybenex.fuxing.api;

import com.sybenex.fuxing.manager.ZSSettingManager;

/**
 * 接口地址，类加载时按ZSSettingManager的运行环境拼接
 */
public class RevivalAPI {
    /**
     * The whole class initializes at once, so both hosts must be available before any constant
     * here is first touched.
     */
    private static final String HOST = ZSSettingManager.getInstance().getEnvirInfo().getHOST();
    /**
     * Web pages are built from this host and API calls from HOST, so the two can point at
     * different servers.
     */
    private static final String HOST_WEB = ZSSettingManager.getInstance().getEnvirInfo().getHOST_WEB();

    //获取短信验证码
    public static final String GETCODE = HOST + "/app/getCode";
    //获取图片验证码
    public static final String GETIMAGECODE = HOST + "/app/getImageCode";
    //登录
    public static final String LOGIN = HOST + "/app/login";
    //退出登录
    public static final String LOGOUT = HOST + "/app/logout";
    //设置密码
    public static final String SETPWD = HOST + "/app/setPwd";
    //获取用户信息
    public static final String GETUSERINFO = HOST + "/app/getUserInfo";
    //获取OSS上传凭证
    public static final String GET_OSS = HOST + "/app/getOss";
    //会议状态更新
    public static final String MEETING_UPDATE = HOST + "/app/meetingUpdate";
    //版本更新检查
    public static final String CHECK_VERSION = HOST + "/app/checkVersion";

    //H5首页
    public static final String INDEX = HOST_WEB + "/h5/";
    //组织生活
    public static final String ORGANIZATION_LIFE = HOST_WEB + "/h5/organizationLife";
    //通知公告
    public static final String NOTICE_LIST = HOST_WEB + "/h5/noticeList";
    //我的二维码
    public static final String MY_CODE = HOST_WEB + "/h5/myCode";
}
