/*
 * Friend profile response: on top of BaseBean's code and message, data carries the phone number,
 * the branch text and a list of recent album image strings, all read-only.
 */
package com.sybenex.fuxing.api.bean.netbean;

import java.util.List;

/**
 * 好友资料 {code, message, data:{mobile, mPartyBranchStr, imgList}}
 */
public class FriendUserBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String mobile;
        private String mPartyBranchStr;
        //相册最新图片
        private List<String> imgList;

        public String getMobile() {
            return mobile;
        }

        public String getMPartyBranchStr() {
            return mPartyBranchStr;
        }

        public List<String> getImgList() {
            return imgList;
        }
    }
}
