/*
 * Sends each regular file in the directory as its own POST request, with the raw bytes as a UTF-8
 * plain-text body, and skips subdirectories. Files the server does not accept stay in place for a
 * later call. The dialog dismissal is posted to the UI thread, and exit then runs directly on the
 * calling thread without waiting for that post, whatever the upload results were.
 */
package com.renlalio.exam.crashhandler;

import android.content.Context;

import com.renlalio.exam.common.ui.CommonDialog;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.SimpleLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads each crash file of a directory to UPLOAD_URL on the calling thread, deleting each file the
 * server took, then dismisses the dialog and calls exit when they are given.
 */
public class CrashUploadTask {
    private final IExit mExit;
    private final CommonDialog mDialog;
    private final boolean mAuto;

    public CrashUploadTask(IExit exit, CommonDialog dialog, Context context, boolean auto) {
        mExit = exit;
        mDialog = dialog;
        mAuto = auto;
    }

    public void execute(String dir) {
        // listFiles gives null when the directory is missing or cannot be read; in that case the
        // loop is skipped and only the dialog and exit steps run.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && upload(file)) {
                    file.delete();
                }
            }
        }
        if (mDialog != null) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                }
            });
        }
        if (mExit != null) {
            mExit.exit();
        }
    }

    private boolean upload(File file) {
        HttpURLConnection conn = null;
        try {
            // The file name is URL-encoded and the auto flag is sent as 1 or 0, and the whole URL
            // then passes through Statistics.appendBasicStat before it is opened.
            String url = AppEnv.UPLOAD_URL + "name=" + URLEncoder.encode(file.getName(), "UTF-8")
                    + "&auto=" + (mAuto ? 1 : 0);
            conn = (HttpURLConnection) new URL(Statistics.appendBasicStat(url)).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(readAll(new FileInputStream(file)));
            os.close();
            // An upload counts as accepted only when the HTTP code is 200 and the reply's status
            // field, as read by getJsObject, also equals 200; any exception counts as not
            // accepted.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            String reply = new String(readAll(conn.getInputStream()), "UTF-8");
            return 200 == UserDataManager.getJsObject(reply, "status", 0);
        } catch (Exception e) {
            SimpleLog.e(e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies the stream in 4096-byte chunks until read returns -1, then closes it.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
