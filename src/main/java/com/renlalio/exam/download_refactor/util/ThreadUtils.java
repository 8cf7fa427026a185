package com.renlalio.exam.download_refactor.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    /** Runs the task on the main thread's queue. */
    public static void postOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
