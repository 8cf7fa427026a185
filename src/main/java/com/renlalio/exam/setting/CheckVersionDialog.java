/*
 * Modal dialog that shows a looping loading animation while an update check runs, then switches to
 * a "newest" or an "error" display. The constructor inflates the layout, loads the animation and
 * creates an UpdateHandler that is handed this dialog as its ICheckVersionDialog. show starts the
 * animation and displays the dialog, then after 2 s posts a CheckVersionTask carrying that handler
 * to the network handler. The two result methods stop the animation, swap the icon and resize it
 * in dp-derived pixels.
 */
package com.renlalio.exam.setting;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.common.ui.CommonBaseDialog;
import com.renlalio.exam.i.ICheckVersionDialog;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.update.CheckVersionTask;
import com.renlalio.exam.update.UpdateHandler;
import com.renlalio.exam.utils.DensityUtil;

public class CheckVersionDialog extends CommonBaseDialog implements ICheckVersionDialog {
	
	private ImageView mDialogIcon;
	private TextView mTvDescrip;
	private Animation mLoadingAnim;
	private UpdateHandler mHandler;

	public CheckVersionDialog(Context context) {
		this(context, R.style.common_dialog);
	}

	public CheckVersionDialog(Context context, int theme) {
		super(context, theme);
		
        setContentView(R.layout.dialog_check_version);
        // Tapping outside does not dismiss the dialog while a check is in progress.
        this.setCanceledOnTouchOutside(false);
        
		// Must run after setContentView, because findViewById only finds views once the layout is
		// inflated.
		initView();
		initData();
	}
	
	private void initView() {
		mDialogIcon = (ImageView) findViewById(R.id.icon_dialog);
		mTvDescrip = (TextView) findViewById(R.id.description);
		
		findViewById(R.id.dialog_bg).setBackgroundResource(R.drawable.common_dialog_shape);
		mTvDescrip.setTextColor(getContext().getResources().getColor(R.color.gray));
	}
	
	private void initData() {
        mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        // The linear interpolator keeps the animation's rate constant through each cycle.
        mLoadingAnim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.linear_interpolator));
        
        mHandler = new UpdateHandler(getContext(), this);
	}
	
	/**
	 * 显示正在检查更新对话框
	 */
	@Override
	public void show() {
		
		// Clearing the animation first makes a repeated show restart it from the beginning.
		mDialogIcon.clearAnimation();
		mDialogIcon.startAnimation(mLoadingAnim);
		
		mTvDescrip.setText(R.string.check_version_ing);
		
		super.show();
		
		// Wait 2s, then run the version check task
        ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
			
			@Override
			public void run() {
                CheckVersionTask task = new CheckVersionTask(mHandler, false);
                ThreadManager.postTaskToNetworkHandler(task);
            }
		}, 2000);
	}
	
	/**
	 * 显示已经是最新版本，无需更新
	 */
	@Override
	public void showResultNewest() {
		
		mDialogIcon.clearAnimation();
		mDialogIcon.setImageResource(R.drawable.check_version_ok);
		
		// The cast assumes the icon's parent is a LinearLayout; any other parent throws
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDialogIcon.getLayoutParams();
		// The success icon is 92 by 90 dp, converted to pixels by DensityUtil for the current
		// screen.
		lp.width = DensityUtil.dip2px(getContext(), 92);
		lp.height = DensityUtil.dip2px(getContext(), 90);
		lp.setMargins(0, DensityUtil.dip2px(getContext(), 25), 0, 0);
		
		// The modified params take effect only once they are set back on the view.
		mDialogIcon.setLayoutParams(lp);
		mDialogIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		mTvDescrip.setText(R.string.check_version_newest);
		// The same variable is reused for the description's params to push the text 12 dp below
		// the icon.
		lp = (LinearLayout.LayoutParams) mTvDescrip.getLayoutParams();
		lp.setMargins(0, DensityUtil.dip2px(getContext(), 12), 0, 0);
		mTvDescrip.setLayoutParams(lp);
	}
	
	/**
	 * 显示检查更新错误
	 */
	@Override
	public void showError() {

		// Stops the loading animation before a static icon replaces it.
		mDialogIcon.clearAnimation();
		mDialogIcon.setImageResource(R.drawable.check_version_error);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDialogIcon.getLayoutParams();
		// The error icon is narrower than the success icon, at 75 dp instead of 92, with the same
		// 90 dp height and 25 dp top margin.
		lp.width = DensityUtil.dip2px(getContext(), 75);
		lp.height = DensityUtil.dip2px(getContext(), 90);
		lp.setMargins(0, DensityUtil.dip2px(getContext(), 25), 0, 0);
		mDialogIcon.setLayoutParams(lp);
		mDialogIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		
		mTvDescrip.setText(R.string.check_version_error);
		lp = (LinearLayout.LayoutParams) mTvDescrip.getLayoutParams();
		lp.setMargins(0, DensityUtil.dip2px(getContext(), 12), 0, 0);
		mTvDescrip.setLayoutParams(lp);
	}
}
