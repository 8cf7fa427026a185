/*
 * Static lookups about the running app and device. Most read through JuziApp's application
 * context; getStatusHeight uses the context it is given. When the system has no answer, each falls
 * back to a fixed value: the package name, an empty string, null or 0.
 */
package com.renlalio.exam.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.renlalio.exam.JuziApp;

import java.util.List;

public class SysUtils {

    /** The name of the process this code runs in; the package name when it can't be found. */
    public static String getCurrentProcessName() {
        Context context = JuziApp.getAppContext();
        // From API 28 the name comes straight from Application; older systems, or an empty answer,
        // fall through to the running process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list may be null; the entry with this process's pid gives the name.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        // The main process is named after the package by default.
        return context.getPackageName();
    }

    /** The app's versionName, "" when it can't be read. */
    public static String getAppVer() {
        Context context = JuziApp.getAppContext();
        try {
            String ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return ver == null ? "" : ver;
        } catch (PackageManager.NameNotFoundException e) {
            SimpleLog.e(e);
            return "";
        }
    }

    /** The activity that opens web links by default, or null when none is set. */
    public static ComponentName getDefaultBrowserComponentName() {
        // A bare http URI with the BROWSABLE category matches web browsers; MATCH_DEFAULT_ONLY
        // keeps to activities that accept default intents.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = JuziApp.getAppContext().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The status bar height in pixels, 0 when the system doesn't say. */
    public static int getStatusHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name; an id of 0 means no such
        // resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
