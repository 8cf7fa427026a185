// Stand-in for the WeChat Pay SDK's IWXAPI, written from its one caller (PayActivity.wepay): the two
// members it calls. Billing stand-in: nothing is paid (see WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelpay.PayReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
