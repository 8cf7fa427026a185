// Stand-in for the WeChat Pay SDK's PayReq, written from its one caller (PayActivity.wepay): the payment
// request fields only. No payment is ever made with it (see WXAPIFactory).
package com.tencent.mm.opensdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
