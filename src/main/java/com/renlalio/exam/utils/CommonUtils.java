package com.renlalio.exam.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long sLastClickTime;

    /** True when this tap follows the last accepted one by less than MIN_CLICK_INTERVAL ms. */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        if (sLastClickTime > 0 && time - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = time;
        return false;
    }
}
