/*
 * Keeps card exchanges for the signed-in user in the exchange-card content provider and exposes a
 * stored row as an ExchangeCard. Rows are never removed. addExchangeCardInfo inserts a row marked
 * valid, delete flips matching valid rows to invalid, and query returns only the newest valid row
 * by _id. The no-argument constructor captures the current user's id, which scopes all three
 * operations; an instance built from a cursor takes that id from the row instead.
 */
package com.valnetec.yunpian.app.database.new_friends;

import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.ExchangeCardProvider;
import com.valnetec.yunpian.app.util.CommonUtil;

public class ExchangeCardDb extends ExchangeCard {
    private int mId;
    /**
     * Columns requested by query; the Cursor constructor looks up each of them by name, so the two
     * lists must stay in step.
     */
    public String[] mProjection = { ExchangeCardTable.COLUMN_FROM_USER_ID,
            ExchangeCardTable.COLUMN_FROM_CARD_ID,
            ExchangeCardTable.COLUMN_MYSELF_USER_ID,
            ExchangeCardTable.COLUMN_AVATAR, ExchangeCardTable.COLUMN_ID,
            ExchangeCardTable.COLUMN_EXCHANGE_ID,
            ExchangeCardTable.COLUMN_CREATE_TIME, ExchangeCardTable.COLUMN_NAME,
            ExchangeCardTable.COLUMN_FLAG, ExchangeCardTable.COLUMN_COMPANY,
            ExchangeCardTable.COLUMN_UPDATE_TIME,
            ExchangeCardTable.COLUMN_MOBILE
            };

    private int mFromUserId;

    private String mFromCardId;
    private String mName;
    private String mAvatar;
    private String mMobile;
    private String mCompany;
    private int mExchangeId;

    private int mMyselfUserId;

    private String mCreateTime;
    private String mUpdateTime;
    private int mValidFlag;

    /**
     * Values stored in valid_flag; INVALID rows stay in the table but no longer match delete or
     * query.
     */
    private static int VALID = 0;
    private static int INVALID = 1;

    /**
     * Reads the user id once, at construction, and every later operation on this instance uses
     * that value.
     */
    public ExchangeCardDb() {
        mMyselfUserId = YunPianApplication.getApplication().getUser_2()
                .getUserId();
    }

