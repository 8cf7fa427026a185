package com.renlalio.exam.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renlalio.exam.JuziApp;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.utils.SimpleLog;
import com.renlalio.exam.utils.SysUtils;
import com.renlalio.exam.volley.IVolleyBooleanCallback;
import com.renlalio.exam.volley.RequestManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Counts events locally, in preferences of their own so the service process reads what the main
 * process counted, and sends the counts with the daily alive report. Nothing is counted, appended
 * or sent while AppEnv.sIsStatSwitchOpen is off.
 */
public class Statistics {
    private static final String PREF_NAME = "statistics";

    private static SharedPreferences getPref() {
        return JuziApp.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void plusOnceStatistics(String key) {
        if (!AppEnv.sIsStatSwitchOpen) {
            return;
        }
        SharedPreferences pref = getPref();
        pref.edit().putInt(key, pref.getInt(key, 0) + 1).apply();
    }

    /**
     * Counts each key/value pair of the event as "event.key.value".
     */
    public static void sendEventStatis(String event, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            plusOnceStatistics(event + "." + e.getKey() + "." + e.getValue());
        }
    }

    /** Adds the channel and the app version. */
    public static String appendBasicStat(String url) {
        if (!AppEnv.sIsStatSwitchOpen) {
            return url;
        }
        return url + "&cid=" + encode(AppEnv.CHANNEL_ID) + "&ver=" + encode(SysUtils.getAppVer());
    }

    /** Adds the screen size and the OS version. */
    public static String appendAdvancedStat(String url) {
        if (!AppEnv.sIsStatSwitchOpen) {
            return url;
        }
        return url + "&screen=" + AppEnv.SCREEN_WIDTH + "x" + AppEnv.SCREEN_HEIGHT
                + "&os=" + encode("android " + Build.VERSION.RELEASE);
    }

    /**
     * Sends the counts to func.php?type=alive; on "ok" the sent counts are taken off (counts made
     * meanwhile stay). The callback says whether the server took them.
     */
    public static void sendAliveStat(final IVolleyBooleanCallback callback) {
        if (!AppEnv.sIsStatSwitchOpen) {
            callback.callback(false);
            return;
        }
        final Map<String, ?> counts = getPref().getAll();
        StringBuilder sb = new StringBuilder(AppEnv.SERVER_API_ADDRESS + "func.php?mp=android&type=alive");
        for (Map.Entry<String, ?> e : counts.entrySet()) {
            sb.append('&').append(encode(e.getKey())).append('=').append(e.getValue());
        }
        String url = appendAdvancedStat(appendBasicStat(sb.toString()));
        RequestManager.addRequest(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean ok = "ok".equals(response.trim());
                if (ok) {
                    clearSent(counts);
                }
                callback.callback(ok);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SimpleLog.e("Statistics", "alive onErrorResponse: " + error.getMessage());
                callback.callback(false);
            }
        }), "alive request");
    }

    private static synchronized void clearSent(Map<String, ?> sent) {
        SharedPreferences pref = getPref();
        SharedPreferences.Editor editor = pref.edit();
        for (Map.Entry<String, ?> e : sent.entrySet()) {
            int left = pref.getInt(e.getKey(), 0) - (Integer) e.getValue();
            if (left > 0) {
                editor.putInt(e.getKey(), left);
            } else {
                editor.remove(e.getKey());
            }
        }
        editor.apply();
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
