/*
 * Shows short toasts from string resources through the application context, so no Activity is
 * needed.
 */
package com.renlalio.exam.utils;

import android.widget.Toast;

import com.renlalio.exam.JuziApp;

public class CustomToastUtil {
    private static final CustomToastUtil sInstance = new CustomToastUtil();

    public static CustomToastUtil getInstance() {
        return sInstance;
    }

    public void showToast(int resId) {
        Toast.makeText(JuziApp.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
