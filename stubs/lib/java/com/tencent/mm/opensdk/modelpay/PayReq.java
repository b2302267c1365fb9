// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk.modelpay.PayReq): the pay order fields.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public boolean checkArgs() {
        return prepayId != null && prepayId.length() > 0 && sign != null && sign.length() > 0;
    }
}
