/*
 * Caches the app's download path in a static field, which stays null until initialize runs.
 */
package com.renlalio.exam.download_refactor.util;

import com.renlalio.exam.JuziApp;

/**
 * Where downloads go.
 */
public class PathResolver {
    public static String sDownloadPath;

    public static void initialize() {
        sDownloadPath = JuziApp.getInstance().getDownloadPath();
    }
}
