package com.renlalio.exam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.renlalio.exam.activity.MainActivity;
import com.renlalio.exam.activity.SplashActivity;
import com.renlalio.exam.common.ui.TabViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start: JuziApp, then the launcher SplashActivity, agreeing to the start page as a first-time user
 * does, on to MainActivity; prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {

    @Test
    public void start() {
        System.out.println("API replacement at " + Support.server().baseUrl());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("Splash shows " + Support.url(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
        Support.bridge().goback();
        Support.idleUntil(() -> splash.get().isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Support.settle(1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Support.settle(3000);

        TabViewPager pager = main.findViewById(R.id.rf_exam);
        System.out.println("== Exam tab: " + Support.texts(main.findViewById(R.id.rf_tabbar)).replace('\n', ' '));
        for (int i = 0; i < pager.getChildCount(); i++) {
            System.out.println("-- page " + (i + 1));
            System.out.print(Support.texts(pager.getChildAt(i)));
        }
        main.findViewById(R.id.btn_tb_my).performClick();
        System.out.println("== My tab");
        System.out.print(Support.texts(main.findViewById(R.id.rf_my)));
        View my = main.findViewById(R.id.rf_my);
        System.out.println("(my tab visible: " + (my.getVisibility() == View.VISIBLE) + ")");
    }
}
