/*
 * Two int codes that mark data as empty (-1) or not empty (0).
 */
package com.valnetec.yunpian.app.database;

public class DbContstants {

    public static final int DATA_EMPTY = -1;

    public static final int DATA_NOT_EMPTY = 0;

}
