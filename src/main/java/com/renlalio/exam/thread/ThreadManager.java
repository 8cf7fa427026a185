/*
 * Keeps one main-thread handler and two background looper threads, one for IO and one for network
 * work. Each is reached through a synchronized getter that creates it on first use. Every post
 * method goes through those getters, so posting after destroy() quietly starts a fresh thread.
 * Tasks posted to one handler run one at a time, in the order they were posted.
 */
package com.renlalio.exam.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The UI handler and the IO and network worker threads. Each is created on first use, so processes
 * that never call init() can post too; destroy() quits the workers and a later call starts new ones.
 */
public class ThreadManager {
    private static Handler sUIHandler;
    private static HandlerThread sIOThread;
    private static Handler sIOHandler;
    private static HandlerThread sNetworkThread;
    private static Handler sNetworkHandler;

    /**
     * Only creates all three ahead of time; skipping it just delays creation to the first post.
     */
    public static synchronized void init() {
        getUIHandler();
        getIOHandler();
        getNetworkHandler();
    }

    public static synchronized void destroy() {
        // quit() discards messages still queued, so pending IO tasks are dropped. Nulling the
        // handler is what makes the next getter start a new thread.
        if (sIOThread != null) {
            sIOThread.quit();
            sIOThread = null;
            sIOHandler = null;
        }
        if (sNetworkThread != null) {
            sNetworkThread.quit();
            sNetworkThread = null;
            sNetworkHandler = null;
        }
    }

    private static synchronized Handler getUIHandler() {
        // The UI handler is never cleared by destroy(), because the main looper outlives the
        // workers.
        if (sUIHandler == null) {
            sUIHandler = new Handler(Looper.getMainLooper());
        }
        return sUIHandler;
    }

    private static synchronized Handler getIOHandler() {
        // Tests the handler rather than the thread; destroy() clears both together, so either test
        // would do.
        if (sIOHandler == null) {
            sIOThread = new HandlerThread("IOThread");
            sIOThread.start();
            // getLooper() blocks until the new thread has prepared its looper, so the returned
            // handler can be posted to at once.
            sIOHandler = new Handler(sIOThread.getLooper());
        }
        return sIOHandler;
    }

    public static synchronized Handler getNetworkHandler() {
        if (sNetworkHandler == null) {
            sNetworkThread = new HandlerThread("NetworkThread");
            sNetworkThread.start();
            sNetworkHandler = new Handler(sNetworkThread.getLooper());
        }
        return sNetworkHandler;
    }

    /**
     * Not synchronized itself; only the getter it calls is, and the post happens outside that
     * lock.
     */
    public static void postTaskToUIHandler(Runnable task) {
        getUIHandler().post(task);
    }

    public static void postDelayedTaskToUIHandler(Runnable task, long delayMillis) {
        getUIHandler().postDelayed(task, delayMillis);
    }

    public static void postTaskToIOHandler(Runnable task) {
        getIOHandler().post(task);
    }

    public static void postDelayedTaskToIOHandler(Runnable task, long delayMillis) {
        getIOHandler().postDelayed(task, delayMillis);
    }

    public static void postTaskToNetworkHandler(Runnable task) {
        getNetworkHandler().post(task);
    }

    public static void postDelayedTaskToNetworkHandler(Runnable task, long delayMillis) {
        getNetworkHandler().postDelayed(task, delayMillis);
    }
}
