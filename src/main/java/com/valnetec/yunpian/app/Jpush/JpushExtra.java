/*
 * Holds the JSON key names used in a push message's extras; handleExtras in the receiver reads
 * TYPE.
 */
package com.valnetec.yunpian.app.Jpush;

public class JpushExtra {
    public static final String TYPE = "type";
    public static final String SEND_TIME = "send_time";
    public static final String EXCHANGE_ID = "exchange_id";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "name";

    public static final String RESULT = "result";
}
