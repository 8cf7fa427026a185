/*
 * Reads the permissions the manifest requests, keeps those whose base protection level is
 * dangerous and that the activity does not yet hold, and asks for all of them in one request
 * tagged with REQUEST_CODE. The activity passes its result on to onRequestPermissionsResult, which
 * only logs each answer.
 */
package com.renlalio.exam.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the manifest's dangerous permissions that are not granted yet.
 */
public class PermissionsHelper {
    private static final String TAG = "PermissionsHelper";
    public static final int REQUEST_CODE = 100;

    public static void requestPermissions(Activity activity) {
        // Before API 23 permissions are granted at install and checkSelfPermission does not exist,
        // so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        String[] requested;
        try {
            requested = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            SimpleLog.e(e);
            return;
        }
        List<String> missing = new ArrayList<String>();
        // requestedPermissions is null when the manifest declares none.
        if (requested != null) {
            for (String permission : requested) {
                if (isDangerous(pm, permission)
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        // When every dangerous permission is already held, no request is made and no result comes
        // back.
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // protectionLevel combines a base level with extra flags; masking keeps only the base,
            // so a dangerous permission that carries flags still matches.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // A permission the system doesn't know counts as not dangerous and is never asked for.
            return false;
        }
    }

    /** Logs what was granted and what was refused; the app runs on either way. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Bounded by both arrays, since a cancelled request can return them empty.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            SimpleLog.i(TAG, permissions[i] + (granted ? " granted" : " denied"));
        }
    }
}
