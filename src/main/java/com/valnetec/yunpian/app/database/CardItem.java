/*
 * Represents one row of the card_item table, either a card row or one of its items, and moves it
 * between a Cursor, a Parcel and the CardProvider content provider. Local edits go through persist
 * and delete, which mark the row SYNC_STATUS_STAND_BY. Rows from the server go through localize,
 * which inserts or updates by holder, card_id and item_id. clearSyncStatus then stores the server
 * time and sets the status back to normal. New items get their item_id from generate_card_item_id,
 * and assemble_card_item decides which data fields each mime type keeps.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class CardItem implements Serializable,Parcelable{
    /**
     * Provider row id. It is set only when the row is read from a cursor or after a successful
     * insert in persist.
     */
    public int _id;

    public int holder;
    public int owner;
    public String card_id;
    public String mirror_card_id;
    public int face;
    public String item_id;
    public int type;
    public String label = "";
    public String data0 = "";
    public String data1 = "";
    public String data2 = "";
    public int data3 = 0;
    public int data4 = 0;
    /**
     * A row with FLAG_DELETED stays in the table; delete sets this flag instead of removing the
     * row.
     */
    public int flag = FLAG_DEFAULT;
    public int syncStatus;
    /**
     * Holds the server sync time column, not a local edit time.
     */
    public long last_modified = 0;

    private static final String TAG = CardItem.class.getSimpleName();

    /**
     * Return codes of localize.
     */
    public static final int LOCALIZE_TYPE_NONE = 0;
    public static final int LOCALIZE_TYPE_INSERT = 1;
    public static final int LOCALIZE_TYPE_UPDATE = 2;

    /**
     * STAND_BY marks a row with local changes; clearSyncStatus sets it back to NORMAL.
     */
    public static final int SYNC_STATUS_NORMAL = 0;
    public static final int SYNC_STATUS_STAND_BY = 1;

    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_DELETED = 1;
    public static final int FLAG_NEW_RCV = 2;
    public static final int FLAG_SCANNING = 3;
    public static final int FLAG_QR_SCAN = 4;
    public static final int FLAG_ONLINE_EXCHANGE = 5;

    // 标识是否为新创建的卡片
    public boolean mIsNew;

    /**
     * Taken from CardColumnDef, so a query made with it returns every column that the Cursor
     * constructor reads.
     */
    public static String[] PROJECTION = CardColumnDef.getCardItemColumn();

    public CardItem(){}

    /**
     * The cursor must already be on a row and must contain every column read here, because
     * getColumnIndex gives -1 for an absent column. mIsNew is false, so persist updates this row
     * instead of inserting it.
     */
    public CardItem(Cursor c){
        mIsNew = false;
        _id = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_ID));
        holder = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_HOLDER));
        owner = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_OWNER));
        card_id = c.getString(c.getColumnIndex(CardItemTable.COLUMN_CARD_ID));
        mirror_card_id = c.getString(c.getColumnIndex(CardItemTable.COLUMN_MIRROR_CARD_ID));
        face = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_FACE));
        item_id = c.getString(c.getColumnIndex(CardItemTable.COLUMN_ITEM_ID));
        type = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_TYPE));
        label = c.getString(c.getColumnIndex(CardItemTable.COLUMN_LABEL));
        data0 = c.getString(c.getColumnIndex(CardItemTable.COLUMN_DATA0));
        data1 = c.getString(c.getColumnIndex(CardItemTable.COLUMN_DATA1));
        data2 = c.getString(c.getColumnIndex(CardItemTable.COLUMN_DATA2));
        data3 = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_DATA3));
        data4 = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_DATA4));
        flag = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_FLAG));
        syncStatus = c.getInt(c.getColumnIndex(CardItemTable.COLUMN_SYNC_STATUS));
        last_modified = c.getLong(c.getColumnIndex(CardItemTable.COLUMN_SERVER_SYNC_TIME));
    }

    /**
     *
     * @param cardhead
     * @param itemtype
     * @param _label user defined label info which are not empty
     * @param _data0
     * @param _data1
     * @param _data2
     * @param _data3
     * @param _data4
     * @param seed
     */
    public CardItem(CardHead cardhead,int itemtype,String _label,String _data0,String _data1,String _data2,int _data3,int _data4,int seed){
        // Marks the item unsaved so that persist inserts it; the head fields are copied so the
        // item belongs to the same card.
        mIsNew = true;
        holder = cardhead.mHolder;
        owner = cardhead.mOwner;
        card_id = cardhead.mCardId;
        mirror_card_id = cardhead.mMirrorCardId;
        face = cardhead.mFace;
        item_id = generate_card_item_id(itemtype,seed);
        type = itemtype;
        label = _label;
        data0 = _data0;
        data1 = _data1;
        data2 = _data2;
        data3 = _data3;
        data4 = _data4;
    }

    /**
     * Same as the longer constructor, but data3 and data4 keep their default of 0.
     */
    public CardItem(CardHead cardhead,int itemtype,String _label,String _data0,String _data1,String _data2,int seed){
        mIsNew = true;
        holder = cardhead.mHolder;
        owner = cardhead.mOwner;
        card_id = cardhead.mCardId;
        mirror_card_id = cardhead.mMirrorCardId;
        face = cardhead.mFace;
        item_id = generate_card_item_id(itemtype,seed);
        type = itemtype;
        label = _label;
        data0 = _data0;
        data1 = _data1;
        data2 = _data2;
    }

    /**
     * Changes only the fields in memory; nothing is written until persist is called.
     */
    public void updateData(String _data0,String _data1,String _data2){
        data0 = _data0;
        data1 = _data1;
        data2 = _data2;
    }

    public boolean isNew() {
        return mIsNew;
    }

    /**
     * Writes every field except _id, flag and last_modified, and always sets SYNC_STATUS_STAND_BY
     * so the change waits for upload. Because flag is never written, an inserted row takes the
     * column default of 0.
     */
    public void persist(){
        ContentValues values = new ContentValues();
        values.put(CardItemTable.COLUMN_HOLDER,holder);
        values.put(CardItemTable.COLUMN_OWNER,owner);
        values.put(CardItemTable.COLUMN_CARD_ID,card_id);
        values.put(CardItemTable.COLUMN_MIRROR_CARD_ID,mirror_card_id);
        values.put(CardItemTable.COLUMN_FACE,face);
        values.put(CardItemTable.COLUMN_ITEM_ID,item_id);
        values.put(CardItemTable.COLUMN_TYPE,type);
        values.put(CardItemTable.COLUMN_LABEL,label);
        values.put(CardItemTable.COLUMN_DATA0,data0);
        values.put(CardItemTable.COLUMN_DATA1,data1);
        values.put(CardItemTable.COLUMN_DATA2,data2);
        values.put(CardItemTable.COLUMN_DATA3,data3);
        values.put(CardItemTable.COLUMN_DATA4,data4);
        values.put(CardItemTable.COLUMN_SYNC_STATUS,SYNC_STATUS_STAND_BY);

        // A new item is inserted with a creation time. If the provider returns null, mIsNew stays
        // true and the next call tries the insert again.
        if(mIsNew) {
            String currentTimeStamp = CommonUtil.getCurrentTimeStamp();
            values.put(CardItemTable.COLUMN_CREATE_TIME,currentTimeStamp);
            Uri newUri = YunPianApplication.getApplication().getContentResolver().insert(CardProvider.CONTENT_URI,values);
            if(newUri != null) {
                // parseId reads the last path segment as the row id; for example, a uri ending in
                // /42 gives _id 42.
                _id = (int) ContentUris.parseId(newUri);
                mIsNew = false;
            }
        }
        else{
            // An existing row is addressed by appending _id to the provider uri.
            Uri todoUri = Uri.parse(CardProvider.CONTENT_URI + "/" + _id);
            YunPianApplication.getApplication().getContentResolver().update(todoUri, values,null, null);
        }
    }

    public void delete(){
        // Acts only on a row that is already stored and only when owner equals holder or owner is
        // 0; in every other case it returns without doing anything. The row is flagged deleted and
        // marked for sync, not removed.
        if((owner == holder || owner == 0) && !mIsNew){
            Uri todoUri = Uri.parse(CardProvider.CONTENT_URI + "/" + _id);
            ContentValues values = new ContentValues();
            values.put(CardItemTable.COLUMN_SYNC_STATUS,SYNC_STATUS_STAND_BY);
            values.put(CardItemTable.COLUMN_FLAG,FLAG_DELETED);
            YunPianApplication.getApplication().getContentResolver().update(todoUri,values,null, null);
        }
    }

    /**
     * itemtype(2) + mMillSecLastFiveNumber(5,by_mill_sec) + mRandomNumber(6,by_random) + seed(3)
     */
    private static String generate_card_item_id(int type,int seed){
        // Example: type 15, milliseconds ending in 12345, random 7 and seed 3 give "15" + "12345"
        // + "000007" + "003" = "1512345000007003", which is 16 characters. A type above 99 or a
        // seed above 999 makes the string longer.
        String mTypeString = String.format("%02d",type);

        String mMillSecondString = Long.toString(System.currentTimeMillis());
        // Keeps the last five digits of the epoch milliseconds.
        String mMillSecLastFiveNumber = mMillSecondString.substring(mMillSecondString.length() - 5, mMillSecondString.length());

        Random mRandom = new Random();
        String mRandomNumber = String.format("%06d",mRandom.nextInt(1000000));

        String mSeedString = String.format("%03d",seed);

        return mTypeString+mMillSecLastFiveNumber+mRandomNumber+mSeedString;
    }

    /**
     * Runs after the server has accepted a row. It stores the server time and sets the status to
     * normal, matching on holder, card_id and item_id; when nothing matches, no row changes.
     */
    public static void clearSyncStatus(int holder, String card_id, String item_id,long server_sync_time){
        String where = CardItemTable.COLUMN_HOLDER + " = ?" + " AND " +
                CardItemTable.COLUMN_CARD_ID + " = ?"+ " AND " +
                CardItemTable.COLUMN_ITEM_ID + " = ?";

        String[] mSelectionArgs = new String[]{""+holder, card_id, item_id};

        ContentValues values = new ContentValues();
        values.put(CardItemTable.COLUMN_SERVER_SYNC_TIME,server_sync_time);
        values.put(CardItemTable.COLUMN_SYNC_STATUS,SYNC_STATUS_NORMAL);
        YunPianApplication.getApplication().getContentResolver().update(CardProvider.CONTENT_URI,values,where, mSelectionArgs);
    }

    /**
     * Merges one server row into the local table. The query looks for an existing row, an insert
     * follows when none is found, and an update follows when one is. The result is NONE, INSERT or
     * UPDATE.
     */
    public static int localize(int holder, String card_id, String item_id, ContentValues values){
        int result = LOCALIZE_TYPE_NONE;

        String where = CardItemTable.COLUMN_HOLDER + " = ?" + " AND " +
                CardItemTable.COLUMN_CARD_ID + " = ?"+ " AND " +
                CardItemTable.COLUMN_ITEM_ID + " = ?";

        String[] mSelectionArgs = new String[]{""+holder, card_id, item_id};

        Cursor cursor = YunPianApplication.getApplication().getContentResolver().query(CardProvider.CONTENT_URI,PROJECTION,where,mSelectionArgs,null);

        // values must contain type and flag. getAsInteger returns null for a missing key, and
        // intValue then throws NullPointerException.
        int type = values.getAsInteger(CardItemTable.COLUMN_TYPE).intValue();
        // For type 15, data1 is replaced by the pinyin of data0, computed on the device.
        if(15 == type){
            values.put(CardItemTable.COLUMN_DATA1, ChineseToPinyinHelper.getPinyin(values.getAsString(CardItemTable.COLUMN_DATA0)));
        }
        // Server data is already in sync, so it is stored with status normal.
        values.put(CardItemTable.COLUMN_SYNC_STATUS, SYNC_STATUS_NORMAL);

        // A null cursor means nothing is written and the result is LOCALIZE_TYPE_NONE.
        if(cursor == null){
            Log.d(TAG,"localize cursor is null card_id="+card_id+" item_id="+item_id);
        }
        else {
            if (cursor.getCount() == 0) {
                // 本地无本卡片项，但该卡片项被标记为被删除，因此无任何操作
                if(FLAG_DELETED == values.getAsInteger(CardItemTable.COLUMN_FLAG).intValue()){
                    Log.d(TAG,"localize deleted card item not insert card_id="+card_id+" item_id="+item_id);
                }
                // 本地无该张卡片，数据库中插入一张新卡片
                else {
                    Log.d(TAG,"localize insert new card item card_id="+card_id+" item_id="+item_id);
                    YunPianApplication.getApplication().getContentResolver().insert(CardProvider.CONTENT_URI,values);
                    result = LOCALIZE_TYPE_INSERT;
                }
            }
            // 标记为正常卡片时，不覆盖本地的标记与同步状态
            else {
                Log.d(TAG,"localize update card item card_id="+card_id+" item_id="+item_id);

                // When the server sends FLAG_DEFAULT, the local flag and sync status are kept, so
                // a pending local delete or edit is not overwritten. Any other flag replaces both
                // and sets the status to normal.
                if(values.getAsInteger(CardItemTable.COLUMN_FLAG).intValue() == FLAG_DEFAULT){
                    values.remove(CardItemTable.COLUMN_FLAG);
                    values.remove(CardItemTable.COLUMN_SYNC_STATUS);
                }

                YunPianApplication.getApplication().getContentResolver().update(CardProvider.CONTENT_URI,values,where, mSelectionArgs);
                result = LOCALIZE_TYPE_UPDATE;
            }
            // The cursor is closed only in the non-null branch, after the write.
            cursor.close();
        }

        return result;
    }

    public static void addRemarkInfo(CardHead cardHead, String content){
        // Builds a note item from the head with seed 0 and inserts it at once. Where the content
        // is stored depends on the switch in assemble_card_item for MimeDef.MIME_TYPE_NOTE.
        assemble_card_item(cardHead, MimeDef.MIME_TYPE_NOTE, "", content, "", "", 0).persist();
    }

    /**
     * Matches on card_id and item_id only, not holder, so every row with that pair is flagged
     * deleted.
     */
    public static void deleteRemarkInfo(String card_id, String item_id){
        ContentValues values = new ContentValues();
        values.put(CardItemTable.COLUMN_FLAG, FLAG_DELETED);
        updateRemark(card_id, item_id, values);
    }

    /**
     * Replaces data2 with the new text and leaves the other fields as they are.
     */
    public static void modifyRemarkInfo(String card_id, String item_id, String content){
        ContentValues values = new ContentValues();
        values.put(CardItemTable.COLUMN_DATA2, content);
        updateRemark(card_id, item_id, values);
    }

    private static void updateRemark(String card_id, String item_id, ContentValues values){
        String where = CardItemTable.COLUMN_CARD_ID + " = ? AND " + CardItemTable.COLUMN_ITEM_ID + " = ?";
        // Every remark change is marked STAND_BY so it waits for upload.
        values.put(CardItemTable.COLUMN_SYNC_STATUS, SYNC_STATUS_STAND_BY);
        YunPianApplication.getApplication().getContentResolver().update(CardProvider.CONTENT_URI, values, where, new String[]{card_id, item_id});
    }

    /** The card's remarks not deleted, oldest first. */
    public static Cursor queryRemarkInfo(String card_id){
        String where = CardItemTable.COLUMN_CARD_ID + " = ? AND " + CardItemTable.COLUMN_TYPE + " = ? AND " + CardItemTable.COLUMN_FLAG + " != ?";
        String[] args = new String[]{card_id, "" + MimeDef.MIME_TYPE_NOTE, "" + FLAG_DELETED};
        // Sorted by create_time, which persist sets on insert. The caller owns the returned
        // cursor, which ContentResolver may return as null.
        return YunPianApplication.getApplication().getContentResolver().query(CardProvider.CONTENT_URI, PROJECTION, where, args, CardItemTable.COLUMN_CREATE_TIME);
    }

    @Override
    public String toString(){
        String trueLabel = label;

        // label must not be null here, since equals is called on it. An empty label falls back to
        // the default label of the mime type.
        if(trueLabel.equals("")){
            trueLabel = Entry.MimeTypeToLabel(type);
        }

        return "_id="+_id +
               "holder="+holder+
               " owner="+owner+
               " card_id"+card_id+
               " mirror_card_id"+mirror_card_id+
               " face"+face+
               " item_id"+item_id+
               " type"+type+
               " label"+trueLabel+
               " data0"+data0+
               " data1"+data1+
               " data2"+data2+
               " data3 "+data3+
               " data4 "+data4+
               " flag= "+flag+
               " last_modified= "+last_modified;
    }

    /**
     * 此处的card_item既包含名片，也包含名片项
     */
    public static HashMap<String,ArrayList<CardItem>> extract_card(Cursor cursor){
        HashMap<String,ArrayList<CardItem>> cardItemSet = new HashMap<String,ArrayList<CardItem>>();

        // Rewinds to before the first row so that every row is read, wherever the caller left the
        // cursor. The cursor is not closed here.
        cursor.moveToPosition(-1);
        // Groups rows by card_id and keeps cursor order within each group; for example, rows A, B,
        // A give A with the 1st and 3rd rows and B with the 2nd.
        while(cursor.moveToNext()){
            CardItem cardItem = new CardItem(cursor);

            if(cardItemSet.containsKey(cardItem.card_id)){
                cardItemSet.get(cardItem.card_id).add(cardItem);
            }
            else{
                ArrayList<CardItem> cardItems = new ArrayList<CardItem>();
                cardItems.add(cardItem);
                cardItemSet.put(cardItem.card_id,cardItems);
            }
        }

        return cardItemSet;
    }

    /**
     * Keeps only the data fields that each mime type uses and leaves the rest empty. For
     * invisible, unsupported or unknown types it logs and still returns a new item, with all three
     * data fields empty.
     */
    public static CardItem assemble_card_item(CardHead cardhead,int mimetype,String label,String data0,String data1,String data2,int seed){
        String __data0 = "";
        String __data1 = "";
        String __data2 = "";
        switch(mimetype){
            case 1:
            case 2:
            case 18:
            case 19:
            case 20:
            case 21:
                Log.e(TAG, "invisible mType" + mimetype);
                break;

            case 10:
                __data0 = data0;
                __data1 = data1;
                __data2 = data2;
                break;

            case 15:
            case 40:
                __data0 = data0;
                __data1 = data1;
                break;

            case 16:
            case 17:
            case 42:
                Log.e(TAG, "unspportted mType" + mimetype);
                break;

            case 30:
            case 32:
            case 33:
            case 34:
            case 36:
            case 41:
            case 43:
            case 44:
            case 46:
                __data0 = data0;
                break;

            // 该类型的值存放在 data2
            case 45:
                __data2 = data0;
                break;

            case 63:
                __data0 = data0;
                __data1 = data1;
                __data2 = data2;
                break;

            default:
                Log.e(TAG, "Unkown mType" + mimetype);
                break;
        }

        return new CardItem(cardhead,mimetype,label,__data0,__data1,__data2,seed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. syncStatus is not written, so the copy on
        // the other side reads it as 0.
        dest.writeInt(this._id);
        dest.writeInt(this.holder);
        dest.writeInt(this.owner);
        dest.writeString(this.card_id);
        dest.writeString(this.mirror_card_id);
        dest.writeInt(this.face);
        dest.writeString(this.item_id);
        dest.writeInt(this.type);
        dest.writeString(this.label);
        dest.writeString(this.data0);
        dest.writeString(this.data1);
        dest.writeString(this.data2);
        dest.writeInt(this.data3);
        dest.writeInt(this.data4);
        dest.writeInt(this.flag);
        dest.writeLong(this.last_modified);
        // mIsNew travels as one byte, so an unsaved item that is parceled is still inserted by
        // persist on the receiving side.
        dest.writeByte(mIsNew ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<CardItem> CREATOR = new Parcelable.Creator<CardItem>() {
        @Override
        public CardItem createFromParcel(Parcel source) {
            return new CardItem(source);
        }

        @Override
        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel wrote.
     */
    protected CardItem(Parcel in) {
        this._id = in.readInt();
        this.holder = in.readInt();
        this.owner = in.readInt();
        this.card_id = in.readString();
        this.mirror_card_id = in.readString();
        this.face = in.readInt();
        this.item_id = in.readString();
        this.type = in.readInt();
        this.label = in.readString();
        this.data0 = in.readString();
        this.data1 = in.readString();
        this.data2 = in.readString();
        this.data3 = in.readInt();
        this.data4 = in.readInt();
        this.flag = in.readInt();
        this.last_modified = in.readLong();
        this.mIsNew = in.readByte() != 0;
    }
}
