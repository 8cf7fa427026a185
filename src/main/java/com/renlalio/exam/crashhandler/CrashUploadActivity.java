/*
 * Shows a prompt dialog using the crash-upload tip string. start() can launch it from any context:
 * it puts the file name into the intent and adds FLAG_ACTIVITY_NEW_TASK, which a non-activity
 * context needs. onCreate reads the file name, sets the title and layout, and shows the dialog.
 * Its cancel button finishes the activity and ends the process, while OK only dismisses the
 * dialog.
 */
package com.renlalio.exam.crashhandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renlalio.exam.R;
import com.renlalio.exam.base.BaseActivity;
import com.renlalio.exam.common.ui.CommonDialog;

public class CrashUploadActivity extends BaseActivity {

	private static final String TAG = "CrashUploadActivity";
	
	public final static String FILE_NAME = "CrashUploadActivity.fileName";

	private String mFileName;
	
	private CommonDialog mDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFileName = getIntent().getStringExtra(FILE_NAME);

		setTitle("\u5b89\u5b89\u6559\u7ec3\u79d1\u76ee\u4e00");
		setContentView(R.layout.activity_crash_upload);

		init();
	}

	public static void start(Context ctx, String fileName) {
		Intent intent = new Intent(ctx, CrashUploadActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(FILE_NAME, fileName);
		ctx.startActivity(intent);
	}

	private void init() {
		createUploadDlg();
	}
	private IExit mExit = new IExit() {
		@Override
		public void exit() {
			CrashUploadActivity.this.exit();
		}
	};

	private void exit() {
		// finish alone would leave the process running, so System.exit(0) ends it right after, and
		// a caller's code after exit() does not run.
		finish();
		System.exit(0);
	}

	private void createUploadDlg() {
		final CommonDialog dialog = new CommonDialog(this,
				"\u5b89\u5b89\u6559\u7ec3\u79d1\u76ee\u4e00",
				getString(R.string.app_crash_upload_tip));

		dialog.setBtnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				exit();
			}
		});
		// OK only dismisses the dialog and leaves the activity open with its layout.
		dialog.setBtnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void createProcessingDlg() {
		mDialog = new CommonDialog(this, 
				"\u5b89\u5b89\u6559\u7ec3\u79d1\u76ee\u4e00",
				getString(R.string.app_crash_uploading));
		// Hides the middle button. As with the tip dialog, cancel here tears down the whole
		// process.
		mDialog.setButtonVisibility(R.id.common_btn_middle, false);
		mDialog.setBtnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
				exit();
			}
		});
		mDialog.show();
	}
}