    /**
     * Reads the cursor's current row; the caller must position the cursor first.
     */
    public ExchangeCardDb(Cursor cursor) {
        mId = cursor.getInt(cursor.getColumnIndex(ExchangeCardTable.COLUMN_ID));
        mFromUserId = cursor.getInt(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_FROM_USER_ID));
        mMyselfUserId = cursor.getInt(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_MYSELF_USER_ID));
        mValidFlag = cursor.getInt(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_FLAG));

        mFromCardId = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_FROM_CARD_ID));

        mAvatar = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_AVATAR));

        mName = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_NAME));

        mCompany = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_COMPANY));

        mMobile = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_MOBILE));
        mExchangeId = cursor.getInt(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_EXCHANGE_ID));

        mUpdateTime = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_UPDATE_TIME));
        mCreateTime = cursor.getString(cursor
                .getColumnIndex(ExchangeCardTable.COLUMN_CREATE_TIME));

    }

    /**
     * Both timestamps get the current value from CommonUtil, and nothing checks for duplicates.
     * Calling twice for one card adds two valid rows, and query then returns the later one.
     */
    public void addExchangeCardInfo(String cardId, int userId, int exchangeId, String name,
            String avatar, String company, String mobile) {
        ContentValues values = new ContentValues();
        values.put(ExchangeCardTable.COLUMN_FROM_USER_ID, userId);
        values.put(ExchangeCardTable.COLUMN_FROM_CARD_ID, cardId);
        values.put(ExchangeCardTable.COLUMN_EXCHANGE_ID, exchangeId);
        values.put(ExchangeCardTable.COLUMN_FLAG, VALID);
        values.put(ExchangeCardTable.COLUMN_MYSELF_USER_ID, mMyselfUserId);
        values.put(ExchangeCardTable.COLUMN_CREATE_TIME,
                CommonUtil.getCurrentTimeStamp());
        values.put(ExchangeCardTable.COLUMN_UPDATE_TIME,
                CommonUtil.getCurrentTimeStamp());
        values.put(ExchangeCardTable.COLUMN_NAME, name);
        values.put(ExchangeCardTable.COLUMN_AVATAR, avatar);
        values.put(ExchangeCardTable.COLUMN_COMPANY, company);
        values.put(ExchangeCardTable.COLUMN_MOBILE, mobile);

        YunPianApplication
                .getApplication()
                .getContentResolver()
                .insert(ExchangeCardProvider.CONTENT_URI, values);
    }

    /**
     * Soft delete: updates every valid row of this user with the given card id and peer user id,
     * setting valid_flag to INVALID and refreshing update_time; with no match nothing changes.
     * Numbers are turned into strings because selection arguments are text.
     */
    public void delete(String cardId, int userId) {
        String mSelection = ExchangeCardTable.COLUMN_FLAG + " = ? AND "
                + ExchangeCardTable.COLUMN_MYSELF_USER_ID + " = ? AND "
                + ExchangeCardTable.COLUMN_FROM_CARD_ID + " = ? AND "
                + ExchangeCardTable.COLUMN_FROM_USER_ID + " = ?";
        String[] mSelectionArgs = { VALID + "", mMyselfUserId + "", cardId,
                userId + "" };

        ContentValues values = new ContentValues();
        values.put(ExchangeCardTable.COLUMN_UPDATE_TIME,
                CommonUtil.getCurrentTimeStamp());
        values.put(ExchangeCardTable.COLUMN_FLAG, INVALID);
        YunPianApplication
                .getApplication()
                .getContentResolver()
                .update(ExchangeCardProvider.CONTENT_URI, values, mSelection,
                        mSelectionArgs);
    }

    /**
     * Returns the matching valid row with the highest _id as an ExchangeCardDb, or null when
     * nothing matches or no cursor comes back. Example: if rows 4 and 9 both match, DESC order
     * puts 9 first and moveToFirst reads it.
     */
    public ExchangeCard query(String cardId, int userId) {
        ExchangeCard card = null;
        String mSelection = ExchangeCardTable.COLUMN_FLAG + " = ? AND "
                + ExchangeCardTable.COLUMN_MYSELF_USER_ID + " = ? AND "
                + ExchangeCardTable.COLUMN_FROM_CARD_ID + " = ? AND "
                + ExchangeCardTable.COLUMN_FROM_USER_ID + " = ?";
        String[] mSelectionArgs = { VALID + "", mMyselfUserId + "", cardId,
                userId + "" };
        String mSortOrder = ExchangeCardTable.COLUMN_ID + " DESC";
        Cursor c = YunPianApplication
                .getApplication()
                .getContentResolver()
                .query(ExchangeCardProvider.CONTENT_URI, mProjection,
                        mSelection, mSelectionArgs, mSortOrder);
        if (null != c) {
            if (0 == c.getCount()) {
                c.close();
                card = null;
            } else {
                c.moveToFirst();
                card = new ExchangeCardDb(c);
                c.close();
            }
        } else {
            card = null;
        }

        return card;
    }

    @Override
    public String peerCardId() {
        return mFromCardId;
    }

    @Override
    public int peerUserId() {
        return mFromUserId;
    }

    @Override
    public String name() {
        return mName;
    }

    @Override
    public String avatar() {
        return mAvatar;
    }

    @Override
    public String mobile() {
        return mMobile;
    }

    @Override
    public String company() {
        return mCompany;
    }

    @Override
    public int exchangeId() {
        return mExchangeId;
    }
}
