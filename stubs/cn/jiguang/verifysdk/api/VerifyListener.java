// Stand-in for the JVerification SDK's VerifyListener, written from its one caller (usercenter.LoginTask).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
