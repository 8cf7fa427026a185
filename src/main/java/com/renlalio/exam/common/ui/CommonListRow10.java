/*
 * Sets up a list row variant. Each constructor first lets the parent build the row, then initView
 * sets a 6 dp left-middle margin, converted to pixels, and a fixed row height taken from a
 * dimension resource.
 */
package com.renlalio.exam.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.renlalio.exam.R;
import com.renlalio.exam.utils.UIUtils;

public class CommonListRow10 extends CommonListRow1 {

	public CommonListRow10(Context context) {
		super(context);
		initView(context);
	}

	public CommonListRow10(Context context,
                           android.graphics.drawable.Drawable imgLeftIcon, String titleText,
                           String statusText, android.graphics.drawable.Drawable imgRight) {
		// Passes an empty status to the parent and sets the real status text afterwards, before
		// initView runs.
		super(context, imgLeftIcon, titleText, "", imgRight);
		setStatusText(statusText);
		initView(context);
	}
	
	public CommonListRow10(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	protected void initView(Context context) {
		setMarginLeftMiddle(UIUtils.dip2px(context, 6.0f));
		setHeight((int) getResources().getDimension(R.dimen.common_list_row_height_2));
	}
}
