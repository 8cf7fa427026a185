package com.renlalio.exam.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.i.IToolbarBottom;

/** The bottom bar: its exam and my buttons switch the tab; the current one is coloured. */
public class ToolbarBottomController implements View.OnClickListener {

    private IToolbarBottom mToolbarBottom;
    private TextView mBtnExam;
    private TextView mBtnMy;

    public ToolbarBottomController(Activity activity, IToolbarBottom toolbarBottom) {
        mToolbarBottom = toolbarBottom;
        mBtnExam = (TextView) activity.findViewById(R.id.btn_tb_exam);
        mBtnMy = (TextView) activity.findViewById(R.id.btn_tb_my);
        mBtnExam.setOnClickListener(this);
        mBtnMy.setOnClickListener(this);
        mark(mBtnExam);
    }

    @Override
    public void onClick(View v) {
        mark(v);
        mToolbarBottom.switchTab(v.getId());
    }

    private void mark(View current) {
        for (TextView b : new TextView[]{mBtnExam, mBtnMy}) {
            b.setSelected(b == current);
            b.setTextColor(b.getResources().getColor(b == current ? R.color.blue : R.color.text_dark));
        }
    }

    /** The bar reacts to clicks only: touches pass through unconsumed. */
    public void handleActionDown(MotionEvent ev) {
    }

    public boolean handleActionUp(MotionEvent ev) {
        return false;
    }

    public boolean handleActionMove(MotionEvent ev) {
        return false;
    }

    public void destroy() {
        mBtnExam.setOnClickListener(null);
        mBtnMy.setOnClickListener(null);
    }
}
