/*
 * isRight hashes the first signing certificate with MD5 and compares the digest byte by byte with
 * AppEnv.signmd5. A failure to read the package or the digest counts as a mismatch.
 */
package com.renlalio.exam.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.renlalio.exam.env.AppEnv;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Signature check: the MD5 of the app's signing certificate must equal AppEnv.signmd5.
 */
public class SecurityUtil {

    public static boolean isRight(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return false;
            }
            // Only the first signature is checked; any further signatures are ignored.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            return Arrays.equals(md5, AppEnv.signmd5);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            SimpleLog.e(e);
            return false;
        }
    }
}
