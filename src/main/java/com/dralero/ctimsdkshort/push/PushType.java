/*
 * String codes that a TypedPushHandler compares, by equals, with the "type" field read from a push
 * payload; codes 5, 9 and 11 have no constant here.
 */
package com.dralero.ctimsdkshort.push;

public class PushType {
    public static final String WORKCIRCLE = "1";    //工作圈
    public static final String REDBAG = "2";        //红包
    public static final String GUYCIRCLE = "3";     //朋友圈
    public static final String UNDOWORK = "4";      //审批
    public static final String AVATAR = "6";        //头像
    public static final String UREACH = "7";        //回复
    public static final String ROOMMGR = "8";       //群管理
    public static final String CONTACTOR = "10";     //导入导出联系人
    public static final String MSGBACK = "12";    //推送撤回消息
}
