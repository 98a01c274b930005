/*
 * Holds the package's custom JPush message permission name as a constant.
 */
package com.valnetec.yunpian.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.valnetec.yunpian.app.permission.JPUSH_MESSAGE";
    }
}
