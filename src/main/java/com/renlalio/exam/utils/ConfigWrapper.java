/*
 * Wraps one private preferences file behind a single shared editor. The put() overloads write into
 * that editor and the get() overloads read the stored file. initializeServicePref() must run
 * before any put, get or commit, since until then both static fields are null.
 */
package com.renlalio.exam.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file. put() stages a value; commit() writes the staged values, and get()
 * sees them only after that.
 */
public class ConfigWrapper {
    private static final String PREF_NAME = "service_pref";

    private static SharedPreferences sPrefs;
    /**
     * Shared by all callers, so one commit() writes every value staged since the last commit,
     * whoever staged it.
     */
    private static SharedPreferences.Editor sEditor;

    public static void initializeServicePref(Context context) {
        sPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sEditor = sPrefs.edit();
    }

    public static void put(String key, boolean value) {
        sEditor.putBoolean(key, value);
    }

    public static void put(String key, int value) {
        sEditor.putInt(key, value);
    }

    public static void put(String key, long value) {
        sEditor.putLong(key, value);
    }

    public static void put(String key, String value) {
        sEditor.putString(key, value);
    }

    public static boolean get(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }

    public static int get(String key, int defValue) {
        return sPrefs.getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return sPrefs.getLong(key, defValue);
    }

    public static String get(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    /**
     * Writes synchronously on the calling thread; false means the write failed.
     */
    public static boolean commit() {
        return sEditor.commit();
    }
}
