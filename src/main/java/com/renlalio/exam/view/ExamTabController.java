/*
 * Builds the exam home tab for one subject: progress bars for practice and the last exam score,
 * shortcut tiles that open HTML pages, and a single-page pager listing quick courses. The
 * constructor runs initView before reload, because reload and dynamicData use the views and
 * container that initView looks up or creates. reload registers the controller for VIDEO updates,
 * and each update rebuilds the course items and grows the pager. Item views store the course id in
 * their view id, and onClick decodes it to open the course page. A JavaScript bridge on the
 * embedded browser reads and finishes the last exam for a group.
 */
package com.renlalio.exam.view;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.R;
import com.renlalio.exam.activity.SplashActivity;
import com.renlalio.exam.common.data.SqliteDbManager;
import com.renlalio.exam.common.ui.TabBar;
import com.renlalio.exam.common.ui.TabViewPager;
import com.renlalio.exam.i.ISqliteDbCallback;
import com.renlalio.exam.service.AssertService;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.DensityUtil;
import com.renlalio.exam.utils.UserLoginUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamTabController implements View.OnClickListener, ISqliteDbCallback {
    /**
     * Item row height: 220dp converted to pixels once, when the class loads. It sizes each course
     * row and the pager height (rows × VIDEO_H).
     */
    private static int VIDEO_H = DensityUtil.dip2px(JuziApp.getInstance(),220);
    /**
     * One-based subject number. It indexes num_cn as mSubject - 1, so a value outside
     * 1..num_cn.length throws when a label is built.
     */
    private int mSubject = 1;
    private LinearLayout mQuickLes, mMyLes;
    private TabViewPager mViewPager;
    private TabBar mTabBar;
    private ProgressBar mExcr, mExam;
    private TextView mPerformance;

    private BrowserView mbrowserView;
    /**
     * Largest course id seen by getVideoItem. onClick's default branch treats a view id as a
     * course item only if viewId >> 4 is between 1 and this value.
     */
    private int mvIdmax = 0;

    public View getmRoot() {
        return mRoot;
    }

    private View mRoot;

    protected ExamTabController(View v, int subject) {
        mRoot = v;
        mSubject = subject;
        initView();
        reload();
    }


    /**
     * Inflates with no parent, so the caller must attach getmRoot() to its own container.
     */
    public static ExamTabController getInstance(Context c, int subject) {
        View v = LayoutInflater.from(c).inflate(R.layout.exam_frame, null);
        return new ExamTabController(v, subject);
    }

    /**
     * Missing keys in the history stats count as 0. Example: total 500, succ_num 120, fail_num 30
     * show "/500" and "150", and the bar reads 150 of 500.
     */
    public void dynamicData() {
        ContentValues v = UserDataManager.getInstance(mSubject).getHistoryStat();
        int total = UserDataManager.getContentValue(v, "total", 0);
        int succ_num = UserDataManager.getContentValue(v, "succ_num", 0);
        int fail_num = UserDataManager.getContentValue(v, "fail_num", 0);
        TextView t = (TextView) mRoot.findViewById(R.id.ex_t_total);
        t.setText("/" + total);
        ((TextView) mRoot.findViewById(R.id.ex_t_finish)).setText(String.valueOf(succ_num + fail_num));
        mExcr.setMax(total);
        mExcr.setProgress(succ_num + fail_num);

        // The score is saved under this per-subject key by confirm() in the JavaScript bridge. It
        // reads 0 until an exam has been confirmed.
        int lastScore = SplashActivity.mSharedPreferences.getInt("lastExamScore_" + this.mSubject, 0);
        String s = lastScore + "分";
        // The span covers only the trailing unit character. For a score of 86 the text "86分" gives
        // start 2 and end 3, so just that character is drawn at 25 pixels.
        int start = s.indexOf("分"), end = s.length();
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new AbsoluteSizeSpan(25), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mPerformance.setText(spannableString);
        mExam.setProgress(lastScore);
    }

    private void initView() {
        mViewPager = (TabViewPager) mRoot.findViewById(R.id.exam_frame_btm);
        mTabBar = (TabBar) mRoot.findViewById(R.id.rf_tabbar);
        mViewPager.setTabbar(mTabBar);

        Context c = mRoot.getContext();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mQuickLes = new LinearLayout(c);
        mQuickLes.setLayoutParams(lp);
        mQuickLes.setOrientation(LinearLayout.VERTICAL);

        // Built from the subject's Chinese numeral and reused for the banner text and the tab
        // title.
        String subTxt = "科" + UserDataManager.num_cn[this.mSubject - 1];
        ((TextView) mRoot.findViewById(R.id.tv_hot_news)).setText("3步过"+ subTxt+"，不过全额退");

        // The pager has exactly one page, the quick-course list, with one matching tab.
        List<View> lv = new ArrayList<>();
        lv.add(mQuickLes);
        mViewPager.setPageViews(lv);

        List<String> tb = new ArrayList<>();
        tb.add(subTxt + "速成课");
        mTabBar.initView(mViewPager, tb);

        mTabBar.select(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // The selected page is remembered per subject, so each subject's tab restores its
                // own choice.
                SplashActivity.mSharedPreferences.edit().putInt("tabBarView_boom_select_" + mSubject, arg0).apply();

                ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
                if (null != lp) {
                    // Page 0 is sized to fit all its course rows. Other pages keep their current
                    // height.
                    lp.height = (arg0 == 0) ? (mQuickLes.getChildCount() * VIDEO_H) : lp.height;
                    mViewPager.requestLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // The saved page is restored only after the listener is registered, so a restore that
        // changes the page also saves the index and resizes the pager.
        int select = SplashActivity.mSharedPreferences.getInt("tabBarView_boom_select_" + mSubject, 0);
        mViewPager.setCurrentItem(select);

        mExcr = (ProgressBar) mRoot.findViewById(R.id.progress_bar);
        mPerformance = (TextView) mRoot.findViewById(R.id.exam_performance);
        mExam = (ProgressBar) mRoot.findViewById(R.id.progress_bar2);

        mRoot.findViewById(R.id.exam_banner).setOnClickListener(this);

        mRoot.findViewById(R.id.do_exc).setOnClickListener(this);
        mRoot.findViewById(R.id.do_exa).setOnClickListener(this);

        mRoot.findViewById(R.id.exam_frame_m1).setOnClickListener(this);
        mRoot.findViewById(R.id.exam_frame_m2).setOnClickListener(this);
        mRoot.findViewById(R.id.exam_frame_m3).setOnClickListener(this);
        mRoot.findViewById(R.id.tv_more_news).setOnClickListener(this);
        mRoot.findViewById(R.id.company_cer).setOnClickListener(this);
        // Subject 4 has no certificate entry.
        if (this.mSubject == 4) {
            mRoot.findViewById(R.id.company_cer).setVisibility(View.GONE);
        }

        // The browser is created once and reused by every click handler. The bridge object exposes
        // getData and confirm to page scripts for this subject.
        mbrowserView = new BrowserView(mRoot.getContext(),
               new JSCallbackAction(mSubject)
                {
                    @Override
                    @JavascriptInterface
                    public String getData(String data)
                    {
                        try {
                            // The group comes from the script's JSON argument and defaults to 10
                            // when absent.
                            int group = UserDataManager.getJsObject(data,"group",10);
                            ContentValues  lastExam = (ContentValues) UserDataManager.getInstance(mSubject).getLastExam().get(group);
                            // Only an unfinished exam is returned as JSON. A finished or missing
                            // exam, or any exception, gives the script null.
                            if(null != lastExam )
                            {
                                if(UserDataManager.getContentValue(lastExam, "is_finish",0)==1)
                                    lastExam = null;
                                else
                                    return UserDataManager.JsonContentValue(lastExam);
                            }
                        }catch (Exception e){e.printStackTrace();}
                        return null;
                    }

                    @Override
                    @JavascriptInterface
                    public int confirm(String data)
                    {
                        // Stays 0 unless every step below succeeds. A missing exam for the group
                        // throws on the first put and is swallowed, so the script sees 0.
                        int result = 0;
                        try {
                            int group = UserDataManager.getJsObject(data,"group",10);
                            ContentValues  lastExam = (ContentValues) UserDataManager.getInstance(mSubject).getLastExam().get(group);
                            lastExam.put("is_finish",1);
                            lastExam.put("end_time", UserLoginUtil.simpleDateFormat.format(new Date()));
                            // Stores the score that dynamicData shows on the next refresh.
                            SplashActivity.mSharedPreferences.edit(). putInt("lastExamScore_"+mSubject,(Integer)lastExam.get("exam_result")).apply();
                            SqliteDbManager.getInstance().update("EXAM_PACKAGE", lastExam, "id="+lastExam.get("id"),null);
                            // Prepends the finished exam to the in-memory history, so it appears
                            // first.
                            UserDataManager.getInstance(mSubject).getHistory().add(0, lastExam);
                            result = 1;
                        }catch (Exception e){}
                        return result;
                    }
                }
        );
    }

    private void reload() {
        // Clears any items before the VIDEO refresh below adds them again.
        mQuickLes.removeAllViews();

        // Assets are read from a folder named after the subject number, e.g. "2/exam_banner.png"
        // for subject 2.
        String file = mSubject + "/exam_banner.png";
        mRoot.findViewById(R.id.exam_banner).setBackground(AssertService.getDrawable(file));

        mRoot.findViewById(R.id.exam_frame_m1).setBackground(AssertService.getDrawable(mSubject + "/go_video.png"));
        mRoot.findViewById(R.id.exam_frame_m2).setBackground(AssertService.getDrawable(mSubject + "/go_450.png"));
        mRoot.findViewById(R.id.exam_frame_m3).setBackground(AssertService.getDrawable(mSubject + "/go_exam.png"));

        dynamicData();
        // Registration only covers later updates. The direct call below builds the list at once
        // from data already loaded; its null result is unused, since the list is read from
        // getVideo(0).
        UserDataManager.getInstance(mSubject).regListener(UDNID.VIDEO, this);
        notifyQueryResult(UDNID.VIDEO, null);
    }

    /**
     * Builds one clickable course row from a course record. Both the row and its go button report
     * to onClick.
     */
    public LinearLayout getVideoItem(ContentValues it) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout v = (LinearLayout) View.inflate(JuziApp.getAppContext(), R.layout.item_exam_bt, null);
        v.setLayoutParams(lp);

        // the item's view id carries the course id shifted left by 4
        int id = it.getAsInteger("id");
        // Example: course 12 gets view id 192, and 192 >> 4 gives back 12 in onClick.
        v.setId(id<<4);
        if(id > mvIdmax)
            mvIdmax = id;

        v.findViewById(R.id.les_cover).setBackground(AssertService.getDrawable(it.get("cover").toString()));
        ((TextView) v.findViewById(R.id.les_title)).setText(it.get("title").toString());

        String tags = it.getAsString("tag");
        // Strips JSON-array punctuation: ["a","b"] becomes a,b.
        if (tags != null)
            tags = tags.replace("[","").replace("]","").replace("\"", "");

        if(tags != null && !tags.isEmpty()) {
            // With limit 3, a fourth tag stays joined to the third: "a,b,c,d" yields "a", "b" and
            // "c,d". Tag views without a value are hidden. A null or empty tag leaves all three as
            // the layout defines them.
            String[] s = tags.split(",", 3);
            if (s != null) {

                if (s.length > 0)
                    ((TextView) v.findViewById(R.id.it_exam_bt_dc1)).setText(s[0]);
                else v.findViewById(R.id.it_exam_bt_dc1).setVisibility(View.GONE);

                if (s.length > 1)
                    ((TextView) v.findViewById(R.id.it_exam_bt_dc2)).setText(s[1]);
                else v.findViewById(R.id.it_exam_bt_dc2).setVisibility(View.GONE);

                if (s.length > 2)
                    ((TextView) v.findViewById(R.id.it_exam_bt_dc3)).setText(s[2]);
                else v.findViewById(R.id.it_exam_bt_dc3).setVisibility(View.GONE);
            }
        }

        v.findViewById(R.id.lec_photo).setBackground(AssertService.getDrawable(it.get("lecturer_img").toString()));
        ((TextView) v.findViewById(R.id.it_exam_bt_pr1)).setText(it.get("lecturer").toString());

        // Type 1 courses are free for members, and ordered courses show as unlocked. Both hide the
        // price row, found as the parent of the price text. Anything else shows a discount label
        // and the fee.
        if(it.getAsInteger("type") == 1)
        {
            String subTxt = "科" + UserDataManager.num_cn[this.mSubject - 1];
            ((TextView) v.findViewById(R.id.it_exam_bt_th1)).setText(subTxt+"会员免费");
            ((View) v.findViewById(R.id.it_exam_bt_th2).getParent()).setVisibility(View.GONE);
        }
        else if(it.getAsInteger("ordered")!=0)
        {
            ((TextView) v.findViewById(R.id.it_exam_bt_th1)).setText("已解锁");
            ((View) v.findViewById(R.id.it_exam_bt_th2).getParent()).setVisibility(View.GONE);
        }else{
            ((TextView) v.findViewById(R.id.it_exam_bt_th1)).setText("限时折扣价");
            v.findViewById(R.id.it_exam_bt_th1).setBackground(AssertService.getDrawable("btn_v_discount.png"));
            ((TextView) v.findViewById(R.id.it_exam_bt_th1)).setTextColor(0xFFFF6161);

            String fee_str =it.getAsString("fee");
            double fee = Double.parseDouble(fee_str);
            // Whole fees drop the decimal part: "39.0" shows as "39", while "39.5" stays
            // unchanged.
            if(fee == (int)fee)
                fee_str = String.format("%d",(int)fee);
            ((TextView) v.findViewById(R.id.it_exam_bt_th2)).setText(fee_str);
        }

        v.findViewById(R.id.it_exam_bt_go).setOnClickListener(this);
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Counted for every click, before dispatch, including clicks that open nothing.
        Statistics.plusOnceStatistics("a31");
        switch (viewId){
            case R.id.company_cer:
                mbrowserView.show("/html/dialog1.html?type=1", BrowserView.VIEW_STYLE.BS_FULLSCREEN,0,0);
                break;
            case R.id.tv_more_news:
                // A missing k<subject>_expire entry in the login data selects the page for users
                // without membership. Its presence selects the member page. The same test decides
                // the tiles below.
                if (UserDataManager.getLogin().get("k" + mSubject + "_expire")==null)
                {
                    mbrowserView.show("/html/A_full_refund_before.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                } else {
                    mbrowserView.show("/html/speedVIP.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                }
                break;
            case R.id.exam_frame_m1://course_detail
                if (UserDataManager.getLogin().get("k" + mSubject + "_expire")==null)
                {
                    // Both branches open the same course: id 3 for subject 1 and id 6 for any
                    // other subject.
                    mbrowserView.show("/html/Course_details.html?id="+(mSubject==1?3:6), BrowserView.VIEW_STYLE.BS_FULLSCREEN,0,0);
                } else {
                    mbrowserView.show("/html/Course_details.html?id="+(mSubject==1?3:6), BrowserView.VIEW_STYLE.BS_FULLSCREEN,0,0);
                }
                break;
            case R.id.exam_frame_m2://450
                if (UserDataManager.getLogin().get("k" + mSubject + "_expire")==null)
                {
                    mbrowserView.show("/html/subject4502.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                } else {
                    mbrowserView.show("/html/subject450.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                }
                break;
            case R.id.exam_frame_m3://real exam
                if (UserDataManager.getLogin().get("k" + mSubject + "_expire")==null)
                {
                    mbrowserView.show("/html/papers_befor.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                } else {
                    mbrowserView.show("/html/papers_after.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                }
                break;
            case R.id.exam_banner:

                if (UserDataManager.getLogin().get("k" + mSubject + "_expire")==null) {
                    mbrowserView.show("/html/A_full_refund_before.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                } else {
                    mbrowserView.show("/html/speedVIP.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                }
                break;
            case R.id.do_exc:
                mbrowserView.show("/html/do_subject_before.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                break;
            case R.id.do_exa:
                mbrowserView.show("/html/before_the_exam.html", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);;
                break;
            case R.id.it_exam_bt_go:
            {
                // The go button's grandparent is taken as the course row. If it has none, id stays
                // 0 and the page opens with id=0.
                ViewParent p = v.getParent();
                p = (p!=null)?p.getParent():null;

                int id = 0;
                if(p != null && p instanceof View)
               {
                   id = ((View) p).getId() >> 4;
               }
               mbrowserView.show("/html/Course_details.html?id=" + id, BrowserView.VIEW_STYLE.BS_FULLSCREEN,0,0);
            }
            break;
           default:
           {
               // Clicks on a course row land here, since its view id is course id << 4. The range
               // check keeps other view ids from opening a course page.
               int idx = viewId >> 4;

               if(idx > 0 && idx <= mvIdmax)//course_details
               mbrowserView.show("/html/Course_details.html?id=" + idx, BrowserView.VIEW_STYLE.BS_FULLSCREEN,0,0);
           }
               break;
        }

    }

    @Override
    public void notifyQueryResult(UDNID id, List<ContentValues> result) {
        // The pager's layout params supply each row's width and receive the new total height.
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();

        int pagerHeight = 0;
        switch (id){
            case VIDEO:
                // Rebuilt from scratch on each update, so rows are never duplicated.
                mQuickLes.removeAllViews();
                for(ContentValues it:UserDataManager.getInstance(this.mSubject).getVideo(0))
                    mQuickLes.addView(ExamTabController.this.getVideoItem(it), lp.width,VIDEO_H);
                pagerHeight = mQuickLes.getChildCount() * VIDEO_H;
                break;
        }

        // The pager height only ever grows here, to item count × VIDEO_H. For example, 4 items
        // make it 4 × 220dp in pixels. Ids other than VIDEO leave pagerHeight at 0, so nothing changes.
        if (lp != null && lp.height < pagerHeight) {
            lp.height = pagerHeight;
            mViewPager.requestLayout();
        }
    }
}
