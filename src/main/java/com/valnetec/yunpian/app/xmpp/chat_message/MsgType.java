/*
 * Content type codes for chat messages, each one above the last from 500, so text is 500, voice
 * 501, picture 502 and transfer 511. Inserting a type mid-chain shifts every later code, and 500
 * and 501 also match the direction codes in MsgAttribute.
 */
package com.valnetec.yunpian.app.xmpp.chat_message;

public class MsgType {
    public static int CHAT_MSG_TYPE_TEXT = 500;
    public static int CHAT_MSG_TYPE_VOICE = CHAT_MSG_TYPE_TEXT + 1;
    public static int CHAT_MSG_TYPE_PICTURE = CHAT_MSG_TYPE_VOICE + 1;
    public static int CHAT_MSG_TYPE_FILE = CHAT_MSG_TYPE_PICTURE + 1;
    public static int CHAT_MSG_TYPE_VIDIO = CHAT_MSG_TYPE_FILE + 1;
    public static int CHAT_MSG_TYPE_INFO = CHAT_MSG_TYPE_VIDIO + 1;
    public static int CHAT_MSG_TYPE_NAME_CARD = CHAT_MSG_TYPE_INFO + 1;
    public static int CHAT_MSG_TYPE_LOCATION = CHAT_MSG_TYPE_NAME_CARD + 1;
    public static int CHAT_MSG_TYPE_PAY = CHAT_MSG_TYPE_LOCATION +1;
    public static int CHAT_MSG_TYPE_MEETING = CHAT_MSG_TYPE_PAY +1;
    public static int CHAT_MSG_TYPE_FACE = CHAT_MSG_TYPE_MEETING +1;
    public static int CHAT_MSG_TYPE_TRANSFER = CHAT_MSG_TYPE_FACE+ 1;
}
