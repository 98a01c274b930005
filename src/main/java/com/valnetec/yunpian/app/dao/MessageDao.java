/*
 * Reads and updates chat message rows through the ChatProvider content URI, always addressing a
 * row by its _id. update writes only the fields that are set, then reads the row back for a log
 * line.
 */
package com.valnetec.yunpian.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valnetec.yunpian.app.contentprovider.ChatProvider;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.entity.chat.MessageEntity;
import com.valnetec.yunpian.app.util.LogUtil;

public class MessageDao {
    private Context mContext;

    public MessageDao(final Context context) {
        mContext = context;
    }

    /**
     * Returns the first row matching _id, built as a MessageEntity typed by typeClass. It returns
     * null when the cursor is null or has no rows. The cursor is closed on every path.
     */
    public <T> MessageEntity getEntityById(final int _id, final Class<T> typeClass) {
        String[] projection = ChatProvider.ChatConstants.PROJECTION;
        String selection = "_id = ?";
        String [] selectionArgs = {_id+""};

        Cursor cursor = mContext.getContentResolver().query(
                ChatProvider.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null
        );

        if (cursor == null || cursor.getCount() == 0) {
            closeCursor(cursor);
            return null;
        } else {
            // From the initial position before the first row, moveToNext lands on the first row.
            if (cursor.moveToNext()) {
                MessageEntity<T> entity = new MessageEntity<T>(cursor, typeClass);
                closeCursor(cursor);
                return entity;
            }
        }
        closeCursor(cursor);
        return null;
    }

    public <T> void update(MessageEntity<T> messageEntity) {
        // An _id of 0 or below cannot address a stored row, so nothing is written.
        if(messageEntity.get_Id()<=0){
            LogUtil.i("_id 属性不是正整数，不能找到该条记录！");
            return;
        }

        ContentValues cv = new ContentValues();

        // A null date, zero jids, a null message or a null packet id are left out of the update,
        // so those columns keep their stored values. For example, an otherJid of 0 leaves
        // other_jid unchanged.
        if(null!=messageEntity.getDate())
            cv.put("date", messageEntity.getDate().getTime());

        if(0!=messageEntity.getMyselfJid())
            cv.put("myself_jid", messageEntity.getMyselfJid());

        if(0!=messageEntity.getOtherJid())
            cv.put("other_jid", messageEntity.getOtherJid());

        MessageEntity.Message<T> message = messageEntity.getMessage();
        if(null!=message){
            try {
                // If serialization throws, the stack trace is printed and the message column is
                // left out, but the other fields are still written.
                cv.put("message", JsonUtil.toJson(message));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(null!=messageEntity.getPacketId())
            cv.put("pid", messageEntity.getPacketId());

        // Direction, valid and delivery status are always written, even when they are zero.
        cv.put("from_me", messageEntity.getDirection());

        cv.put("valid", messageEntity.getValid());

        cv.put("read", messageEntity.getDeliveryStatus());

        final String where = "_id = ?";
        final String [] whereArgs = {messageEntity.get_Id()+""};

        mContext.getContentResolver().update(ChatProvider.CONTENT_URI, cv, where, whereArgs);

        // The row is read back with HelpIntroEntity as the type argument, only to log the two
        // jids.
        MessageEntity entity = getEntityById(messageEntity.get_Id(), HelpIntroEntity.class);

        if(null!=entity)
            LogUtil.i("userId: "+entity.getMyselfJid()+", "+entity.getOtherJid());
    }

    private void closeCursor(Cursor cursor) {
        if(null!=cursor){
            cursor.close();
        }
    }
}
