/*
 * Launch screen that picks between three startup paths. On the very first launch it shows a
 * full-screen consent web page, and only accepting it records the flag and opens MainActivity.
 * Later, if another activity already sits under it in the task, it just closes. Otherwise it
 * preloads the user and opens MainActivity after two seconds.
 */
package com.renlalio.exam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.renlalio.exam.usercenter.LoginTask;
import com.renlalio.exam.view.BrowserView;
import com.renlalio.exam.view.JSCallbackAction;

public class SplashActivity extends Activity {
    /**
     * Static and created only once, so later launches in the same process reuse the same
     * "userInfo" preferences.
     */
    public static SharedPreferences mSharedPreferences;   // 本地存储
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if( mSharedPreferences == null ) {
            mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        }
        // The flag stays 0 until the consent page's goback callback stores 1, so quitting that
        // page shows it again next launch.
        if( mSharedPreferences.getInt("isFirstAgree", 0) == 0 ) { // 第一次打开app
            firstOpen();
        } else if (!isTaskRoot()) {
            this.finish();
        } else {
            // The two-second delay keeps the splash visible while preLogin, started just below,
            // loads user data.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent  intent = new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    SplashActivity.this.finish();
                }
            }, 2000);
            LoginTask.preLogin();  //加载用户信息
        }
    }

    private void firstOpen() {
        JSCallbackAction action = new JSCallbackAction(1) {
            @Override
            @JavascriptInterface
            public void goback() {
                super.goback();
                LoginTask.preLogin();
                // apply writes the flag asynchronously; the in-memory value becomes 1 at once.
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putInt("isFirstAgree", 1);
                edit.apply();
                Intent  intent = new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class);
                startActivity(intent);
                SplashActivity.this.finish();
            }
            @Override
            @JavascriptInterface
            public void close() {
                super.close();
                SplashActivity.this.finish();
            }
        };

        // Back on the consent page closes the app without recording consent, the same as the
        // page's close callback.
        BrowserView bView = new BrowserView(this,action) {
            @Override
            public void onBackPressed() {
                SplashActivity.this.finish();
            }
        };
        bView.show("/html/startPage.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0,0);
    }
}
