/*
 * Drives the personal profile screen: it binds views in a root layout, fills them from
 * UserDataManager login and history data, and on clicks either opens HTML pages in its own
 * BrowserView or starts login. The constructor runs initView, which binds views, builds a
 * JSCallbackAction and BrowserView, calls switchSubject (which runs resetData and then
 * dynamicData) and registers a broadcast receiver on the activity. The receiver refreshes the
 * screen on auth and VIP broadcasts, re-applies the subject on switch broadcasts and unregisters
 * itself on main_complete. The current subject picks the labels, header background and the
 * per-subject expiry key that decides which pages a click opens.
 */
package com.renlalio.exam.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.common.ui.CircleBtn;
import com.renlalio.exam.service.AssertService;
import com.renlalio.exam.usercenter.LoginTask;
import com.renlalio.exam.usercenter.UserDataManager;

import java.util.List;

public class MyController implements View.OnClickListener
{
    private static final String TAG = "MainActivity";
    private View mRoot;

    private Activity mActivity;

    private ImageView mPhoto;
    private TextView mUname;
    private TextView mUtag;
    private TextView mViptype;
    private TextView mVipinfo;
    private TextView mInfoBtn;
    private TextView mAnsweredCount;
    private TextView mAccuracy;
    private TextView mAverageScore;
    private TextView mExamCount;

    private CircleBtn mVipguide;
    private CircleBtn mBtnExam1;
    private CircleBtn mBtnExam4;

    //private webview
    private BrowserView mbrowserView;
    /**
     * Shared with mbrowserView; switchSubject keeps its subject in step with the current one.
     */
    private JSCallbackAction jsAction ;

    /**
     * mActivity and mRoot must be set before initView, which binds views from mRoot and registers
     * the receiver on mActivity.
     */
    public MyController(View v, Activity activity)
    {
        mActivity = activity;
        mRoot = v;
        initView();
    }

    public View getView()
    {
        return mRoot ;
    }

    public void resetData()
    {
        ContentValues v = UserDataManager.getLogin();

        String token = UserDataManager.getContentValue(v, "token", "");
        // num_cn is indexed by subject minus one, so subject 1 reads entry 0.
        String subject= "科" + UserDataManager.num_cn[UserDataManager.getCurSubject()-1];

        mViptype.setText(subject +"会员");
        mVipguide.setText(subject + "速成");

        // Subject 4 has its own header image; every other subject uses the default one.
        if(UserDataManager.getCurSubject() ==4) {
            mRoot.findViewById(R.id.rl_my_top).setBackground(AssertService.getDrawable("my_bg4.png")) ;
        }else
            mRoot.findViewById(R.id.rl_my_top).setBackground(AssertService.getDrawable("my_bg.png")) ;

        // A token shorter than 16 characters, including the empty default, counts as logged out
        // and shows the login prompt and promotional images.
        if(token.length()<16)
        {
            mUname.setText("马上登录");
            mUtag.setText("登录获取更多学车信息");

            mVipinfo.setBackground(AssertService.getDrawable("my_qy.png"));
            mInfoBtn.setBackground(AssertService.getDrawable("my_btn_kt.png"));

            mVipinfo.setText("");
            mInfoBtn.setText("");
        }
        else
        {
            String uname = UserDataManager.getContentValue(v, "nick", "");
            // Only the last four characters of the nickname are shown: "abcdef" becomes "cdef";
            // shorter names are kept whole.
            if (uname.length() >=4) uname = uname.substring(uname.length()-4, uname.length());
            mUname.setText("学员"+uname);
            // The expiry key is built per subject, e.g. subject 4 reads "k4_expire"; a non-empty
            // value shows the date with a view link and clears the images, an empty one shows the
            // promotional images.
            String expire = UserDataManager.getContentValue(v, "k"+UserDataManager.getCurSubject()+"_expire", "");

            if(expire.length()>0) {
                mVipinfo.setBackground(null);
                mInfoBtn.setBackground(null);
                mVipinfo.setText(expire+"到期");
                mInfoBtn.setText("查看>");
            }
            else{
                mVipinfo.setBackground(AssertService.getDrawable("my_qy.png"));
                mInfoBtn.setBackground(AssertService.getDrawable("my_btn_kt.png"));

                mVipinfo.setText("");
                mInfoBtn.setText("");
            }
        }
        // Statistics are refreshed on every resetData, so login, VIP and subject changes all
        // update them.
        dynamicData() ;
    }

