/*
 * Stores typed values in one private preferences file named config. The boolean and string setters
 * commit synchronously and then call notifyChanged on a snapshot of the registered observers. The
 * long alive-time setter writes without notifying anyone. Keys that were never set read as false,
 * 0 or the empty string.
 */
package com.renlalio.exam.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.i.IConfigObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The app settings, kept in SharedPreferences. The preferences are opened on first use, so the
 * processes that skip init() can read and write them too. Setters tell the registered observers.
 */
public class ConfigManager {
    private static final String PREF_NAME = "config";

    private static final String KEY_CHANNEL_ID = "CHANNEL_ID";
    private static final String KEY_LAST_RUN_VERSION = "LAST_RUN_VERSION";
    private static final String KEY_FULL_SCREEN = "ENABLE_FULL_SCREEN";
    private static final String KEY_SCREEN_LOCK = "ENABLE_SCREEN_LOCK";
    private static final String KEY_SHOWN_SLIDE_GUIDE = "SHOWN_SLIDE_GUIDE";
    private static final String KEY_SHOWN_EDITLOGO_GUIDE = "SHOWN_EDITLOGO_GUIDE";
    private static final String KEY_PRIVACY_MODE = "PRIVACY_MODE";
    private static final String KEY_SAVE_ACCOUNT_SERVER = "ENABLE_SAVE_ACCOUNT_SERVER";
    private static final String KEY_LAST_CHECK_ALIVE_TIME = "LAST_CHECK_ALIVE_TIME";
    private static final String KEY_TYPE_OF_IMG_NO = "TYPE_OF_IMG_NO";
    private static final String KEY_NIGHT_MODE = "ENABLE_NIGHT_MODE";

    private static ConfigManager sInstance;

    /**
     * Opened with the application context from JuziApp, which has to be available by the first
     * read or write.
     */
    private SharedPreferences mPrefs;
    /**
     * Observers are notified in registration order, and an observer added twice is told twice.
     */
    private final List<IConfigObserver> mObservers = new ArrayList<IConfigObserver>();

    public static synchronized ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /** Opens the preferences now rather than on first use. */
    public void init() {
        getPrefs();
    }

    /**
     * synchronized so threads racing on first use all get the same SharedPreferences reference.
     */
    private synchronized SharedPreferences getPrefs() {
        if (mPrefs == null) {
            mPrefs = JuziApp.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public void registerObserver(IConfigObserver observer) {
        mObservers.add(observer);
    }

    public void unregisterObserver(IConfigObserver observer) {
        // Removes one occurrence only, so an observer registered twice stays registered once.
        mObservers.remove(observer);
    }

    private void putBoolean(String key, boolean value) {
        // commit has stored the value before returning, so observers that read it back see the new
        // value.
        getPrefs().edit().putBoolean(key, value).commit();
        // Iterating over a copy lets a notifyChanged callback register or unregister observers
        // without a ConcurrentModificationException.
        for (IConfigObserver observer : new ArrayList<IConfigObserver>(mObservers)) {
            observer.notifyChanged(key, value);
        }
    }

    private void putString(String key, String value) {
        getPrefs().edit().putString(key, value).commit();
        for (IConfigObserver observer : new ArrayList<IConfigObserver>(mObservers)) {
            observer.notifyChanged(key, value);
        }
    }

    public String getChannelId() {
        // An empty string means no channel id has ever been stored.
        return getPrefs().getString(KEY_CHANNEL_ID, "");
    }

    public void setChannelId(String channelId) {
        putString(KEY_CHANNEL_ID, channelId);
    }

    public String getLastRunVersion() {
        // This stays empty until setLastRunVersion first runs, so a fresh install reads as having
        // no previous version.
        return getPrefs().getString(KEY_LAST_RUN_VERSION, "");
    }

    public void setLastRunVersion(String version) {
        putString(KEY_LAST_RUN_VERSION, version);
    }

    public boolean isFullScreen() {
        return getPrefs().getBoolean(KEY_FULL_SCREEN, false);
    }

    public void setEnableFullScreen(boolean enable) {
        putBoolean(KEY_FULL_SCREEN, enable);
    }

    public void setEnableScreenLock(boolean enable) {
        putBoolean(KEY_SCREEN_LOCK, enable);
    }

    public boolean isShownSlideGuide() {
        return getPrefs().getBoolean(KEY_SHOWN_SLIDE_GUIDE, false);
    }

    public boolean isShownEditlogoGuide() {
        return getPrefs().getBoolean(KEY_SHOWN_EDITLOGO_GUIDE, false);
    }

    public boolean isPrivacyMode() {
        return getPrefs().getBoolean(KEY_PRIVACY_MODE, false);
    }

    public void setEnableSaveAccountServer(boolean enable) {
        putBoolean(KEY_SAVE_ACCOUNT_SERVER, enable);
    }

    public long getLastCheckAliveTime() {
        // 0 means no alive check has ever been recorded.
        return getPrefs().getLong(KEY_LAST_CHECK_ALIVE_TIME, 0);
    }

    public void setLastCheckAliveTime(long time) {
        // Unlike the other setters, this goes straight to the editor, so observers hear nothing of
        // the change.
        getPrefs().edit().putLong(KEY_LAST_CHECK_ALIVE_TIME, time).commit();
    }

    public int typeOfImgNo() {
        // Returns 0 when no image mode has been stored.
        return getPrefs().getInt(KEY_TYPE_OF_IMG_NO, 0);
    }

    public boolean isEnableNightMode() {
        return getPrefs().getBoolean(KEY_NIGHT_MODE, false);
    }
}
