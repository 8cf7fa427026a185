package com.renlalio.exam.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renlalio.exam.activity.SplashActivity;
import com.renlalio.exam.common.ui.TabBar;
import com.renlalio.exam.common.ui.TabViewPager;
import com.renlalio.exam.usercenter.UserDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam tab: one ExamTabController page per subject under the subject tabs. The selected tab
 * is kept as tabBarView_top_select and makes its subject the current one.
 */
public class ExamController {

    private TabViewPager mViewPager;
    private List<ExamTabController> mPages = new ArrayList<>();

    public ExamController(TabViewPager pager, TabBar tabBar) {
        mViewPager = pager;
        Context c = pager.getContext();

        List<View> views = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Integer subject : UserDataManager.idx_subject) {
            ExamTabController page = ExamTabController.getInstance(c, subject);
            mPages.add(page);
            views.add(page.getmRoot());
            titles.add("科目" + UserDataManager.num_cn[subject - 1]);
        }
        pager.setTabbar(tabBar);
        pager.setPageViews(views);
        tabBar.initView(pager, titles);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                SplashActivity.mSharedPreferences.edit().putInt("tabBarView_top_select", arg0).apply();
                UserDataManager.setCurSubject(UserDataManager.idx_subject[arg0]);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        int select = SplashActivity.mSharedPreferences.getInt("tabBarView_top_select", 0);
        tabBar.select(select);
        pager.setCurrentItem(select);
    }

    public View getView() {
        return mViewPager;
    }

    /** Refreshes each page's figures. */
    public void reloadData() {
        for (ExamTabController page : mPages) {
            page.dynamicData();
        }
    }
}
