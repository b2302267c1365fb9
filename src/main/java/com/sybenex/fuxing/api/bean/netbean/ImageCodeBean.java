/*
 * Response for the picture check code; callers read the image text through getData().getVcode().
 */
package com.sybenex.fuxing.api.bean.netbean;

/**
 * 图片验证码 {code, message, data:{vcode:base64图片}}
 */
public class ImageCodeBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String vcode;

        public String getVcode() {
            return vcode;
        }
    }
}
