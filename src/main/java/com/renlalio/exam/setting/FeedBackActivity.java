/*
 * Collects feedback text and optional contact details, sends them through a FeedBackTask posted to
 * the network handler, and reports the outcome with toasts. The submit button starts disabled and
 * a text watcher on the feedback field turns it on only while that field holds text. Clicks pass a
 * fast-double-click guard and then either submit or copy the feedback_qq string to the clipboard.
 * The task reports back through Callback, which moves to the UI handler. On success the screen
 * closes unless mIsExit shows that finish has already run.
 */
package com.renlalio.exam.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.base.LemonBaseActivity;
import com.renlalio.exam.i.ICallback;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.utils.CommonUtils;
import com.renlalio.exam.utils.CustomToastUtil;

public class FeedBackActivity extends LemonBaseActivity implements View.OnClickListener {
	private EditText mEtFeedBack;
	private EditText mEtContactinfomation;
	private ImageView mBtnSubmit;
	/**
	 * Holds the last posted task, so a new submit can remove one that is still queued before it
	 * posts its replacement.
	 */
	private FeedBackTask mTask;
	private ScrollView mScrollView;
	private View mRoot;
	private TextView mTvQQ;
	private View mViewBlock;
	/**
	 * Set by finish() and read by Callback, so a success result that arrives after the screen
	 * closed does not call finish a second time.
	 */
	private boolean mIsExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		initListener();
	}

	private void initView() {
		mEtFeedBack = (EditText) findViewById(R.id.et_feedback);
		mEtContactinfomation = (EditText) findViewById(R.id.et_contactinfomation);
		mBtnSubmit = (ImageView) findViewById(R.id.btn_submit);
		// Stays disabled until the text watcher below sees non-empty feedback text.
		mBtnSubmit.setEnabled(false);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mRoot = findViewById(R.id.root);
		mTvQQ = (TextView) findViewById(R.id.tv_vcqq);
		mViewBlock = findViewById(R.id.view_block);
	}

	private void initListener() {
		mBtnSubmit.setOnClickListener(this);
		mTvQQ.setOnClickListener(this);
		mEtFeedBack.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Submit is only enabled while feedback text is present
				String s = edit.toString();
				if (TextUtils.isEmpty(s)) {
					mBtnSubmit.setEnabled(false);
				} else {
					mBtnSubmit.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tap too soon after the previous one is dropped, so a rapid second tap neither posts a
		// second task nor copies twice.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_submit:
			hanleSubmit();
			break;
		case R.id.tv_vcqq:
			copyQQ();
			break;
		}
	}

	private void copyQQ() {
		ClipboardManager mClipboard;
		mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip has no label and carries only the feedback_qq string resource.
		ClipData mClipData = ClipData.newPlainText(null, getResources().getString(R.string.feedback_qq));
		mClipboard.setPrimaryClip(mClipData);
		CustomToastUtil.getInstance().showToast(R.string.feedback_copy_ok);
	}

	private void hanleSubmit() {
		String feedback = mEtFeedBack.getText().toString();
		String infomation = mEtContactinfomation.getText().toString();
		// Emptiness is checked again when submitting. Empty feedback shows a toast and sends
		// nothing.
		if (TextUtils.isEmpty(feedback)) {
			CustomToastUtil.getInstance()
					.showToast(R.string.feedback_cont_null);
		} else {
			if (mTask != null) {
				// Only a task still waiting in the handler queue is dropped. A task already
				// running still completes and still calls its own callback.
				ThreadManager.getNetworkHandler().removeCallbacks(mTask);
			}
			// Each submit creates its own Callback, so every task that completes shows a toast for
			// its own result.
			mTask = new FeedBackTask(feedback, infomation, new Callback());
			ThreadManager.postTaskToNetworkHandler(mTask);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showImDelay() {
		ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
			@Override
			public void run() {
				showIm();
			}
		}, 1000);
	}

	private void showIm() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEtFeedBack, InputMethodManager.SHOW_IMPLICIT);
		imm.showSoftInputFromInputMethod(mEtFeedBack.getApplicationWindowToken(),
				InputMethodManager.SHOW_IMPLICIT);
	}

	class Callback implements ICallback {

		@Override
		public void callback(final String result) {
			// FeedBackTask calls this on the thread that ran it, so the toasts and finish() are
			// posted to the UI handler.
			ThreadManager.postTaskToUIHandler(new Runnable() {

				@Override
				public void run() {
					// FeedBackTask passes exactly "error" on any connect, read or close failure.
					// Any other string, even an empty body, counts as success.
					if (TextUtils.equals("error", result)) {
						CustomToastUtil.getInstance().showToast(R.string.feedback_check_network);
					} else {
						CustomToastUtil.getInstance().showToast(R.string.feedback_ok);
						if (!mIsExit) {
							finish();
						}
					}
				}
			});
		}
	}

	@Override
	public void finish() {
		// The flag is set before super.finish(), so a callback that runs afterwards sees the
		// screen is already closing.
		mIsExit = true;
		super.finish();
	    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
	}
}
