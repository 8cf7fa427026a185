/*
 * Each Handler is cached in a map keyed by index, so repeated calls with one index share a single
 * thread named download- plus that index. Work posted to that Handler runs there in order.
 */
package com.renlalio.exam.download_refactor.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * The download module's worker threads: one per index, started on first use.
 */
public class ThreadManager {
    private static final Map<Integer, Handler> sHandlers = new HashMap<Integer, Handler>();

    /**
     * synchronized so two callers cannot start two threads for the same index.
     */
    public static synchronized Handler getHandler(int index) {
        Handler handler = sHandlers.get(index);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("download-" + index);
            thread.start();
            handler = new Handler(thread.getLooper());
            sHandlers.put(index, handler);
        }
        return handler;
    }
}
