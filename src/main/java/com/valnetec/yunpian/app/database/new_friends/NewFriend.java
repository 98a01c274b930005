/*
 * Models one incoming friend request for the signed-in account and moves it between memory and the
 * new-friends table through NewFriendsProvider's content URI. Every instance takes the account's
 * user id when built; the Cursor constructor fills the remaining fields from a row. persist
 * chooses insert or update by first probing for the row's _id. Static helpers change status or
 * delete rows for the current account by sender id, and store combines delete, persist and a reply
 * call. All provider calls run through the application's ContentResolver on the calling thread.
 */
package com.valnetec.yunpian.app.database.new_friends;

import android.content.ContentValues;
import android.database.Cursor;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.NewFriendsProvider;
import com.valnetec.yunpian.app.network2.NewFriendRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.google.gson.annotations.Expose;

public class NewFriend {
    /**
     * Status values are 0, 1 and 2, meaning new, read and handled; a freshly built object has
     * status 0 and so counts as new.
     */
    public static int STATUS_NEW = 0;
    public static int STATUS_READED = STATUS_NEW + 1;
    public static int STATUS_HANDLED = STATUS_READED + 1;

    @Expose(serialize = false)
    private boolean mIsFromDb = false;
    @Expose(serialize = false)
    private boolean mIsFriend = false;
    private int _id;
    private int uid;
    private int from_uid;
    private String word;
    private String source;
    private String location;
    private String avatar;
    private String name;
    private String sort_key;
    private int sex;
    private String company;
    private String position;
    private int status;
    private String create_time;

    public int get_id() {
        return _id;
    }


    public int getUid() {
        return uid;
    }


    public int getFrom_uid() {
        return from_uid;
    }

    public String getWord() {
        return word;
    }


    public String getSource() {
        return source;
    }


    public String getLocation() {
        return location;
    }


    public String getAvatar() {
        return avatar;
    }


    public String getName() {
        return name;
    }

    public String getSort_key() {
        return sort_key;
    }

    public int getSex() {
        return sex;
    }

    public String getCompany() {
        return company;
    }


    public String getPosition() {
        return position;
    }


    public int getStatus() {
        return status;
    }

    public NewFriend() {
        _init();
    }

