/*
 * Installs a single page-change listener of its own at construction and relays every event through
 * it. On a page selection it first moves the TabBar highlight, then calls every listener added
 * through addOnPageChangeListener, in the order they were added. setPageViews wraps a fixed list
 * of views that are already built in an adapter, which attaches each view as its page appears and
 * detaches it as the page goes.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager over a list of views. support-v4 r7 holds a single page listener, so this one keeps
 * a list (addOnPageChangeListener); a page change also selects the tab of the TabBar.
 */
public class TabViewPager extends ViewPager {

    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private TabBar mTabbar;

    public TabViewPager(Context context) {
        this(context, null);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // If outside code calls setOnPageChangeListener, it replaces this relay, and both the tab
        // updates and the added listeners stop.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                for (OnPageChangeListener l : mListeners) {
                    l.onPageScrolled(position, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // setTabbar must have run before the first page selection, because mTabbar is used
                // here without a null check.
                mTabbar.select(position);
                for (OnPageChangeListener l : mListeners) {
                    l.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener l : mListeners) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void setTabbar(TabBar tabbar) {
        mTabbar = tabbar;
    }

    public void setPageViews(final List<View> views) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, the same object that instantiateItem
                // returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view object is added again whenever its page is recreated, so it must
                // have no other parent at that moment.
                View v = views.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
