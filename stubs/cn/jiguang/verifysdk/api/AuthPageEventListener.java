// Stand-in for the JVerification SDK's AuthPageEventListener, written from its one caller (usercenter.LoginTask).
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
