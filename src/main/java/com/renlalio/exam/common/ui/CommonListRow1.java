/*
 * Builds a horizontal row entirely in code, vertically centred with 16dp side padding. The title
 * takes all the spare width, while the status text and the two images keep their natural size. All
 * three constructors go through buildRow, so the four child views always exist and the getters and
 * setters never see null. An image passed as null is set to GONE and takes no space.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.utils.DensityUtil;

/** A list row built in code: left icon, title, status text and right image. */
public class CommonListRow1 extends LinearLayout {

    private ImageView mImageIcon;
    private TextView mTitle;
    private TextView mStatus;
    private ImageView mImageRight;

    public CommonListRow1(Context context) {
        // The plain constructor yields an empty row with both images hidden.
        this(context, null, "", "", null);
    }

    public CommonListRow1(Context context, Drawable imgLeftIcon, String titleText, String statusText, Drawable imgRight) {
        super(context);
        buildRow(context, imgLeftIcon, titleText, statusText, imgRight);
    }

    public CommonListRow1(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML attributes go to LinearLayout only; the row's texts and images are never read
        // from them, so the row starts empty.
        buildRow(context, null, "", "", null);
    }

    private void buildRow(Context context, Drawable imgLeftIcon, String titleText, String statusText, Drawable imgRight) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = DensityUtil.dip2px(context, 16);
        setPadding(pad, 0, pad, 0);

        mImageIcon = new ImageView(context);
        mImageIcon.setImageDrawable(imgLeftIcon);
        mImageIcon.setVisibility(imgLeftIcon == null ? GONE : VISIBLE);
        addView(mImageIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setText(titleText);
        // These sizes are in sp: 15 for the title and 13 for the status.
        mTitle.setTextSize(15);
        mTitle.setTextColor(getResources().getColor(R.color.text_dark));
        // Width 0 with weight 1 lets the title absorb all spare width, which pushes the status and
        // right image to the end of the row.
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mStatus = new TextView(context);
        mStatus.setText(statusText);
        mStatus.setTextSize(13);
        mStatus.setTextColor(getResources().getColor(R.color.gray));
        addView(mStatus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mImageRight = new ImageView(context);
        mImageRight.setImageDrawable(imgRight);
        mImageRight.setVisibility(imgRight == null ? GONE : VISIBLE);
        addView(mImageRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageIcon() {
        return mImageIcon;
    }

    public ImageView getImageRight() {
        return mImageRight;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setStatusText(String text) {
        mStatus.setText(text);
    }

    public void setImageIcon(int resId) {
        // This only swaps the drawable; an icon hidden at build time stays GONE until it is made
        // visible through getImageIcon.
        mImageIcon.setImageResource(resId);
    }

    public void setRowPadding(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    /** The gap between the icon and the title. */
    public void setMarginLeftMiddle(int margin) {
        ((LayoutParams) mTitle.getLayoutParams()).leftMargin = margin;
        mTitle.requestLayout();
    }

    public void setHeight(int height) {
        // This sets a minimum only; taller content still grows the row.
        setMinimumHeight(height);
    }
}
