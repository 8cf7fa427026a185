/*
 * Shows an order summary, lets the user pick WeChat or Alipay, and pays for the order. submit
 * posts the order to AppEnv.Sign_Url and passes the returned signature to wepay or alipay. The
 * Alipay worker thread and the pay_complete broadcast receiver both set res_code and call
 * onComplete. On code 0, onComplete reports the stored order_id and order_no to AppEnv.Finish_Url,
 * and every path ends with finish. Those two order fields are set only from the sign response, so
 * onComplete must run after a successful submit to send real order values.
 */
package com.renlalio.exam.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renlalio.exam.R;
import com.renlalio.exam.base.LemonBaseActivity;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.update.CheckVipTask;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.SimpleLog;
import com.renlalio.exam.view.BrowserView;
import com.renlalio.exam.view.JSCallbackAction;
import com.renlalio.exam.volley.CustomJsonObjectRequest;
import com.renlalio.exam.volley.RequestManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Listens to its own buttons; onClick routes each view id to a payment-method switch, the confirm
 * popup, or submission.
 */
public class PayActivity extends LemonBaseActivity implements View.OnClickListener {
    /**
     * The values match what submit sends as "payType" and what its response handler compares
     * against to choose wepay or alipay.
     */
    public interface PAY_TYPE {
        public static final int WECHAT = 1;
        public static final int ALIPAY = 2;
    }

    /**
     * WeChat is preselected until the user taps pay_ali_check.
     */
    private Integer pay_type = PAY_TYPE.WECHAT;
    /**
     * Defaults to 2, the same fallback onCreate uses when the intent lacks "order_type".
     */
    private Integer order_type = 2;
    private Integer lesson_id = 0;
    private Integer order_id = 0;
    private Double  order_price = 0.0;
    private String order_no = "";

    private BrowserView mbrowserView;
    /**
     * Set the first time back is pressed with no popup open, so the leave-confirmation page
     * appears only once per activity.
     */
    private boolean pay_popped = false;
    /**
     * Cleared while the confirm popup (pay_view2) is shown, which blocks the close and
     * btn_pay_finish buttons until popPay(false) runs.
     */
    private boolean pay_view1_enable = true;
    private View pay_view1;
    private View pay_view2;
    /**
     * Payment outcome read by onComplete: 0 means paid, any other value skips the finish request.
     * It is written by the Alipay thread or the broadcast receiver.
     */
    private Integer res_code = 0;
    private JSCallbackAction jsAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        String title = "";
        Intent intent = getIntent();
        if(intent != null) {
            // Missing extras fall back to the defaults, so an order with no price shows 0.0, and a
            // price of 19.9 labels the button "确认支付 ¥19.9".
            order_type =  intent.getIntExtra("order_type", 2);
            lesson_id =  intent.getIntExtra("lesson_id", 0);
            order_price =  intent.getDoubleExtra("order_price", 0.0);
            title =  intent.getStringExtra("order_title");
        }
        ((TextView)findViewById(R.id.pay_submit)).setText("确认支付 ¥" + order_price);
        ((TextView)findViewById(R.id.pay_price)).setText(order_price.toString());
        ((TextView)findViewById(R.id.pay_title)).setText(title);
        ((TextView)findViewById(R.id.pay_p1)).setText("《示例驾考科目一会员协议》");
        findViewById(R.id.btn_pay_finish).setOnClickListener(this);
        findViewById(R.id.pay_we_check).setOnClickListener(this);
        findViewById(R.id.pay_ali_check).setOnClickListener(this);
        findViewById(R.id.pay_submit).setOnClickListener(this);
        findViewById(R.id.pay_close).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        pay_view1 = findViewById(R.id.pay_1);
        pay_view2 = findViewById(R.id.pay_2);

        // The browser view gets a callback object built for the current subject; onBackPressed
        // later uses it for the leave-confirmation page.
        jsAction = new JSCallbackAction(UserDataManager.getCurSubject());
        mbrowserView = new BrowserView(this, jsAction);

