/*
 * Creates one equal-width, centred 16sp text tab per title, and each tab jumps the given
 * TabViewPager to its own index when tapped. Calling initView again first removes the old tabs.
 * select colours the tab at idx with the blue resource and greys the others; an idx outside the
 * range leaves every tab grey.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.exam.R;

import java.util.List;

/** One tab per title; a tap shows that page of the pager, select marks a tab as the current one. */
public class TabBar extends LinearLayout {

    public TabBar(Context context) {
        super(context);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initView(final TabViewPager pager, List<String> titles) {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < titles.size(); i++) {
            final int idx = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(idx);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void select(int idx) {
        for (int i = 0; i < getChildCount(); i++) {
            // This cast assumes every child is a TextView, which holds while initView is the only
            // thing that has added tabs.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == idx);
            tab.setTextColor(getResources().getColor(i == idx ? R.color.blue : R.color.gray));
        }
    }
}
