/*
 * Integer codes for chat messages: kinds from 1000 (common, temp, persistent), directions 500 and
 * 501, and delivery states 1500 to 1503.
 */
package com.valnetec.yunpian.app.xmpp.chat_message;

public class MsgAttribute {
    public static int CHAT_MSG_COMMEN = 1000;
    public static int CHAT_MSG_TEMP = CHAT_MSG_COMMEN + 1;
    public static int CHAT_MSG_PERSISTENT = CHAT_MSG_TEMP + 1;
    public static int CHAT_MSG_DIRECTION_IN = 500;
    public static int CHAT_MSG_DIRECTION_OUT = 501;

    public static int CHAT_MSG_STATE_SUCC = 1500;
    public static int CHAT_MSG_STATE_REFUSED = 1501;
    public static int CHAT_MSG_STATE_FAIL = 1502;
    public static int CHAT_MSG_STATE_WAIT = 1503;
}
