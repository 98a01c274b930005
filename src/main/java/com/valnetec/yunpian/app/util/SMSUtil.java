/*
 * Sends a text through SmsManager, then copies it into the system sent box and counts the action
 * for the current user. It also reads the newest unread inbox message from an address starting
 * with 106 and marks only that message read. findVerifyCode then extracts a verification code from
 * the text as a standalone run of letters or digits. All content provider access goes through the
 * application's or the given context's ContentResolver.
 */
package com.valnetec.yunpian.app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSUtil {
    public static final Uri SMS_URI_INBOX = Uri.parse("content://sms/inbox");

    /**
     * Returns "success" once sendMultipartTextMessage returns without throwing. With null sent and
     * delivery intents, the actual outcome is never reported. An exception from sending leaves "failed".
     */
    public static String sendSMSDirectly(String phone, String body) {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> list = sms.divideMessage(body); //因为一条短信有字数限制，因此要将长短信拆分
        String result = "failed";

        if (list != null && sms != null && phone != null) {
            try {
                sms.sendMultipartTextMessage(phone, null, list, null, null);
                result = "success";
                //入库
                writeMsg2DB(phone, body);

                //统计发送短信次数
                int userid = YunPianApplication.getApplication()
                        .getAccount().getUserId();
                // Any exception from the sent-box copy or the count report also lands in the empty
                // catch below. In that case result has already been set to "success", so the
                // caller still sees "success".
                new UserBehaviorCountManager().reportOperEvent(userid, 8);
            } catch (Exception e)
            {
                //sending failed
            }
        }

        return result;
    }

    /**
     * Any failure to insert the row, such as lacking permission to write SMS, is only printed.
     * sendSMSDirectly never learns of it.
     */
    private static void writeMsg2DB(String phone, String content)
    {
        try {
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("read", 1);//1-已读，0-未读
            values.put("type", 2);//type/1:收;2:发
            values.put("address", phone);//收发方号码
            values.put("body", content);//消息内容
            ContentResolver cr = YunPianApplication.getApplication().getContentResolver();
            cr.insert(Uri.parse("content://sms/sent"), values);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static String getVerifyCode(Context context)
    {
        ContentResolver cr = context.getContentResolver();

        String[] projection = { "_id", "address", "read", "body" };
        // Only unread messages whose address begins with 106 are considered, and the sort order
        // "_id desc" puts the newest first.
        String where = "address  LIKE ? AND read = 0";
        String[] selectionArgs = { "106%" };
        Cursor c = cr.query(SMS_URI_INBOX, projection, where, selectionArgs, "_id desc");
        String smsBody = null;
        if (c != null && c.getCount()>0) {
            ContentValues values = new ContentValues();
            values.put("read", "1");

            // moveToNext steps from before the first row onto the newest match. Only that one row
            // is updated to read; older matches stay unread.
            c.moveToNext();
            int index = c.getColumnIndex("body");
            smsBody = c.getString(index);
            cr.update(SMS_URI_INBOX, values, "_id = ?", new String[] { c.getString(c.getColumnIndex("_id")) });

            closeCursor(c);

            return findVerifyCode(smsBody, 6);
        }
        else
        {
            closeCursor(c);
            return null;
        }
    }

    /**
     * Returns the first run of exactly codeLength letters or digits that has no letter or digit
     * directly on either side, or null. With codeLength 6, "您的验证码是123456，" gives "123456" because
     * Chinese characters and punctuation fall outside the class. "code 1234567" gives null because
     * a seven-digit run cannot match.
     */
    public static String findVerifyCode(String text, int codeLength)
    {
        Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{" + codeLength + "})(?![a-zA-Z0-9])");
        Matcher m = p.matcher(text);
        if (m.find())
        {
            return m.group(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Closes the cursor if it is not null.
     */
    private static void closeCursor(Cursor cursor)
    {
        if (cursor != null)
        {
            cursor.close();
        }
    }
}
