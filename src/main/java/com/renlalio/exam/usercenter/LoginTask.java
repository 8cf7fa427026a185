/*
 * Starts user login, either through a web login page in a BrowserView or through a one-tap
 * phone-number verification SDK, and checks a stored token with the server. login() picks the
 * path. On the SDK path, setUIConfig first installs the custom auth page, then loginAuth posts the
 * SDK's returned content to the login endpoint and saves the reply. checkToken is static and
 * separate: it reads the token from the stored login values and passes null to saveAuth when the
 * server does not answer with status 200. All network replies arrive through callbacks, and
 * results reach the app only through UserDataManager.saveAuth.
 */
package com.renlalio.exam.usercenter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.renlalio.exam.R;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.i.ICallback;
import com.renlalio.exam.utils.DensityUtil;
import com.renlalio.exam.view.BrowserView;
import com.renlalio.exam.view.JSCallbackAction;
import com.renlalio.exam.volley.RequestManager;

import java.io.IOException;

import org.json.JSONObject;

public class LoginTask {
	/**
	 * Used for the SDK calls and to build the custom views shown on the SDK's auth page.
	 */
	private Context mContext;
	/**
	 * Built once in the constructor, so every loadWeb call on this instance reuses the same view.
	 */
	private BrowserView mbrowserView;
	private static final String TAG = "LoginTask";


	public LoginTask(Context c, ICallback callback) {
		mContext = c;
		mbrowserView = new BrowserView(c, new JSCallbackAction(0));
	}