        // Registered here and unregistered only in finish, so a WeChat result broadcast can reach
        // this activity for its whole life.
        initReseiver();
    }

    // 执行支付
    private void submit() {
        // JSON building can throw; the catch reports the error and no request is queued.
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("type", order_type);
            jsonRequest.put("payType", pay_type);
            jsonRequest.put("price", order_price);
            jsonRequest.put("lessonsId", lesson_id);
            CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.POST, AppEnv.Sign_Url
                    , jsonRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A missing "status" defaults to 0, so any reply without status 200 goes to
                    // the error toast branch.
                    if (UserDataManager.getJsObject(response, "status", 0).intValue() == 200) {
                        // Hides the confirm popup before the payment SDK opens.
                        popPay(false);
                        JSONObject data = UserDataManager.getJsObject(response, "data", null);
                        if (data != null) {
                            String sign = UserDataManager.getJsObject(data, "signParam", "");
                            JSONObject order = UserDataManager.getJsObject(data, "order", null);
                            if (order != null) {
                                // Kept in fields because onComplete, which runs later from another
                                // callback, needs them for the finish request.
                                order_id = UserDataManager.getJsObject(order, "id", 0);
                                order_no = UserDataManager.getJsObject(order, "orderNo", "");
                            }
                            // If "data" is missing, neither SDK starts and the activity stays
                            // open.
                            if( pay_type == PAY_TYPE.WECHAT ) {
                                wepay(sign);
                            } else if( pay_type == PAY_TYPE.ALIPAY ) {
                                alipay( sign );
                            }
                        }
                    } else {
                        // Shows the whole raw response to help diagnose a rejected order.
                        String eInfo = "返回错误" + ( response != null ? response.toString() : "" );
                        Log.d("PAY_GET", eInfo);
                        Toast.makeText(PayActivity.this, eInfo, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PAY_GET", "服务器请求错误");
                    Toast.makeText(PayActivity.this, "服务器请求错误", Toast.LENGTH_SHORT).show();
                }
            });
            // The request runs asynchronously; both listeners run later, when the reply or error
            // arrives.
            RequestManager.addRequest(jsonObjectRequest, "pay_submit request");
        } catch (Exception e) {
            Log.e("PAY_GET", "异常：" + e.getMessage());
            Toast.makeText(PayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 微信登起支付
    private void wepay(String sign) {
        JSONObject so =null;
        // An empty signature leaves so null, so every PayReq field below comes from getJsObject's
        // handling of a null object. A non-empty signature that is not valid JSON stops here with
        // a toast.
        if(sign.length() > 0) {
            try {  so = new JSONObject(sign);  } catch (Exception e) {
                Toast.makeText(PayActivity.this, "返回签名串异常：" + sign, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The API object is created and registered on every payment before the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // 将该app注册到微信

        PayReq req = new PayReq();
        req.appId			= "YOUR_WECHAT_APP_ID";
        // The key names are the lowercase ones expected in the server's signParam JSON. Each
        // missing key becomes an empty string.
        req.partnerId		= UserDataManager.getJsObject(so, "partnerid", "");
        req.prepayId		= UserDataManager.getJsObject(so, "prepayid", "");
        req.nonceStr		= UserDataManager.getJsObject(so, "noncestr", "");
        req.timeStamp		= UserDataManager.getJsObject(so, "timestamp", "");
        req.packageValue	= UserDataManager.getJsObject(so, "package", "");
        req.sign			= UserDataManager.getJsObject(so, "sign", "");
        api.sendReq(req);
    }

    // 支付宝
    private void alipay(String sign) {
        // With an empty signature nothing runs, so res_code is not set and the activity stays
        // open.
        if(sign.length() > 0){
            final String order_info = sign;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(PayActivity.this);
                    // payV2 blocks until the user finishes in Alipay, which is why it runs on its
                    // own thread. The true argument asks the SDK to show its loading UI.
                    Map<String, String> result = alipay.payV2(order_info, true);
                    Log.i("msp", result.toString());
                    // Only "9000" maps to 0, the code that triggers the finish request; "6001"
                    // becomes -2 and any other status -3.
                    if( TextUtils.equals(result.get("resultStatus"), "9000")) {
                        res_code = 0;
                    } else if( TextUtils.equals(result.get("resultStatus"), "6001") ) {
                        res_code = -2; //取消支付
                    } else {
                        res_code = -3;
                    }
                    // Runs on the worker thread, not the UI thread, so onComplete's first steps
                    // also run there.
                    onComplete();
                }
            };
            // 在子线程中调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }

    }


    public void onClick(View v){
        switch (v.getId()){
            case R.id.close:     // 关闭支付
                // Ignored while the confirm popup is open, so close cannot leave the page
                // mid-confirmation.
                if( pay_view1_enable ) {
                    onBackPressed();
                }
                break;
            case R.id.btn_pay_finish: // 显示提示框
                // Also ignored while the popup is already shown, which keeps a second tap from
                // reopening it.
                if( pay_view1_enable ) {
                    popPay(true);
                }
                break;
            case R.id.pay_close:    // 隐藏提示框
                popPay(false);
                break;
            case R.id.pay_we_check: // 微信支付
                pay_type = PAY_TYPE.WECHAT;
                findViewById(R.id.pay_we_check).setBackgroundResource(R.drawable.pay_radio_sel);
                findViewById(R.id.pay_ali_check).setBackgroundResource(R.drawable.pay_radio);
                break;
            case R.id.pay_ali_check: // 支付宝支付
                pay_type = PAY_TYPE.ALIPAY;
                findViewById(R.id.pay_ali_check).setBackgroundResource(R.drawable.pay_radio_sel);
                findViewById(R.id.pay_we_check).setBackgroundResource(R.drawable.pay_radio);
                break;
            case R.id.pay_submit: // 确认支付
                submit();
                break;
        }
    }


    public void onBackPressed() {
        // Back handling has three stages: close the popup, then show the leave page once, then
        // exit.
        if (pay_view2.getVisibility() == View.VISIBLE) { // 隐藏提示框
            popPay(false);
        } else if( !pay_popped ) {  // 没弹出过提示框， 则弹出
            pay_popped = true;
            // Opens a full-screen web page instead of leaving, and only on the first back press
            // with no popup open.
            mbrowserView.show("/html/dialog2.html?type=0", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
        } else {    // 弹出过提示框, 直接结束Activity
            finish();
        }
    }

    @Override
    public void finish(){
        try {
            // The null check and the nulling below keep a second finish call from unregistering
            // twice. Any unregister exception is swallowed so super.finish still runs.
            if( mReceiver != null ) unregisterReceiver(mReceiver);
        } catch (Exception e){}
        mReceiver = null;
        super.finish();
    }

    /**
     * Keeps pay_view1_enable in step with pay_view2's visibility: true shows the popup and locks
     * those buttons, false hides it and unlocks them.
     */
    private void popPay( boolean b ) {
        if( b ) {
            pay_view1_enable = false;
            pay_view2.setVisibility(View.VISIBLE);
        } else {
            pay_view1_enable = true;
            pay_view2.setVisibility(View.GONE);
        }
    }

    // 注册支付成功广播
    private void initReseiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlalio.exam.pay_complete");
        // Android 13 and later require an exported flag when registering. RECEIVER_NOT_EXPORTED
        // means only broadcasts from this app can reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * The field initializer runs before onCreate, so mReceiver is non-null when initReseiver
     * registers it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra counts as 0, which onComplete treats as a successful payment.
            res_code = intent.getIntExtra("code", 0);
            onComplete();
        }
    };

    private void onComplete() {
        // Any non-zero result, such as -2 for a cancelled Alipay payment, skips the server call
        // and just closes.
        if( res_code == 0 ) {
            try {
                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("id", order_id);
                jsonRequest.put("orderNo", order_no);
                CustomJsonObjectRequest jsonObjectRequest = new CustomJsonObjectRequest(Request.Method.PUT, AppEnv.Finish_Url
                        , jsonRequest, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        SimpleLog.e(getClass().getName(), "pay succ " );
                        // Only status 200 starts the VIP check task; otherwise the server's
                        // message is shown. Either way the activity then closes.
                        if (200 == UserDataManager.getJsObject(response, "status", 0).intValue() ) {
                            ThreadManager.postTaskToNetworkHandler( new CheckVipTask() );
                        } else {
                            Toast.makeText(PayActivity.this, UserDataManager.getJsObject(response, "message", ""), Toast.LENGTH_SHORT).show();
                        }
                        // Closes after both success and failure, so a second payment needs a new
                        // PayActivity.
                        PayActivity.this.finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SimpleLog.e(getClass().getName(), "pay onErrorResponse: " + error.getMessage());
                        Toast.makeText(PayActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                        PayActivity.this.finish();
                    }
                });
                RequestManager.addRequest(jsonObjectRequest, "pay_complete");
            } catch (Exception e) {
                // If the request cannot be built, the activity still closes so the user is not
                // left on the payment page.
                SimpleLog.e(getLocalClassName(), e.getMessage());
                finish();
            }
        } else {
            finish();
        }
    }
}
