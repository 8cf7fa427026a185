package com.renlalio.exam.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.view.BrowserView;
import com.renlalio.exam.view.JSCallbackAction;

/**
 * Practice or exam for one subject and group: the exam page in a BrowserView. Closing the page
 * (back, close) leaves the activity. The page turns to a question with app.flip(idx); the
 * question is then sent to its showTopic(idx, topic), a favourite change to showFav(idx, fav).
 */
public class ExamActivity extends Activity {

    private BrowserView mBrowserView;
    private int mSubject = 1;
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        mSubject = it.getIntExtra("subject", 1);
        int group = it.getIntExtra("group", 0);
        int groupType = it.getIntExtra("groupType", 0);

        mBrowserView = new BrowserView(this, new JSCallbackAction(mSubject, group));
        mBrowserView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mBrowserView.show("/html/exam.html?subject=" + mSubject + "&group=" + group + "&groupType=" + groupType,
                BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
    }

    /** Called from the page's thread: makes question idx the current one and shows it. */
    public void flip(final int idx) {
        mIndex = idx;
        final String topic = UserDataManager.JsonContentValue(UserDataManager.getInstance(mSubject).getTopic(idx));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBrowserView.getmWebView().evaluateCallbackJavascript("showTopic", idx, topic);
            }
        });
    }

    /** Shows the current question's favourite state. */
    public void reloadFav(boolean b) {
        mBrowserView.getmWebView().evaluateCallbackJavascript("showFav", mIndex, String.valueOf(b));
    }

    @Override
    protected void onDestroy() {
        mBrowserView.dismiss();
        super.onDestroy();
    }
}
