/*
 * Login response: data wraps a userInfo object with the IM account name, token, QR code, password
 * flag, profile and party fields, and the profile-completion page URL. The nested beans are
 * Serializable so the whole object can be put in an Intent, and with no setters every field is
 * filled only by deserialization.
 */
package com.sybenex.fuxing.api.bean.netbean;

import java.io.Serializable;

/**
 * 登录返回 {code, message, data:{userInfo:{...}}}，作为Intent参数传递
 */
public class UserBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Needs to be Serializable too, because serializing a UserBean walks into data and then
     * userInfo.
     */
    public static class DataBean implements Serializable {
        private UserInfoBean userInfo;

        public UserInfoBean getUserInfo() {
            return userInfo;
        }
    }

    public static class UserInfoBean implements Serializable {
        private String imUsername;
        private String token;
        private String qrCode;
        //是否设置过密码
        private boolean hasPwd;
        private String mName;
        //党内职务
        private String mPartyPosition;
        //入党时间
        private String mJoinDate;
        //转正时间
        private String msConversionDate;
        //转入当前支部时间
        private String mCurrentBranchJoinDate;
        //所在支部
        private String mPartyBranchStr;
        //完善资料页面
        private String goConsummateUrl;

        public String getImUsername() {
            return imUsername;
        }

        public String getToken() {
            return token;
        }

        public String getQrCode() {
            return qrCode;
        }

        public boolean isHasPwd() {
            return hasPwd;
        }

        public String getMName() {
            return mName;
        }

        public String getMPartyPosition() {
            return mPartyPosition;
        }

        public String getMJoinDate() {
            return mJoinDate;
        }

        public String getMsConversionDate() {
            return msConversionDate;
        }

        public String getMCurrentBranchJoinDate() {
            return mCurrentBranchJoinDate;
        }

        public String getMPartyBranchStr() {
            return mPartyBranchStr;
        }

        public String getGoConsummateUrl() {
            return goConsummateUrl;
        }
    }
}
