/*
 * Draws its pill shape by building a fresh GradientDrawable on every state change, with 20dp
 * corners and a 1dp outline in the blue resource colour. When selected it is filled with that
 * colour and shows text in the white resource colour; otherwise the colours are swapped. Every new
 * button starts unselected.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.utils.DensityUtil;

/**
 * A rounded text button. active() makes it the selected one among the CircleBtns sharing its
 * parent: the selected one is filled, the others outlined.
 */
public class CircleBtn extends TextView {

    public CircleBtn(Context context) {
        this(context, null);
    }

    public CircleBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        setActive(false);
    }

    /**
     * The button must already be attached to a ViewGroup. Siblings that are not CircleBtns are
     * left alone, and every CircleBtn sibling gets its background rebuilt, even when its state did
     * not change.
     */
    public void active() {
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof CircleBtn) {
                ((CircleBtn) v).setActive(v == this);
            }
        }
    }

    private void setActive(boolean active) {
        int color = getResources().getColor(R.color.blue);
        int white = getResources().getColor(R.color.white);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtil.dip2px(getContext(), 20));
        bg.setStroke(DensityUtil.dip2px(getContext(), 1), color);
        bg.setColor(active ? color : white);
        setBackground(bg);
        setTextColor(active ? white : color);
        setSelected(active);
    }
}
