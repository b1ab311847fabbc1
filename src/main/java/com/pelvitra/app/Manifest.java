/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.pelvitra.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelvitra.app.permission.JPUSH_MESSAGE";
    }
}
