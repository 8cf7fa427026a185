/*
 * Started service with no binding (onBind returns null). On every start it compares the current
 * time with the last alive-check time stored in ConfigManager. If more than a day has passed, it
 * sends the statistic and saves the new time only when the send succeeds. Either way it stops
 * itself and kills its own process 500 ms later via the UI handler.
 */
package com.renlalio.exam.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renlalio.exam.setting.ConfigManager;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.utils.SimpleLog;
import com.renlalio.exam.volley.IVolleyBooleanCallback;

/**
 * Sends the alive statistic at most once a day, then stops and exits the process.
 */
public class BrowserService extends Service {
	private static final String TAG = "BrowserService";
	/**
	 * This is 86,400,000 ms, which fits in an int.
	 */
	private static final int DAY_TIME = 24 * 60 * 60 * 1000;
	
	@Override
	public IBinder onBind(Intent pIntent) {

		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SimpleLog.d(TAG, "BrowserService onCreate");
	}
	
	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		SimpleLog.d(TAG, "BrowserService onStartCommand");
		
		checkAlive();
		
		return super.onStartCommand(pIntent, pFlags, pStartId);
	}
	
	private void checkAlive() {
		final long now = System.currentTimeMillis();
		final long timestamp = ConfigManager.getInstance().getLastCheckAliveTime();
		
		SimpleLog.d(TAG, "now=" + String.valueOf(now));
		SimpleLog.d(TAG, "last timestamp=" + String.valueOf(timestamp));
		
		// The comparison is strict. For example, a last time of 1,000,000 and now of 86,401,001
		// gives 86,400,001, which sends. A difference of exactly 86,400,000 does not send.
		if (now - timestamp > DAY_TIME) {
			Statistics.sendAliveStat(new IVolleyBooleanCallback() {
				
				@Override
				public void callback(boolean flag) {
					// On failure the timestamp is left unchanged, so the next start retries the
					// send.
					if (flag) {
						ConfigManager.getInstance().setLastCheckAliveTime(now);
					}
					stopSelf();
					exitProcess();
				}
			});
		} else {
			stopSelf();
			exitProcess();
		}
	}
	
	private void exitProcess() {
        // Posted with a 500 ms delay on the UI handler rather than killed immediately.
        ThreadManager.postDelayedTaskToUIHandler(new Runnable() {
			
			@Override
			public void run() {
		        android.os.Process.killProcess(android.os.Process.myPid());
		        
		        // Reached only if killProcess has not already ended the process.
		        System.exit(1);
			}
		}, 500);
	}
}
