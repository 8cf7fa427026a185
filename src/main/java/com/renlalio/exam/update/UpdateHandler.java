/*
 * Turns the version-check result codes into UI on the main looper. MSG_NEWER closes the waiting
 * dialog when it really is a Dialog, then builds a confirmation whose OK button opens the reply's
 * url through ACTION_VIEW. MSG_NEWEST and MSG_ERROR only update the optional ICheckVersionDialog.
 * Any other code is ignored.
 */
package com.renlalio.exam.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.renlalio.exam.common.ui.CommonDialog;
import com.renlalio.exam.i.ICheckVersionDialog;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.SimpleLog;

import org.json.JSONObject;

/**
 * Shows what CheckVersionTask found, on the main thread. A newer version offers its download
 * address in the browser; newest and error go to the check dialog, and say nothing without one.
 */
public class UpdateHandler extends Handler {
    /**
     * These must match the what codes CheckVersionTask sends; arg1 is not read here.
     */
    public static final int MSG_NEWER = 1;
    public static final int MSG_NEWEST = 2;
    public static final int MSG_ERROR = 3;

    private final Context mContext;
    private final ICheckVersionDialog mDialog;

    /**
     * With no dialog, only a newer version produces anything visible.
     */
    public UpdateHandler(Context context) {
        this(context, null);
    }

    public UpdateHandler(Context context, ICheckVersionDialog dialog) {
        // Bound to the main looper, so messages sent from the network thread are handled on the UI
        // thread whichever thread builds this handler.
        super(Looper.getMainLooper());
        mContext = context;
        mDialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NEWER:
                // instanceof is false for null, so no separate null check is needed.
                if (mDialog instanceof Dialog) {
                    ((Dialog) mDialog).dismiss();
                }
                showNewer((JSONObject) msg.obj);
                break;
            case MSG_NEWEST:
                if (mDialog != null) {
                    mDialog.showResultNewest();
                }
                break;
            case MSG_ERROR:
                if (mDialog != null) {
                    mDialog.showError();
                }
                break;
        }
    }

    private void showNewer(JSONObject data) {
        // Missing fields fall back to empty strings; a reply without verName titles the dialog
        // with only the prefix.
        final String url = UserDataManager.getJsObject(data, "url", "");
        final CommonDialog dialog = new CommonDialog(mContext,
                "发现新版本 " + UserDataManager.getJsObject(data, "verName", ""),
                UserDataManager.getJsObject(data, "desc", ""));
        dialog.setBtnCancel("以后再说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setBtnOk("立即下载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Needed because mContext need not be an Activity, and starting an activity from
                // another kind of context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Covers the case where no installed app handles the url, so the tap then just
                // closes the dialog.
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    SimpleLog.e(e);
                }
            }
        });
        dialog.show();
    }
}
