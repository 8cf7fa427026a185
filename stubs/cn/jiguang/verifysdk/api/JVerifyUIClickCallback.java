// Stand-in for the JVerification SDK's JVerifyUIClickCallback, written from its one caller (usercenter.LoginTask).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
