/*
 * Once init runs, this becomes the default handler for every thread, and the context given to init
 * is the one used to start CrashUploadActivity. Log files are named crash_ plus the local date and
 * time to the second, so two crashes in the same second write to one file. After killProcess,
 * System.exit(10) serves as a further ending step.
 */
package com.renlalio.exam.crashhandler;

import android.content.Context;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.utils.SimpleLog;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes the stack trace to a file under JuziApp.getCrashFilePath(),
 * opens CrashUploadActivity, then ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler sInstance = new CrashHandler();
    private Context mContext;

    public static CrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".log";
        File file = new File(JuziApp.getInstance().getCrashFilePath(), name);
        try {
            PrintWriter writer = new PrintWriter(file, "UTF-8");
            ex.printStackTrace(writer);
            writer.close();
            CrashUploadActivity.start(mContext, file.getAbsolutePath());
        } catch (Throwable e) {
            SimpleLog.e(e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
