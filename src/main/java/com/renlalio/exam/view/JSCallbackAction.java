/*
 * Bridges JavaScript running in a BrowserView to native code: the page calls exec with a numeric
 * request id and a JSON parameter string, and gets back JSON text built from UserDataManager data,
 * or starts the payment screen. The other exposed methods move between ExamActivity, MainActivity
 * and login, post WebView work to the UI thread, and read or write shared preferences.
 * attachBrowser must run before any method that touches mWebView. A static list shared by all
 * instances keeps browsers left open when entering ExamActivity so cancelView can close them, and
 * the pay flow registers a receiver that calls the page's goPayAfter, which close and closeWebView
 * unregister.
 */
package com.renlalio.exam.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.renlalio.exam.R;
import com.renlalio.exam.activity.ExamActivity;
import com.renlalio.exam.activity.MainActivity;
import com.renlalio.exam.activity.PayActivity;
import com.renlalio.exam.activity.SplashActivity;
import com.renlalio.exam.download_refactor.util.ThreadUtils;
import com.renlalio.exam.usercenter.LoginTask;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.SimpleLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class JSCallbackAction
{
    /**
     * Request ids for exec: 1 to 9 return data as JSON text, 100 stores login data and 200 starts
     * payment; any other id returns an empty string.
     */
    public static final int JID_SET_LOGIN = 100;
    public static final int JID_GET_LOGIN = 1;
    public static final int JID_GET_STAT = 2;
    public static final int JID_GET_EXAMSTAT = 3;
    public static final int JID_GET_TOPIC = 4;
    public static final int JID_GET_QIDS = 5;
    public static final int JID_GET_VIDEO = 6;
    public static final int JID_GET_HISTORY = 7;
    public static final int JID_GET_TOPICLIST = 8;
    public static final int JID_GET_APPINFO = 9;

    public static final int JID_PAY = 200;

    // webview group id
    public static final int TID_DEF =0;
    /**
     * Group ids passed to go: every value from 0 to 15 opens ExamActivity, while TID_HOME and
     * TID_LOGIN take their own branches.
     */
    public static final int TID_450 =1;
    public static final int TID_EXAM = 10;
    public static final int TID_PAPER1 = 11;
    public static final int TID_PAPER2 =12;
    public static final int TID_PAPER3 = 13;
    public static final int TID_PAPER4 = 14;
    public static final int TID_PAPER5 = 15;
    public static final int TID_HOME = 20;
    public static final int TID_LOGIN = 21 ;

    /**
     * Public so MyController.switchSubject can overwrite it; history, favourites, resumeExam,
     * reSetTest and the ExamActivity extras use it instead of the subject in params.
     */
    public  int mSubject = 1 ;
    /**
     * Group of the page this bridge serves; goGroupType and reSetTest read it, and resumeExam
     * replaces it.
     */
    private int mgroup = 0 ;
    private BrowserView mWebView ;
    /**
     * Keeps mReceiver registered at most once and lets close unregister it only when it was
     * registered, since unregistering an unknown receiver throws.
     */
    private boolean brodcast_regged =false;

    public JSCallbackAction(int subject) {mSubject = subject;}
    public JSCallbackAction(int subject, int group) {mSubject = subject; mgroup = group;}

    public void attachBrowser( BrowserView br ) { mWebView = br;}

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String exec( int id ,  String params) {
        // Most cases take the subject and index from the params JSON, defaulting to 1 and 0,
        // rather than from mSubject.
        int subject = UserDataManager.getJsObject(params, "subject", 1);
        int idx =UserDataManager.getJsObject(params, "index",  0);
        switch (id)
        {
            case JID_GET_STAT:
            {
                 return UserDataManager.JsonContentValue(UserDataManager.getInstance(subject).getHistoryStat());
            }
            case JID_GET_LOGIN:
            {
                UserDataManager.getInstance(subject);
                return UserDataManager.JsonContentValue(UserDataManager.getLogin());
            }
            case JID_GET_EXAMSTAT:
            {
                return UserDataManager.JsonContentValue(UserDataManager.getInstance(subject).getCurStat()) ;
            }
            case JID_GET_TOPIC:
            {
                return UserDataManager.JsonContentValue(UserDataManager.getInstance(subject).getTopic(idx)) ;
            }
            case JID_GET_QIDS:
            {
                return UserDataManager.getInstance(subject).getIds().toString();
            }
            case JID_GET_VIDEO:
            {
                return UserDataManager.JsonContentValue(UserDataManager.getInstance(subject).getVideo(idx)) ;
            }
            case JID_SET_LOGIN:
            {
                 // Saves the raw params as login data, then falls through to the shared
                 // empty-string return.
                 UserDataManager.saveAuth(params,true) ;
                 break;
            }
            case JID_GET_HISTORY:
            {
                // Unlike the cases around it, history follows this instance's subject, not the
                // params.
                return UserDataManager.JsonContentValue(UserDataManager.getInstance(mSubject).getHistory());
            }
            case JID_GET_TOPICLIST:
            {
                List<ContentValues> rs = UserDataManager.getInstance(subject).getTopic();

                ContentValues value = new ContentValues();
                // total and perpage let the page work out how many pages exist; index echoes the
                // requested page.
                value.put("total", rs.size());
                value.put("perpage", 10);
                value.put("index", idx);
                // the last page may hold fewer than 10 topics
                int end = Math.min(idx * 10 + 10, rs.size());
                // Clamping both ends keeps subList in range for pages past the end: with 25
                // topics, index 2 gives end 25 and from 20 (five topics), and index 5 gives end 25
                // and from 25, an empty page.
                int from = Math.min(idx * 10, end);
                value.put("data", UserDataManager.JsonContentValue(rs.subList(from, end)));

                return UserDataManager.JsonContentValue(value);
            }
            case JID_GET_APPINFO: {
                ContentValues values = new ContentValues();
                values.put("app_name", "安安教练科目一");
                values.put("app_id" , "com.renlalio.anan");
                values.put("ver_code", 29) ;
                values.put("ver_name" , "1.0.0");
                values.put("wxid" , "example_wx");
                values.put("cid" , "v1");
                return UserDataManager.JsonContentValue(values);
            }
            case JID_PAY:
                // The receiver goes on before PayActivity starts so a completion broadcast sent
                // while paying reaches goPayAfter.
                this.initReseiver();
                Intent intent = new Intent(mWebView.getContext(), PayActivity.class);
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    if(jsonObject != null) {
                        // Parsing the price through its string form accepts it as either a JSON
                        // number or a string; JSONObject.get throws on a missing key, which lands
                        // in the catch below.
                        Double money = Double.parseDouble(jsonObject.get("order_price").toString());
                        intent.putExtra("order_price", money);
                        intent.putExtra("order_title", jsonObject.get("order_title").toString());
                        intent.putExtra("lesson_id", UserDataManager.getJsObject(params, "lesson_id", 0));
                        // The order type comes from the "index" field read at the top.
                        intent.putExtra("order_type", idx);
                    }
                } catch (Exception e) {
                    SimpleLog.e("js pay", e.getMessage());
                    // On bad input no activity is started and the page gets an empty string.
                    return "";
                }
                mWebView.getActivity().startActivity(intent);
                break;
        }
        return "";
    }

    @JavascriptInterface
    public void goback()
    {
        // WebView calls JavascriptInterface methods on a background thread, so view work is posted
        // to the UI thread.
        ThreadUtils.postOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mWebView.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void close()
    {
        // Stops the browser and drops the pay receiver; closeWebView below does the same.
        mWebView.cancel();
        if (brodcast_regged) {
            brodcast_regged = false;
            mWebView.getActivity().unregisterReceiver(mReceiver);
        }
    }

    @JavascriptInterface
    public void closeWebView()
    {
        mWebView.cancel();
        if (brodcast_regged) {
            brodcast_regged = false;
            mWebView.getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Shared by every instance: browsers left open behind an ExamActivity, cancelled together by
     * cancelView.
     */
    private static List<BrowserView > list = new ArrayList<BrowserView>() ;
    public static void clearList()
    {list.clear();}

    @JavascriptInterface
    public void go(final int group)  { go(group, 0);}
    @JavascriptInterface
    public void goGroupType(final int groupType) {go(mgroup, groupType);}

    @JavascriptInterface
    public void go(final int group, final int groupType) {
        Activity curActivity = mWebView.getActivity();

        if (group >= 0 && group <= 15) {
            Intent it = new Intent(mWebView.getContext(), ExamActivity.class);
            it.putExtra("subject", mSubject);
            it.putExtra("group", group);
            it.putExtra("groupType", groupType);

            // Inside ExamActivity the current screen is finished so exam screens replace each
            // other instead of stacking; from anywhere else the browser is remembered for a later
            // cancelView.
            if (curActivity instanceof ExamActivity) {
                curActivity.finish();
            } else {
                list.add(mWebView);
            }
            curActivity.startActivity(it);
            curActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        } else if (group == TID_HOME) {
            // Going home closes every remembered browser, relaunches MainActivity if already there
            // or otherwise finishes the current activity, then closes this browser.
            cancelView();
            if(curActivity  instanceof MainActivity){
                Intent intent = new Intent(curActivity.getApplicationContext(), MainActivity.class);
                curActivity.startActivity(intent);
            } else {
                curActivity.finish();
            }
            mWebView.cancel();
        } else if (group == TID_LOGIN) {
            cancelView();
            // LoginTask is given the current activity and a null second argument.
            LoginTask loginTask = new LoginTask(curActivity, null);
            loginTask.login();
        }
    }

    /**
     * Static, so any screen can close all remembered browsers; clearing afterwards stops them
     * being cancelled twice.
     */
    public static void cancelView()
    {
        for(BrowserView view : list )
        {
            view.cancel();
        }
        list.clear();
    }

    @JavascriptInterface
    public int get_subject() {return mSubject;}

    @JavascriptInterface
    public int get_Group() {return mgroup;}

    @JavascriptInterface
    public void flip(final int idx) {
        Activity a = mWebView.getActivity();
        // Page flips are applied only when the host is an ExamActivity; elsewhere they are
        // ignored.
        if(a instanceof ExamActivity) {
            ((ExamActivity) a).flip(idx);
        }
    }

    @JavascriptInterface
    public boolean addfav(int idx) {
        // The new favourite state is both returned to the page and handed to
        // ExamActivity.reloadFav on the UI thread.
        final boolean b = UserDataManager.getInstance(mSubject).updateFav(idx);
        final Activity a = mWebView.getActivity();
        if(a instanceof ExamActivity) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ExamActivity) a).reloadFav(b);
                }
            });
        }
        return  b ;
    }

    @JavascriptInterface
    public void goHtml(final String htmlpath)
    {
        ThreadUtils.postOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                mWebView.show(htmlpath, BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
            }
        });
    }

    @JavascriptInterface
    public int confirm(final String param)
    {
        return 0 ;
    }

    @JavascriptInterface
    public boolean reSetTest()
    {
        // Resets test data for this bridge's current group, which resumeExam may have changed.
        return UserDataManager.getInstance(mSubject).reSetTest(mgroup) ;
    }

    @JavascriptInterface
    public boolean setConfig(final String param)
    {
        return false ;
    }

    @JavascriptInterface
    public boolean resumeExam(final String json)
    {
        ContentValues cv = UserDataManager.ContentValueByJson(json);
        // The resumed exam's group_id, or TID_EXAM when absent, becomes this bridge's group before
        // resuming, so later get_Group and reSetTest calls use it.
        mgroup = UserDataManager.getContentValue(cv, "group_id", TID_EXAM) ;
        return UserDataManager.getInstance(mSubject).resumeExam(cv);
    }

    @JavascriptInterface
    public String getData(final String key)
    {
        return null ;
    }

    private void initReseiver() {

        if(!brodcast_regged) {
            brodcast_regged = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.renlalio.exam.vip_complete");
            mWebView.getActivity().registerReceiver(mReceiver, filter);
        }
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.renlalio.exam.vip_complete")) {
                // Tells the page the purchase finished by calling its goPayAfter function.
                mWebView.getmWebView().evaluateCallbackJavascript("goPayAfter()", 0, "");
            }
        }
    };

    @JavascriptInterface
    public void setSpData(final String key , final String val){
        // Null values and the value "200" in any letter case are not stored; apply writes
        // asynchronously.
        if( val!=null && val.compareToIgnoreCase("200") !=0){
            SplashActivity.mSharedPreferences.edit().putString(key , val).apply();
        }
    }
    @JavascriptInterface
    public String getSpData(final String key){
        // Returns an empty string when the key was never stored.
        return  SplashActivity.mSharedPreferences.getString( key ,"");
    }
}
