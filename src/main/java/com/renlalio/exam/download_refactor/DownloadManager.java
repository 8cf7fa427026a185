package com.renlalio.exam.download_refactor;

import android.content.Context;

import java.util.Observable;
import java.util.Observer;

/**
 * Download jobs; no job exists in this app. Observers (notification, persistence) hear of job
 * changes; it hears of network changes from NetStatusManager.
 */
public class DownloadManager extends Observable implements Observer {
    private static final DownloadManager sInstance = new DownloadManager();

    private Context mContext;

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void update(Observable observable, Object data) {
        // No job to pause or resume on a network change.
    }
}
