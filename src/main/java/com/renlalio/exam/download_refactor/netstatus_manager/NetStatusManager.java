/*
 * Registers a receiver for connectivity broadcasts and passes the received Intent itself to every
 * Observable observer as the data argument. Each call to init registers one more receiver.
 */
package com.renlalio.exam.download_refactor.netstatus_manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.Observable;

/**
 * Tells its observers, on the given handler's thread, each connectivity change.
 */
public class NetStatusManager extends Observable {
    private static final NetStatusManager sInstance = new NetStatusManager();

    public static NetStatusManager getInstance() {
        return sInstance;
    }

    public void init(Context context, Handler handler) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // setChanged has to come first, or notifyObservers does nothing.
                setChanged();
                notifyObservers(intent);
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler);
    }
}
