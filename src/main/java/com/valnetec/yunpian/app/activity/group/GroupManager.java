/*
 * Keeps group data on the device in two places: whole group-list responses stored as JSON in
 * group_table per user_id through DatabaseHelper, and one row per group member through
 * GroupPersonnelProvider's content URI. getGroupList and saveGroupListJson are the read/write pair
 * behind the cached list a screen shows before its network refresh. The remaining methods insert,
 * delete and update member rows; deleteToDb also restamps update_time on the group's remaining
 * rows.
 */
package com.valnetec.yunpian.app.activity.group;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.GroupPersonnelProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.DatabaseHelper;
import com.valnetec.yunpian.app.entity.GroupUserInfoEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GroupManager {


    /**
     * Each row with non-empty json_data is parsed in turn and overwrites the result, so the last
     * such row decides; if that one fails to parse, null is returned even when an earlier row
     * parsed.
     */
    public static ResponseBean.GroupListResult getGroupList(Context ctx, int queryUserId) {
        SQLiteDatabase database = DatabaseHelper.getInstance(ctx).getReadableDatabase();
        Cursor cursor = database.rawQuery("select * from group_table where user_id = '"+queryUserId+"'", null);
        ResponseBean.GroupListResult groupResult = null;
        if (cursor != null) {
            // Puts the cursor before the first row so the loop's first moveToNext lands on row 0.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex("json_data"));
                if (!TextUtils.isEmpty(data)) {
                    groupResult = getGroupByCache(data);
                }
            }
            cursor.close();
        }
        return groupResult;
    }

    /**
     * Any exception from Gson is printed and turns into a null result.
     */
    private static ResponseBean.GroupListResult getGroupByCache(String data) {
        Gson gson = new Gson();
        Type type = new TypeToken<ResponseBean.GroupListResult>() {
        }.getType();
        ResponseBean.GroupListResult groupResult = null;
        try {
            groupResult = gson.fromJson(data, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupResult;
    }


    public static void saveGroupListJson(ResponseBean.GroupListResult groups, Context ctx, int userId) {
        Gson gson = new Gson();
        String dataJson = gson.toJson(groups);
        SQLiteDatabase database = DatabaseHelper.getInstance(ctx).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("json_data", dataJson);
        values.put("user_id", userId);
        // replace inserts the row, or replaces an existing row that conflicts with it under the
        // table's constraints.
        database.replace("group_table", null, values);
    }

    /**
     * For uids 5 and 9 the clause becomes "uid IN (  ? , ?  ) and group_id = ? " with args
     * {"5","9",groupId}; an empty list skips both the delete and the timestamp update.
     */
    public static void deleteToDb(List<GroupUserInfoEntity> deleteData, String groupId) {
        if (!deleteData.isEmpty()) {
            String timeStamp = "0";
            StringBuffer buffer = new StringBuffer();
            buffer.append("uid IN ( ");
            int length = deleteData.size();
            // one slot per uid plus the group id at the end
            String[] selectionArgs = new String[length + 1];
            for (int i = 0; i < length; i++) {
                // Every placeholder but the last is followed by a comma.
                if (i < length - 1) {
                    buffer.append(" ? ,");
                } else {
                    buffer.append(" ? ");
                }
                selectionArgs[i] = "" + deleteData.get(i).uid;
                // Overwritten each pass, so the last member's update_time is the one kept.
                timeStamp = deleteData.get(i).update_time;
            }
            buffer.append(" ) and group_id = ? ");
            selectionArgs[length] = "" + groupId;
            Log.e("where", "" + buffer.toString());

            YunPianApplication.getApplication().getContentResolver().delete(GroupPersonnelProvider.CONTENT_URI, buffer.toString(), selectionArgs);
            // Stamps the group's remaining member rows with that last update_time.
            updateTimeStampByGroupId(groupId, timeStamp);
        }
    }

    /**
     * One ContentValues per member, inserted in a single bulkInsert; an empty list sends nothing.
     */
    public static void writeToDb(List<GroupUserInfoEntity> changeData) {
        if (!changeData.isEmpty()) {
            int length = changeData.size();
            ContentValues[] valuesArray = new ContentValues[length];
            for (int i = 0; i < length; i++) {
                GroupUserInfoEntity userInfo = changeData.get(i);
                ContentValues values = new ContentValues();
                // _id is put only when non-empty, so the insert goes without it otherwise.
                if (!TextUtils.isEmpty(userInfo._id))
                    values.put("_id", userInfo._id);
                values.put("group_id", userInfo.groupId);
                values.put("valid", userInfo.valid);
                values.put("update_time", userInfo.update_time);
                values.put("avatar", userInfo.avatar);
                values.put("uid", userInfo.uid);
                values.put("name", userInfo.name);
                values.put("sort_key", userInfo.sort_key);
                values.put("company", userInfo.company);
                values.put("position", userInfo.position);
                values.put("supply", userInfo.supply);
                values.put("demand", userInfo.demand);
                values.put("fans", userInfo.fans);
                values.put("group_position", userInfo.groupPosition);
                values.put("level", userInfo.level);
                valuesArray[i] = values;
            }
            YunPianApplication.getApplication().getContentResolver().bulkInsert(GroupPersonnelProvider.CONTENT_URI, valuesArray);
        }
    }

    /**
     * userId is matched against the uid column, so every member row for that person, in any group,
     * receives the card's avatar, name, company and position, with null fields written as "". The
     * query only checks that at least one row exists.
     */
    public static void updateGpByCard(Context ctx, int userId, Card card) {
        String[] selectionArgs = {"" + userId};
        String where = "uid = ? ";
        Cursor cursor = ctx.getContentResolver().query(GroupPersonnelProvider.CONTENT_URI, null, where, selectionArgs, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("avatar", card.getHeadImgUrl() == null ? "" : card.getHeadImgUrl());
                values.put("name", card.getName() == null ? "" : card.getName());
                values.put("company", card.getCompany() == null ? "" : card.getCompany());
                values.put("position", card.getPosition() == null ? "" : card.getPosition());
                ctx.getContentResolver().update(GroupPersonnelProvider.CONTENT_URI, values, where, selectionArgs);
            }
            cursor.close();
        }
    }

    /**
     * Sets the same update_time on every member row of the group.
     */
    public static void updateTimeStampByGroupId(String groupId, String timeStamp) {
        String[] selectionArgs = {"" + groupId};
        String where = "group_id = ? ";
        ContentValues values = new ContentValues();
        values.put("update_time", timeStamp);
        YunPianApplication.getApplication().getContentResolver().update(GroupPersonnelProvider.CONTENT_URI, values, where, selectionArgs);
    }

}
