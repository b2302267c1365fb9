/*
 * Read-only holder for the upload credential reply: a code, a message and a nested DataBean.
 * DataBean's fields have the same snake_case names as the keys in the JSON shape below, and each
 * is exposed only through a getter.
 */
package com.sybenex.fuxing.oss;

/**
 * OSS上传凭证 {code, message, data:{access_id, access_key_secret, security_token, bucket, end_point, cdn_end_point, folder}}
 */
public class OssBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Static, so an instance can be created on its own without an enclosing OssBean.
     */
    public static class DataBean {
        private String access_id;
        private String access_key_secret;
        private String security_token;
        private String bucket;
        private String end_point;
        //图片访问地址前缀
        private String cdn_end_point;
        //上传目录
        private String folder;

        public String getAccess_id() {
            return access_id;
        }

        public String getAccess_key_secret() {
            return access_key_secret;
        }

        public String getSecurity_token() {
            return security_token;
        }

        public String getBucket() {
            return bucket;
        }

        public String getEnd_point() {
            return end_point;
        }

        public String getCdn_end_point() {
            return cdn_end_point;
        }

        public String getFolder() {
            return folder;
        }
    }
}
