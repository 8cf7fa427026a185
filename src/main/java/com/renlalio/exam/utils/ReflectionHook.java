package com.renlalio.exam.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;

public class ReflectionHook {

    /**
     * Creates the AccessibilityManager singleton from the application context, so it never keeps
     * the first activity that asks for it.
     */
    public static void hookAccessibilityManager(Context context) throws Exception {
        Method getInstance = AccessibilityManager.class.getDeclaredMethod("getInstance", Context.class);
        getInstance.setAccessible(true);
        getInstance.invoke(null, context.getApplicationContext());
    }
}
