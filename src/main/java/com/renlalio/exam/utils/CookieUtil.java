/*
 * Deletes all WebView cookies, then flushes so the removal reaches storage at once.
 */
package com.renlalio.exam.utils;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieUtil {

    public static void clearCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
