/*
 * Inflates common_dialog_layout under the common_dialog style and keeps handles to the title,
 * content and centre slot. The two-text constructor fills title and content and hides the content
 * view when its text is null or empty. A listener passed to a button setter replaces the default
 * dismiss, so that listener must call dismiss() itself if the dialog should close.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlalio.exam.R;

/**
 * A title, a content text, a centre slot and cancel / middle / ok buttons. Cancel and ok dismiss
 * the dialog until a listener is set; the middle button is hidden until made visible.
 */
public class CommonDialog extends CommonBaseDialog {

    private TextView mTitle;
    private TextView mContent;
    private FrameLayout mCenter;

    public CommonDialog(Context context) {
        super(context, R.style.common_dialog);
        setContentView(R.layout.common_dialog_layout);
        mTitle = (TextView) findViewById(R.id.common_dialog_title);
        mContent = (TextView) findViewById(R.id.common_dialog_content);
        mCenter = (FrameLayout) findViewById(R.id.common_dialog_center);

        // One listener object serves both buttons; a later setBtn… call replaces it on that button
        // rather than chaining onto it.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        setBtnCancelListener(dismiss);
        setBtnOkListener(dismiss);
    }

    public CommonDialog(Context context, String title, String content) {
        this(context);
        mTitle.setText(title);
        mContent.setText(content);
        mContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setBtnCancel(String text, View.OnClickListener listener) {
        ((Button) findViewById(R.id.common_btn_cancel)).setText(text);
        setBtnCancelListener(listener);
    }

    public void setBtnOk(String text, View.OnClickListener listener) {
        ((Button) findViewById(R.id.common_btn_ok)).setText(text);
        setBtnOkListener(listener);
    }

    public void setBtnCancelListener(View.OnClickListener listener) {
        findViewById(R.id.common_btn_cancel).setOnClickListener(listener);
    }

    public void setBtnOkListener(View.OnClickListener listener) {
        findViewById(R.id.common_btn_ok).setOnClickListener(listener);
    }

    /** id is one of common_btn_cancel, common_btn_middle, common_btn_ok. */
    public void setButtonVisibility(int id, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCenterView(View view) {
        // Any earlier centre view is removed first, so the slot holds at most one view, and the
        // slot is made visible on every call.
        mCenter.removeAllViews();
        mCenter.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCenter.setVisibility(View.VISIBLE);
    }
}
