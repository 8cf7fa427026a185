// Stand-in for the JVerification SDK's JVerificationInterface (one-tap sign-in), written from its one
// caller (usercenter.LoginTask): one-tap login is not available on this host, so loginAuth answers a
// failure code at once and the caller's own fallback (the web login page) runs. No authorization page
// is shown, so the custom UI is not used.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** The failure code loginAuth answers: neither success (6000) nor the codes that end silently. */
    public static final int CODE_UNAVAILABLE = 6001;

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener eventListener) {
        listener.onResult(CODE_UNAVAILABLE, "one-tap login is not available", "");
    }
}