    /**
     * Reads the cursor's current row. If the row's uid differs from the signed-in account's id,
     * the error is logged and only _id is set. The other fields then stay at 0 or null, so such an
     * object reports isNew as true.
     */
    public NewFriend(Cursor cursor) {
        _init();
        mIsFromDb = true;
        _id = cursor.getInt(cursor.getColumnIndex(NewFriendsTable.COLUMN_ID));
        int db_uid = cursor.getInt(cursor.getColumnIndex(NewFriendsTable.COLUMN_UID));
        if (db_uid != uid)
            LogUtil.e("new friends not belong to account db_uid=" + db_uid + " uid" + uid);
        else {
            from_uid = cursor.getInt(cursor.getColumnIndex(NewFriendsTable.COLUMN_FROM_UID));
            word = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_WORD));
            source = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_SOURCE));
            location = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_LOCATION));
            avatar = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_AVATAR));
            name = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_NAME));
            sort_key = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_SORT_KEY));
            sex = cursor.getInt(cursor.getColumnIndex(NewFriendsTable.COLUMN_SEX));
            company = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_COMPANY));
            position = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_POSITION));
            status = cursor.getInt(cursor.getColumnIndex(NewFriendsTable.COLUMN_STATUS));
            create_time = cursor.getString(cursor.getColumnIndex(NewFriendsTable.COLUMN_CREATE_TIME));
        }
    }

    public boolean ismIsFriend() {
        return mIsFriend;
    }

    public void setmIsFriend(boolean mIsFriend) {
        this.mIsFriend = mIsFriend;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Ties every instance, whether built empty or from a cursor, to the account signed in at that
     * moment.
     */
    private void _init() {
        uid = YunPianApplication.getApplication().getAccount().getUserId();
    }

    public boolean isNew() {
        return STATUS_NEW == status;
    }

    /**
     * For an existing row, the values leave out _id and create_time, so an update keeps both. For
     * a new row, _id is put as held, and a null or blank create_time is first replaced by
     * CommonUtil's current timestamp. For example, a create_time of "  " becomes the current time,
     * and the field keeps that new value.
     */
    public ContentValues getContentValues(boolean isExist) {
        ContentValues cv = new ContentValues();
        cv.put(NewFriendsTable.COLUMN_UID, uid);
        cv.put(NewFriendsTable.COLUMN_FROM_UID, from_uid);
        cv.put(NewFriendsTable.COLUMN_WORD, word);
        cv.put(NewFriendsTable.COLUMN_SOURCE, source);
        cv.put(NewFriendsTable.COLUMN_LOCATION, location);
        cv.put(NewFriendsTable.COLUMN_AVATAR, avatar);
        cv.put(NewFriendsTable.COLUMN_NAME, name);
        cv.put(NewFriendsTable.COLUMN_SORT_KEY, sort_key);
        cv.put(NewFriendsTable.COLUMN_SEX, sex);
        cv.put(NewFriendsTable.COLUMN_COMPANY, company);
        cv.put(NewFriendsTable.COLUMN_POSITION, position);
        cv.put(NewFriendsTable.COLUMN_STATUS, status);

        if (!isExist) {
            cv.put(NewFriendsTable.COLUMN_ID, _id);
            if (null == create_time || 0 == create_time.trim().length()) {
                create_time = CommonUtil.getCurrentTimeStamp();
            }
            cv.put(NewFriendsTable.COLUMN_CREATE_TIME, create_time);
        }
        return cv;
    }

    /**
     * The existence check runs first because its result decides both which values are built and
     * whether insert or update is used. The update matches on _id alone.
     */
    public void persist() {
        boolean isExist = isExist(_id);
        ContentValues cv = getContentValues(isExist);
        if (!isExist) {
            YunPianApplication.getApplication().getContentResolver()
                    .insert(NewFriendsProvider.CONTENT_URI, cv);
        } else {
            String selection = NewFriendsTable.COLUMN_ID + " = ?";
            String[] selectionArgs = {_id + ""};
            YunPianApplication.getApplication().getContentResolver()
                    .update(NewFriendsProvider.CONTENT_URI, cv, selection, selectionArgs);
        }
        LogUtil.d("persist " + this);
    }

    /**
     * Moves every request of the current account from STATUS_NEW to STATUS_READED in one update;
     * rows already read or handled are untouched.
     */
    public static void setReadFlag() {
        ContentValues cv = new ContentValues();
        cv.put(NewFriendsTable.COLUMN_STATUS, STATUS_READED);
        int uid = YunPianApplication.getApplication().getAccount().getUserId();
        String selection = NewFriendsTable.COLUMN_UID + " = ? AND " + NewFriendsTable.COLUMN_STATUS + " = ?";
        String[] selectionArgs = {uid + "", STATUS_NEW + ""};
        YunPianApplication.getApplication().getContentResolver()
                .update(NewFriendsProvider.CONTENT_URI, cv, selection, selectionArgs);
    }

    /**
     * Removes all rows of the current account sent by from_uid, whatever their _id or status.
     */
    public static void deleteFromDb(int from_uid) {
        int uid = YunPianApplication.getApplication().getAccount().getUserId();
        String selection = NewFriendsTable.COLUMN_UID + " = ? AND " + NewFriendsTable.COLUMN_FROM_UID + " = ?";
        String[] selectionArgs = {uid + "", from_uid + ""};
        YunPianApplication.getApplication().getContentResolver()
                .delete(NewFriendsProvider.CONTENT_URI, selection, selectionArgs);
    }

    /**
     * Sets the status on every row of the current account from that sender, so several requests
     * from one sender all change together.
     */
    public static void updateStatus(int from_uid, int status) {
        ContentValues cv = new ContentValues();
        cv.put(NewFriendsTable.COLUMN_STATUS, status);
        int uid = YunPianApplication.getApplication().getAccount().getUserId();
        String selection = NewFriendsTable.COLUMN_UID + " = ? AND " + NewFriendsTable.COLUMN_FROM_UID + " = ?";
        String[] selectionArgs = {uid + "", from_uid + ""};
        YunPianApplication.getApplication().getContentResolver()
                .update(NewFriendsProvider.CONTENT_URI, cv, selection, selectionArgs);
    }

    /**
     * Counts rows with this _id; a null cursor counts as absent. The cursor is closed before the
     * method returns.
     */
    public static boolean isExist(int id) {
        boolean ret = false;
        String[] projection = {NewFriendsTable.COLUMN_ID};
        String selection = NewFriendsTable.COLUMN_ID + " = ?";
        String[] selectionArgs = {id + ""};

        Cursor cursor = YunPianApplication.getApplication().getContentResolver()
                .query(NewFriendsProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        if (null != cursor) {
            if (0 != cursor.getCount()) {
                ret = true;
            }
            cursor.close();
        }

        return ret;
    }

    /**
     * When the _id is not stored yet, older requests from the same sender are deleted first so
     * that only this one remains for that sender. When it is already stored, nothing is written.
     * The reply call runs in both cases.
     */
    public static void store(NewFriend newFriend) {
        if (!isExist(newFriend.get_id())) {
            NewFriend.deleteFromDb(newFriend.getFrom_uid());
            newFriend.persist();
        }
        NewFriendRequest.replyFriendRequest(newFriend.get_id());
    }

    /**
     * Used by persist's debug log; it includes mIsFromDb but not mIsFriend.
     */
    @Override
    public String toString() {
        return "NewFriend{" +
                "mIsFromDb=" + mIsFromDb +
                ", _id=" + _id +
                ", uid=" + uid +
                ", from_uid=" + from_uid +
                ", word='" + word + '\'' +
                ", source='" + source + '\'' +
                ", location='" + location + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", sort_key='" + sort_key + '\'' +
                ", sex=" + sex +
                ", company='" + company + '\'' +
                ", position='" + position + '\'' +
                ", status=" + status +
                ", create_time='" + create_time + '\'' +
                '}';
    }
}
