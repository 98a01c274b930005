/*
 * Stores and reads chat-show rows for the signed-in user through the chat-show content provider.
 * addChatShow and addCardChatShow first run an existence query. Only when it finds no rows do they
 * stamp the caller's ContentValues with the user id, the current day and a millisecond time, then
 * insert them. getAllChatShow queries by user, type and sub_type in _id order and turns each row
 * into a ChatShow through the Cursor constructor, which reads the PROJECTION columns. Each query
 * goes through the application's ContentResolver, and each non-null cursor is closed before the
 * method returns.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.ChatShowProvider;
import com.valnetec.yunpian.app.util.ConfigUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChatShow {
    private static final String TAG = ChatShow.class.getSimpleName();
    public static String TYPE_SHOW_INFO = "'show_info_type'";
    public static String SUBTYPE_INFO_HOT = "'info_hot_subtype'";
    public static String TYPE_SHOW_NEW_CARD = "'show_new_card_type'";
    /**
     * Columns requested by every query here; the Cursor constructor looks up all of them by name,
     * so dropping one from this list breaks row conversion.
     */
    public static String[] PROJECTION = { "_id",
            "create_time", "user_id",
            "type", "sub_type",
            "content_url", "image_url",
            "title" };
    public static int FLAG_VALID = 0;
    public static int FLAG_INVALID = 1;

    private int m_id;
    private String mUserId = "";
    private String mType = "";
    private String mSubType = "";
    private String mCreateTime = "";
    private String mContentUrl = "";
    private String mImageUrl = "";
    private String mTitle = "";

    public void delete() {
    }

    /**
     * Copies the cursor's current row into the fields; the caller must already have moved the
     * cursor onto a row, and the cursor must carry every PROJECTION column.
     */
    public ChatShow(Cursor cursor) {
        m_id = cursor.getInt(cursor.getColumnIndex("_id"));
        mCreateTime = cursor.getString(cursor
                .getColumnIndex("create_time"));
        mUserId = cursor.getString(cursor
                .getColumnIndex("user_id"));
        mType = cursor.getString(cursor
                .getColumnIndex("type"));
        mSubType = cursor.getString(cursor
                .getColumnIndex("sub_type"));
        mContentUrl = cursor.getString(cursor
                .getColumnIndex("content_url"));
        mImageUrl = cursor.getString(cursor
                .getColumnIndex("image_url"));
        mTitle = cursor.getString(cursor
                .getColumnIndex("title"));

    }

    /**
     * Inserts a card entry once per user and url, regardless of day: the check ignores
     * create_time, so a second call with the same url on a later day still inserts nothing. The
     * caller's values object gains user_id, create_time and microseconds only on the insert path.
     */
    public static void addCardChatShow(String url, ContentValues values) {
        User mySelf = YunPianApplication.getApplication().getUser_2();
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        Log.d(TAG, "addChatShow: date " + date);
        // Concatenating with an empty string gives the text form of the numeric id, used both as
        // the stored value and as a selection argument.
        String myself = "" + mySelf.getUserId();
        if (!isCardChatShowExist(myself, url)) {
            values.put("user_id", myself);
            values.put("create_time", date);
            values.put("microseconds",
                    System.currentTimeMillis());
            YunPianApplication.getApplication().getContentResolver()
                    .insert(ChatShowProvider.CONTENT_URI, values);
        }
    }

    /**
     * Reports whether this user already has a row whose sub_type column equals the given url; a
     * null cursor counts as no row.
     */
    private static boolean isCardChatShowExist(String myself, String url) {
        String mSelection = "user_id = ? AND "
                + "sub_type = ?";
        String[] mSelectionArgs = { myself, url };
        boolean result = false;
        Cursor cursor = YunPianApplication
                .getApplication()
                .getContentResolver()
                .query(ChatShowProvider.CONTENT_URI, PROJECTION, mSelection,
                        mSelectionArgs, null);
        if (null != cursor) {
            if (0 == cursor.getCount()) {
                result = false;
                cursor.close();
            } else {
                result = true;
                cursor.close();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Inserts at most one row per user, url and calendar day, because the check matches
     * create_time, user_id and content_url. Two calls with one url on the same day insert once,
     * and a call on the next day inserts a second row.
     */
    public static void addChatShow(String url, ContentValues values) {
        User mySelf = YunPianApplication.getApplication().getUser_2();
        // The day string uses the default time zone, so the day boundary for the duplicate check
        // follows the device setting.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = sDateFormat.format(new Date());
        Log.d(TAG, "addChatShow: date " + date);
        String myself = "" + mySelf.getUserId();
        if (!isChatShowExist(myself, url, date)) {
            values.put("user_id", myself);
            values.put("create_time", date);
            values.put("microseconds",
                    System.currentTimeMillis());
            YunPianApplication.getApplication().getContentResolver()
                    .insert(ChatShowProvider.CONTENT_URI, values);
        }
    }

    private static boolean isChatShowExist(String myself, String url,
            String date) {
        String mSelection = "create_time = ? AND "
                + "user_id = ? AND "
                + "content_url = ?";
        String[] mSelectionArgs = { date, myself, url };
        boolean result = false;
        Cursor cursor = YunPianApplication
                .getApplication()
                .getContentResolver()
                .query(ChatShowProvider.CONTENT_URI, PROJECTION, mSelection,
                        mSelectionArgs, null);
        if (null != cursor) {
            if (0 == cursor.getCount()) {
                result = false;
                cursor.close();
            } else {
                result = true;
                cursor.close();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the user's rows for one type and sub_type, lowest _id first. It returns null rather
     * than an empty list both when nothing matches and when the provider gives no cursor, so
     * callers must check for null. The user id is passed through ConfigUtil.getXmppUserId before
     * matching.
     */
    public static ArrayList<ChatShow> getAllChatShow(String type, String subType) {
        ArrayList<ChatShow> chatShowList = new ArrayList<ChatShow>();
        String mSelection = "user_id = ? AND "
                + "type = ? AND "
                + "sub_type = ?";
        User mySelf = YunPianApplication.getApplication().getUser_2();
        String userId = ConfigUtil.getXmppUserId("" + mySelf.getUserId());
        String[] mSelectionArgs = { userId, type, subType };
        String sortOrder = "_id ASC";
        Cursor cursor = YunPianApplication
                .getApplication()
                .getContentResolver()
                .query(ChatShowProvider.CONTENT_URI, PROJECTION, mSelection,
                        mSelectionArgs, sortOrder);
        if (null != cursor) {
            if (0 == cursor.getCount()) {
                Log.d(TAG, "getAllChatShow count 0");
                cursor.close();
                chatShowList = null;
            } else {
                Log.d(TAG, "getAllChatShow: num is " + cursor.getCount());
                // Rewinds before the loop so the first moveToNext lands on row zero.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    ChatShow chatShow = new ChatShow(cursor);
                    chatShowList.add(chatShow);
                    Log.d(TAG,
                            "getAllChatShow: create time is "
                                    + chatShow.getCreateTime() + "title is "
                                    + chatShow.getTitle());
                }
                cursor.close();
            }
        } else {
            Log.d(TAG, "getAllChatShow null");
            chatShowList = null;
        }
        return chatShowList;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
