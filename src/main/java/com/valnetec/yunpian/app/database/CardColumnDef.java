/*
 * Lists the card_item columns in a fixed order, each with a data-type code. CardItem builds its
 * query projection from getCardItemColumn, so the order of this list is the order of the columns
 * it requests.
 */
package com.valnetec.yunpian.app.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardColumnDef {
    private static final String TAG = CardColumnDef.class.getSimpleName();

    /**
     * Non-static inner class, so constructing one needs an enclosing CardColumnDef instance; its
     * DATA_TYPE constants are compile-time values and serve as the type codes in the map below.
     */
    public class ColumnAttr {
        public static final int DATA_TYPE_INT = 1;
        public static final int DATA_TYPE_CHAR = 2;
        public static final int DATA_TYPE_TIME = 3;
        public static final int DATA_TYPE_LONG = 4;

        public int mimeType;
        public int dataType;
        public boolean visibility;

        public ColumnAttr(int m, int d, boolean v) {
            mimeType = m;
            dataType = d;
            visibility = v;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, so the put order below is the projection order. The map
     * is public and modifiable, and any change reaches every caller of both getters.
     */
    public static final Map<String,Integer> mCardItemColumnAttrs = new LinkedHashMap<String,Integer>();

    static {
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_ID, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_HOLDER, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_OWNER, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_CARD_ID, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_MIRROR_CARD_ID, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_FACE, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_ITEM_ID, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_TYPE, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_LABEL, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_DATA0, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_DATA1, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_DATA2, ColumnAttr.DATA_TYPE_CHAR);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_DATA3, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_DATA4, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_FLAG, ColumnAttr.DATA_TYPE_INT);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_SYNC_STATUS, ColumnAttr.DATA_TYPE_INT);
        // Typed as LONG because this column holds the server sync time, which CardItem reads with
        // getLong.
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_SERVER_SYNC_TIME, ColumnAttr.DATA_TYPE_LONG);
        mCardItemColumnAttrs.put(CardItemTable.COLUMN_CREATE_TIME, ColumnAttr.DATA_TYPE_TIME);
    }

    public static String[] getCardItemColumn(){
        // Builds a new array on each call: 18 column names, with _id first and create_time last.
        return mCardItemColumnAttrs.keySet().toArray(new String[0]);
    }

    public static Map<String,Integer> getCardItemColumnAttrs(){
        // Returns the shared map itself, so callers see and make live changes.
        return mCardItemColumnAttrs;
    }
}
