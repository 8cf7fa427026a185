// Stand-in for the WeChat Pay SDK's WXAPIFactory. Billing stand-in: there is no WeChat app on this host,
// so registration fails and sendReq answers false (the request is not sent, nothing is paid, and no
// pay_complete broadcast follows). For tests, lastReq() gives the latest request handed to sendReq.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static volatile PayReq sLastReq;

    /** For tests: the latest request given to sendReq, or null. */
    public static PayReq lastReq() {
        return sLastReq;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(PayReq req) {
                sLastReq = req;
                return false;
            }
        };
    }
}
