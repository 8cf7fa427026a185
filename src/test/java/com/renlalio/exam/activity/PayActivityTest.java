/*
 * Tests PayActivity's order flow against the local ApiServer. setUp logs in with a phone token,
 * and each test opens the activity with order extras and clicks through the payment panel. It then
 * watches the WeChat request handed to WXAPIFactory, the PayTask result, broadcasts and toasts.
 * Results are checked on the server through call(), which sends the saved login token, and in
 * local state such as the login map and the VIDEO table. The first test starts from a course
 * page's JavaScript bridge instead and checks the Intent it builds.
 */
package com.renlalio.exam.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.common.data.SqliteDbManager;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.view.BrowserView;
import com.renlalio.exam.view.JSCallbackAction;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        // reset clears what earlier tests left on the server, and the null status keeps PayTask
        // from reporting payment unless a test sets one.
        server = Support.server();
        server.reset();
        PayTask.setResultStatus(null);
        UserDataManager.saveAuth(call("POST", "auth/oauth/login/phoneToken", "{\"phone\":\"13800000001\"}"), false);
    }

    private static String call(String method, String path, String body) {
        // Uses the token from the saved login, or an empty one once the login is cleared.
        return Support.api(method, path, body, UserDataManager.getContentValue(UserDataManager.getLogin(), "token", ""));
    }

    private static PayActivity open(int type, int lesson, double price) {
        Intent i = new Intent().putExtra("order_type", type).putExtra("lesson_id", lesson)
                .putExtra("order_price", price).putExtra("order_title", "速成课");
        return Robolectric.buildActivity(PayActivity.class, i).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The payment-method panel pay_2 counts as open only while VISIBLE.
     */
    private static boolean panelShown(Activity a) {
        return a.findViewById(R.id.pay_2).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pageBuyButtonOpensPayAndVipCompleteCallsGoPayAfter() {
        Activity host = Robolectric.setupActivity(Activity.class);
        new BrowserView(host, new JSCallbackAction(1)).show("/html/Course_details.html?id=3", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
        // JID_PAY turns the page's JSON into PayActivity extras; its index 2 becomes order_type 2.
        Support.bridge().exec(JSCallbackAction.JID_PAY, "{\"order_price\":39,\"order_title\":\"速成课\",\"lesson_id\":3,\"index\":2}");
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(39.0, i.getDoubleExtra("order_price", 0), 0);
        assertEquals("速成课", i.getStringExtra("order_title"));
        assertEquals(3, i.getIntExtra("lesson_id", 0));
        assertEquals(2, i.getIntExtra("order_type", 0));
        // The vip_complete broadcast makes the open page run goPayAfter().
        host.sendBroadcast(new Intent("com.renlalio.exam.vip_complete"));
        Support.settle(100);
        assertEquals("goPayAfter()", shadowOf(Support.webView(ShadowDialog.getLatestDialog())).getLastEvaluatedJavascript());
    }

    @Test
    public void showsOrderSwitchesRadiosAndPanel() {
        PayActivity a = open(1, 0, 68);
        String texts = Support.texts(a.getWindow().getDecorView());
        assertTrue(texts, texts.contains("速成课") && texts.contains("68.0"));
        // The price extra is a double, so 68 is shown as 68.0.
        assertEquals("确认支付 ¥68.0", ((TextView) a.findViewById(R.id.pay_submit)).getText().toString());
        // Each radio click gives its own button the selected background and resets the other.
        click(a, R.id.pay_ali_check);
        assertEquals(R.drawable.pay_radio_sel, shadowOf(a.findViewById(R.id.pay_ali_check).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.pay_radio, shadowOf(a.findViewById(R.id.pay_we_check).getBackground()).getCreatedFromResId());
        click(a, R.id.pay_we_check);
        assertEquals(R.drawable.pay_radio_sel, shadowOf(a.findViewById(R.id.pay_we_check).getBackground()).getCreatedFromResId());
        click(a, R.id.btn_pay_finish);
        assertTrue(panelShown(a));
        click(a, R.id.pay_close);
        assertFalse(panelShown(a));
    }

    @Test
    public void wechatOrderThenPaidBroadcastGrantsVip() {
        PayActivity a = open(1, 0, 68);
        click(a, R.id.btn_pay_finish);
        // lastReq is compared by identity to tell when the submit's background order has produced
        // a new WeChat request.
        PayReq old = WXAPIFactory.lastReq();
        click(a, R.id.pay_submit);
        Support.idleUntil(() -> WXAPIFactory.lastReq() != old);
        assertFalse(panelShown(a));
        PayReq req = WXAPIFactory.lastReq();
        // The request carries the server's prepay id and signing fields, and the panel has closed
        // once it is sent.
        assertTrue(req.prepayId.startsWith("wx"));
        assertEquals("1000000001", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(32, req.sign.length());
        // The order is not done until WeChat's result arrives as the pay_complete broadcast; code
        // 0 puts the VIP expiry in the login map, finishes the screen and shows on the server's
        // info.
        assertFalse(a.isFinishing());
        a.sendBroadcast(new Intent("com.renlalio.exam.pay_complete").putExtra("code", 0));
        Support.idleUntil(() -> UserDataManager.getLogin().get("k1_expire") != null);
        assertTrue(a.isFinishing());
        assertTrue(call("GET", "questions/my/info", null).contains("userVip1"));
    }

    @Test
    public void alipayPaidGrantsLesson() {
        // With this status PayTask reports payment, and a type 2 order marks lesson 3 as ordered
        // in the local VIDEO table.
        PayTask.setResultStatus("9000");
        PayActivity a = open(2, 3, 39);
        click(a, R.id.pay_ali_check);
        click(a, R.id.pay_submit);
        Support.idleUntil(a::isFinishing);
        Support.idleUntil(() -> SqliteDbManager.getInstance().query("SELECT ordered FROM VIDEO WHERE id=3").get(0).getAsInteger("ordered") == 1);
    }

    @Test
    public void unpaidClosesWithoutTellingServer() throws Exception {
        // Alipay with no status set, and a WeChat reply with code -2, each finish the screen
        // without a grant; settle leaves time for any late request, so the empty info data shows
        // none was sent.
        PayActivity a = open(1, 0, 68);
        click(a, R.id.pay_ali_check);
        click(a, R.id.pay_submit);
        Support.idleUntil(a::isFinishing);
        PayActivity b = open(4, 0, 68);
        PayReq old = WXAPIFactory.lastReq();
        click(b, R.id.pay_submit);
        Support.idleUntil(() -> WXAPIFactory.lastReq() != old);
        b.sendBroadcast(new Intent("com.renlalio.exam.pay_complete").putExtra("code", -2));
        Support.idleUntil(b::isFinishing);
        Support.settle(300);
        assertEquals("{}", new JSONObject(call("GET", "questions/my/info", null)).getJSONObject("data").toString());
    }

    @Test
    public void serverRefusalsToastAndStop() {
        PayActivity a = open(1, 0, 68);
        // A pay_complete broadcast with no order behind it toasts the server's refusal and closes
        // the screen.
        a.sendBroadcast(new Intent("com.renlalio.exam.pay_complete"));
        Support.idleUntil(() -> "no such order".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());

        // Logged out, the order call comes back with an error toast, and with the server stopped
        // the request fails outright; both keep the panel open and leave lastReq unchanged.
        UserDataManager.saveAuth(null, false);
        PayReq old = WXAPIFactory.lastReq();
        PayActivity b = open(1, 0, 68);
        click(b, R.id.btn_pay_finish);
        click(b, R.id.pay_submit);
        Support.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("返回错误"));
        server.stop();
        click(b, R.id.pay_submit);
        Support.idleUntil(() -> "服务器请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // Brings the server back for later tests.
        server = Support.server();
        assertTrue(panelShown(b));
        assertFalse(b.isFinishing());
        assertSame(old, WXAPIFactory.lastReq());
    }

    @Test
    public void backHidesPanelThenAsksOnceThenFinishes() {
        PayActivity a = open(1, 0, 68);
        click(a, R.id.btn_pay_finish);
        // Back first hides the open panel without a dialog, the second back shows the leave
        // prompt, and only the third finishes.
        a.onBackPressed();
        assertFalse(panelShown(a));
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        assertTrue(Support.url(ShadowDialog.getLatestDialog()).endsWith("/html/dialog2.html?type=0"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