	public void loadWeb() {
		// Opens the login page full screen; the two zeros are passed to BrowserView.show as given.
		mbrowserView.show("/html/login_admin.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
	}

	public static void preLogin() {
	}

	public void login() {
		// As declared, false sends login straight to the web page; the branch below runs only when
		// it is true.
		boolean verifyEnable = false;
		if (!verifyEnable) {
			loadWeb();
		} else {
			// This click callback belongs to the custom label added in setUIConfig, so tapping it
			// leaves the SDK page for the web login.
			setUIConfig(new JVerifyUIClickCallback() {
				@Override
				public void onClicked(Context context, View view) {
					loadWeb();
				}
			});
			// setUIConfig has already run, so the custom config is in place before the auth page
			// is requested.
			JVerificationInterface.loginAuth(mContext, true, new VerifyListener() {
				@Override
				public void onResult(final int code, final String content, final String operator) {
					// content carries the login token on success, so it is not logged
					Log.d(TAG, "[" + code + "]operator=" + operator);
					// Code 6000 hands the returned content to loginAuth, codes 6002 and 6004 do
					// nothing, and any other code falls back to the web page.
					if (code == 6000) {
						loginAuth(content);
					} else if (code != 6002 && code != 6004) {
						loadWeb();
					}
				}
			}, new AuthPageEventListener() {
				@Override
				public void onEvent(int cmd, String msg) {
					Log.d(TAG, "[onEvent]. [" + cmd + "]message=" + msg);
				}
			});
		}
	}

	private void setUIConfig(JVerifyUIClickCallback callback) {
		// A small grey label pinned to the bottom centre of the auth page, 50 dp above the bottom
		// edge, with dp converted to pixels through DensityUtil.
		TextView other = new TextView(mContext);
		other.setText("其他登陆方式");
		other.setTextSize(14);
		other.setTextColor(0xff999999);
		RelativeLayout.LayoutParams otherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		otherParams.setMargins(0, 0,0, DensityUtil.dip2px(mContext, 50));
		otherParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		otherParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		other.setLayoutParams(otherParams);

		// Back arrow used as the return button on the privacy pages, placed 12 dp from the left
		// and centred vertically.
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(R.drawable.out_return);
		RelativeLayout.LayoutParams returnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		returnParams.setMargins(DensityUtil.dip2px(mContext,12), 0, 0, 0);
		returnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		imageView.setLayoutParams(returnParams);

		// 隐私条款名称与链接
		String privacyOne = "安安教练科目一用户注册协议";
		String privacyTwo = "安安教练科目一隐私政策";
		String privacyOneUrl = "http://api.exam-app.example:8888/user_agreement.html?app_name=驾考直通车";
		String privacyTwoUrl = "http://api.exam-app.example:8888/Privacy_agreement.html?app_name=驾考直通车";

		// The numeric sizes and offsets go to the SDK unchanged. The privacy text fragments
		// surround the two agreement names, and addCustomView attaches the label together with the
		// click callback.
		JVerifyUIConfig portrait = new JVerifyUIConfig.Builder()
				.setNavColor(0xff0086d0)     //导航栏颜色
				.setNavText("选择登陆方式")      //导航栏文字
				.setNavTextColor(Color.WHITE)  //导航栏文字颜色
				.setNavReturnImgPath("umcsdk_return_bg")  //导航栏返回按钮图标
				.setNavTransparent(true)
				.setNavHidden(true)
				.setNavReturnBtnHidden(true)
				.setLogoWidth(271)
				.setLogoHeight(37)
				.setLogoOffsetY(174)
				.setLogoImgPath("login_bg")
				.setLogBtnText("本机号码一键登录")
				.setLogBtnTextColor(Color.WHITE)
				.setLogBtnImgPath("umcsdk_login_btn_bg")
				.setLogBtnWidth(330)
				.setLogBtnHeight(44)
				.setLogBtnTextSize(18)
				.setLogBtnOffsetY(341)
				.setAppPrivacyOne(privacyOne, privacyOneUrl)    //应用隐私条款1
				.setAppPrivacyTwo(privacyTwo, privacyTwoUrl)    //应用隐私条款2
				.setPrivacyText("我已阅读并同意《", "》和《", "》以及《", "》")
				.setAppPrivacyColor(0xff999999, 0xff1677ff)        // 隐私条款文字颜色
				.setPrivacyTextSize(11)                     //隐私条款文字大小
				.setUncheckedImgPath("uncheck_image")       //不选中隐私条款的按钮图标
				.setCheckedImgPath("check_image")       //选中隐私条款的按钮图标
				.enableHintToast(true, null)            //启用不勾选协议条款时的toast
				.setPrivacyTextWidth(312)            //隐私栏文字宽度
				.setPrivacyOffsetX(18)                      //隐私栏左右间隔
				.setPrivacyCheckboxSize(17)                 //勾选框大小
				.setPrivacyTopOffsetY(401)                   //隐私栏y偏移量
				.setPrivacyCheckboxInCenter(true)           //隐私栏CheckBox处于文字行数的中间
				.setPrivacyNavColor(0xffffffff)                 //隐私条款页面的导航栏背景颜色
				.setPrivacyNavTitleTextColor(0xff333333)    //隐私条款页面的导航栏文字颜色
				.setAppPrivacyNavTitle1(privacyOne)    //隐私条款页面的导航栏标题
				.setAppPrivacyNavTitle2(privacyTwo)    //隐私条款页面的导航栏标题
				.setPrivacyStatusBarDarkMode(true)      //隐私条款页面暗色状态栏
				.setPrivacyStatusBarTransparent(true)   //隐私条款页面透明状态栏
				.setPrivacyVirtualButtonTransparent(true) //隐私条款页面虚拟按键透明
				.setPrivacyNavReturnBtn(imageView) // 隐私条款页面返回按钮
				.setPrivacyNavReturnBtn(imageView) //自定义隐私条款页导航栏返回按钮
				.setNumberColor(0xff333333)                 //手机号码字体颜色
				.setNumFieldOffsetY(220)                 //手机号码栏y偏移量
				.setNumberSize(18)                          //手机号码字体大小
				.setNumberTextBold(true)
				.setSloganTextColor(0xff999999)             //slogan 字体颜色
				.setSloganOffsetY(314)                      //Slogan y偏移
				.setSloganTextSize(12)                      //Slogan字体大小
				.setNeedStartAnim(true)                     //唤起授权页时是否需要打开的动画
				.setNeedCloseAnim(true)                     //授权页销毁时候是否需要关闭的动画
				.setStatusBarTransparent(true)             //状态栏透明
				.setStatusBarDarkMode(true)             //状态栏字体暗色
				.setVirtualButtonTransparent(true)          //虚拟按键透明
				.addCustomView(other,false, callback)
				.build();
		// Applies the built config to the SDK before login() requests the auth page.
		JVerificationInterface.setCustomUIWithConfig(portrait);
	}

	private void loginAuth(String content) {
		// A new OkHttpClient is made per call, and the SDK content is posted as the raw JSON body
		// to URL_LOGIN.
		OkHttpClient mOkHttpClient = new OkHttpClient();
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), content);
		Request request = new Request.Builder().url(AppEnv.URL_LOGIN).post(requestBody).build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// A network failure is only logged; no fallback page is opened and saveAuth is not
				// called.
				Log.d(TAG, "loginReturn" + e.getMessage());
			}

			@Override
			public void onResponse(final Response response) throws IOException {
				// The body can be read only once; only a successful reply is passed to saveAuth.
				String htmlStr = response.body().string();
				// the response holds the auth data, so only its arrival is logged
				Log.d(TAG, "loginReturn received");
				// A non-2xx reply is read and then dropped, leaving stored auth untouched.
				if (response.isSuccessful())
					UserDataManager.saveAuth(htmlStr, true);
			}
		});
	}

	public static void checkToken() {
		// An empty or missing token leaves nothing to check, so no request is sent.
		String token = UserDataManager.getContentValue(UserDataManager.getLogin(), "token", "");
		if (!token.isEmpty()) {
			// The token is sent in the query string of URL_LOGIN_CHECK.
			RequestManager.addRequest(new JsonObjectRequest(AppEnv.URL_LOGIN_CHECK+"?token="+token, null, new com.android.volley.Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// A missing status reads as 0, so any reply without status 200 makes saveAuth
					// receive null.
					if (200 != UserDataManager.getJsObject(response, "status", 0)) {
						UserDataManager.saveAuth(null, true);
					}
				}
			}, new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error is only logged, and the stored token is kept.
					Log.d(TAG, "checkToken onErrorResponse: "+error.getMessage());
				}
			}), "checkToken request");
		}
	}
}
