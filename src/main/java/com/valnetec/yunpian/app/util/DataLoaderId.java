/*
 * Fixed integer IDs that keep each loader in the app distinct from the others.
 */
package com.valnetec.yunpian.app.util;

/**
 * 可以定义各个loader的ID
 */
public class DataLoaderId {
    public static final int LOADER_ID_DEFAULT = 0;
    public static final int LOADER_ID_MY_CARD = 1;
    public static final int LOADER_ID_MY_EXCHANGE_CARD = 2;
    public static final int LOADER_ID_SHOW_SELF_DETAIL = 3;
    public static final int LOADER_ID_SHOW_QR_CARD = 4;
}