    public void dynamicData()
    {
        String subject= "科" + UserDataManager.num_cn[UserDataManager.getCurSubject()-1];

        ContentValues v = UserDataManager.getInstance(UserDataManager.getCurSubject()).getHistoryStat();
        int succ_num = UserDataManager.getContentValue(v, "succ_num", 0);
        int fail_num = UserDataManager.getContentValue(v, "fail_num", 0);

        // Accuracy is a whole percentage truncated by integer division: 2 right of 3 gives 66;
        // with no answers it stays 0 and no division happens.
        int p =(succ_num+fail_num);
        if(p<1)
            p=0;
        else
            p= (succ_num * 100) / (succ_num + fail_num);

        mUtag.setText(subject+"答题正确率"+p+"%");

        String txt = "正确率" + p + "%";
        // The colour span starts just after the label character found by indexOf, so only the
        // number and percent sign are blue.
        int start = txt.indexOf("率")+1;
        int end = txt.length();
        SpannableString spannableString = new SpannableString(txt);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#FF3875F6"));
        // The same span object is attached again to the exam-count text below, each to its own
        // SpannableString.
        spannableString.setSpan(blueSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mAccuracy.setText(spannableString);
        final List<ContentValues> list = UserDataManager.getInstance(UserDataManager.getCurSubject()).getHistory() ;

        int len = list.size() ;

        int score =0 ;
        // Average score is the integer mean of exam_result over all history entries: results 90,
        // 80 and 75 give 245 / 3 = 81; empty history gives 0.
        if(len!=0) {
            for (ContentValues vs : list) {
                score += UserDataManager.getContentValue(vs, "exam_result", 0);
            }
            score = score/len ;
        }
        else
        {
            score=0 ;
        }

        txt = "累计考试" + len + "次";
        start = txt.indexOf("试")+1;
        end = txt.length();
        SpannableString examCountString = new SpannableString(txt);
        examCountString.setSpan(blueSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mExamCount.setText(examCountString);

        // Answered count is right plus wrong answers from the same stat record used for accuracy.
        mAnsweredCount.setText(String.valueOf( (succ_num+fail_num) ));
        mAverageScore.setText(String.valueOf( score ));
    }

    private void initView() {
        mPhoto   = (ImageView) mRoot.findViewById(R.id.u_photo);
        mUname  = (TextView) mRoot.findViewById(R.id.u_name);
        mUtag  = (TextView) mRoot.findViewById(R.id.u_desc);
        mViptype = (TextView) mRoot.findViewById(R.id.u_vip_type);
        mVipinfo = (TextView) mRoot.findViewById(R.id.u_vipinfo);
        mInfoBtn = (TextView) mRoot.findViewById(R.id.u_info_btn);
        mAnsweredCount = (TextView) mRoot.findViewById(R.id.textView3);
        mAccuracy = (TextView) mRoot.findViewById(R.id.textView5);
        mAverageScore = (TextView) mRoot.findViewById(R.id.textView6);
        mExamCount = (TextView) mRoot.findViewById(R.id.textView8);
        // mBtnExam1 is bound to the view with id btn_pay_finish, and onClick handles that id as
        // the first-subject button.
        mBtnExam1 = (CircleBtn)mRoot.findViewById(R.id.btn_pay_finish);
        mBtnExam4 = (CircleBtn)mRoot.findViewById(R.id.btn_exam_4);
        mVipguide = (CircleBtn) mRoot.findViewById(R.id.vip_guide) ;

        mPhoto.setBackground(AssertService.getDrawable("my_head.png")) ;
        mRoot.findViewById(R.id.rl_my_top).setBackground(AssertService.getDrawable("my_bg.png")) ;

        mRoot.findViewById(R.id.btn_guanyu).setOnClickListener(this);
        mRoot.findViewById(R.id.btn_feedback).setOnClickListener(this);
        mRoot.findViewById(R.id.btn_myInfo).setOnClickListener(this);
        mRoot.findViewById(R.id.u_name).setOnClickListener(this);
        mRoot.findViewById(R.id.vip_item1).setOnClickListener(this);
        mRoot.findViewById(R.id.vip_item2).setOnClickListener(this);
        mRoot.findViewById(R.id.vip_item3).setOnClickListener(this);

        mBtnExam1.setOnClickListener(this);
        mBtnExam4.setOnClickListener(this);
        mVipguide.setOnClickListener(this);
        mInfoBtn.setOnClickListener(this);

        // The bridge starts on the current subject with default group 0.
        jsAction = new JSCallbackAction(UserDataManager.getCurSubject());
        mbrowserView = new BrowserView(mRoot.getContext(), jsAction);

        // switchSubject runs resetData, which writes into every bound view, so it must follow the
        // findViewById calls above.
        switchSubject();
        initReseiver();
    }

    @Override
    public void onClick(View v) {

        // Login state is read again on each click, so a login that finished after the screen was
        // built is seen.
        String token = UserDataManager.getContentValue(UserDataManager.getLogin(), "token", "");

        switch (v.getId()) {
            case R.id.btn_myInfo:
                // Logged-out users are sent to login instead of the info page.
                if(token.length()<16) { LoginTask loginTask = new LoginTask(mRoot.getContext(), null); loginTask.login();}
                else mbrowserView.show("/html/myInfo.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.btn_feedback:
                mbrowserView.show("/html/feedback.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.btn_guanyu:
                mbrowserView.show("/html/About_Us.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.u_name:
                if(token.length()<16) { LoginTask loginTask = new LoginTask(mRoot.getContext(), null); loginTask.login();}
                break;
            case R.id.u_info_btn:
            case R.id.vip_guide:
                // Here a missing expiry key (null) picks the pre-purchase page, while resetData
                // treats an empty value as not purchased.
                if(null==UserDataManager.getLogin().get("k"+UserDataManager.getCurSubject()+"_expire"))
                    mbrowserView.show("/html/A_full_refund_before.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                else
                    mbrowserView.show("/html/speedVIP.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.vip_item1:
                // Course id '3' is used for subject 1 and '6' for any other subject.
                if(null==UserDataManager.getLogin().get("k"+UserDataManager.getCurSubject()+"_expire"))
                    mbrowserView.show("/html/Course_details.html?id="+ ((UserDataManager.getCurSubject()==1) ? '3' : '6'), BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                else
                    mbrowserView.show("/html/Course_details.html?id=" + ((UserDataManager.getCurSubject() == 1) ? '3' : '6'), BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.vip_item2:
                //450 破万题 载入
                if(null==UserDataManager.getLogin().get("k"+UserDataManager.getCurSubject()+"_expire"))
                    mbrowserView.show("/html/subject4502.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                else
                    mbrowserView.show("/html/subject450.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.vip_item3:
                //模拟试卷 载入
                if(null==UserDataManager.getLogin().get("k"+UserDataManager.getCurSubject()+"_expire"))
                    mbrowserView.show("/html/papers_befor.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                else
                    mbrowserView.show("/html/papers_after.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.btn_pay_finish:
                // The two subject buttons store subject entries 0 and 1 of idx_subject as the
                // current subject.
                UserDataManager.setCurSubject(UserDataManager.idx_subject[0]) ;
                break;
            case R.id.btn_exam_4:
                UserDataManager.setCurSubject(UserDataManager.idx_subject[1]) ;
                break;
            default:
                break;
        }
    }

    private void initReseiver() {

        // Registered on the hosting activity; only a main_complete broadcast unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlalio.exam.main_complete");
        filter.addAction("com.renlalio.exam.auth_complete");
        filter.addAction("com.renlalio.exam.switch_subject");
        filter.addAction("com.renlalio.exam.vip_complete") ;

        mActivity.registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.renlalio.exam.main_complete")) {

                // After main_complete this controller no longer reacts to login, VIP or subject
                // broadcasts.
                mActivity.unregisterReceiver(mReceiver);
            }  else if (TextUtils.equals(intent.getAction(), "com.renlalio.exam.auth_complete")) {

                // A finished login reloads the whole screen, so name, VIP info and statistics
                // follow the new account.
                resetData() ;

            }   else if(TextUtils.equals(intent.getAction(), "com.renlalio.exam.vip_complete")) {
                //重新检查授权信息
                resetData() ;
            }
            else if (TextUtils.equals(action, "com.renlalio.exam.switch_subject")) {

              // A subject switch updates the button highlight, the bridge's subject and all
              // displayed data.
              switchSubject() ;
            }
        }
    };

    public void switchSubject(){
        int sub = UserDataManager.getCurSubject() ;

        // Only the button matching the current subject is activated; a subject matching neither
        // entry activates neither button.
        if(sub ==  UserDataManager.idx_subject[0].intValue()) {
            mBtnExam1.active();
        }
        else if(sub == UserDataManager.idx_subject[1].intValue()){
            mBtnExam4.active();
        }

        // Updating the bridge keeps pages opened from this screen working on the newly chosen
        // subject.
        this.jsAction.mSubject = sub ;
        this.resetData();
    }
}
