/*
 * Read-only holder for the WeChat pay parameters: OrderStrBean's four fields line up with
 * sendWxPayReq's prepayId, sign, nonceStr and timeStamp, and the two URLs and encodeMyParams line
 * up with payConfirm's arguments.
 */
package com.sybenex.fuxing.pay.bean;

/**
 * H5传来的微信支付参数 {orderStr:{prepayid,sign,noncestr,timestamp}, successUrl, failureUrl, encodeMyParams}
 */
public class WxPayBean {
    private OrderStrBean orderStr;
    private String successUrl;
    private String failureUrl;
    private String encodeMyParams;

    public OrderStrBean getOrderStr() {
        return orderStr;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailureUrl() {
        return failureUrl;
    }

    public String getEncodeMyParams() {
        return encodeMyParams;
    }

    /**
     * The field names stay lowercase to equal the JSON keys prepayid, sign, noncestr and
     * timestamp.
     */
    public static class OrderStrBean {
        private String prepayid;
        private String sign;
        private String noncestr;
        private String timestamp;

        public String getPrepayid() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
