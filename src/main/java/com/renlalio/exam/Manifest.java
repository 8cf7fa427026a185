/*
 * Holds one permission name string constant inside a nested class.
 */
package com.renlalio.exam;

public final class Manifest {
    public static final class permission
    {
        public static final String JPUSH_MESSAGE="com.renlalio.anan.permission.JPUSH_MESSAGE";
    }
}
