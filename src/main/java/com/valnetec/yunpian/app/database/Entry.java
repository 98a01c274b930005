/*
 * Wraps one CardItem as an editable field of a card. The constructor copies the item's data
 * columns into up to three values chosen by the item's type; the setters record edits and delete
 * marks the entry for removal. persist writes the values back through the same type-to-column
 * mapping, then saves or deletes the item. Labels come from a string-array resource indexed by
 * type, used both to fill a blank label and to map a label back to a type. Entries sort by type.
 */
package com.valnetec.yunpian.app.database;

import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;

import java.io.Serializable;

public class Entry implements Comparable<Entry>, Serializable {
    private static final String TAG = Entry.class.getSimpleName();
    /**
     * Loaded once, when the class is first used, so the application object must already exist by
     * then.
     */
    private static String[] mMimeLabels = YunPianApplication.getApplication().getResources()
            .getStringArray(R.array.mime_labels);

    private CardItem mCardItem = null;
    private int mEntryId;
    private boolean mIsUpdated;

    public CardItem getCardItem() {
        return mCardItem;
    }

    public String mLabel;
    public String mValue;
    public String mSecondValue;
    public String mThirdValue;
    public boolean mIsDeleted;

    public Entry(CardItem cardItem) {
        mCardItem = null;
        mValue = "";
        mSecondValue = "";
        mThirdValue = "";
        mIsDeleted = false;
        mIsUpdated = false;

        mCardItem = cardItem;
        mLabel = cardItem.label;
        if (mLabel.equals("")) {
            mLabel = MimeTypeToLabel(cardItem.type);
        }
        // 根据数据类型，给mValue,mSecondValue,和mThirdValue赋值
        switch (mCardItem.type) {
            // 不可见的数据类型
            case 1:
            case 2:
            case 18:
            case 19:
            case 20:
            case 21:
                Log.e(TAG, "invisible mType" + mCardItem.type);
                break;
            case 10:
                mValue = cardItem.data0;
                mSecondValue = cardItem.data1;
                mThirdValue = cardItem.data2;
                break;
            case 15:
            case 40:
                mValue = cardItem.data0;
                mSecondValue = cardItem.data1;
                break;
            // 不支持的数据类型
            case 16:
            case 17:
            case 42:
                Log.e(TAG, "unspportted mType" + mCardItem.type);
                break;
            case 30:
            case 32:
            case 33:
            case 34:
            case 36:
            case 41:
            case 43:
            case 44:
                mValue = cardItem.data0;
                break;
            // Type 45 shows its third data column as the main value. persist writes mValue back to
            // that same column, so the round trip keeps data2 in place.
            case 45:
                mValue = cardItem.data2;
                break;
            default:
                Log.e(TAG, "Unkown mType" + mCardItem.type);
        }
        // ENTY_NUM counts the Entries built in this process, so ids rise in creation order as long
        // as nothing else writes the counter. create() passes the counter to the card item just
        // before this increment. For example, with ENTY_NUM at 5 the item receives 5, this entry's
        // id is 5 and the counter becomes 6.
        mEntryId = ENTY_NUM++;
    }

    public static int ENTY_NUM = 0;

    /**
     * 根据传入的各个属性值，创建一个新的entry
     */
    public static Entry create(CardHead cardHead, int mimeType, String label, String value, String secondValue, String thirdValue) {
        CardItem cardItem = CardItem.assemble_card_item(cardHead, mimeType, label, value, secondValue, thirdValue, ENTY_NUM);
        return new Entry(cardItem);
    }

    /**
     * 标记该entry已删除
     */
    public void delete() {
        mIsDeleted = true;
    }

    /**
     * 更新该entry的value
     */
    public void updateValue(String value) {
        // Setting the flag makes persist write this entry even when its card item is not new.
        mIsUpdated = true;
        mValue = value;
    }

    /**
     * 更新该entry的secondvalue
     */
    public void updateSecondValue(String value) {
        mIsUpdated = true;
        mSecondValue = value;
    }

    /**
     * 更新该entry的thirdvalue
     */
    public void updateThirdValue(String value) {
        mIsUpdated = true;
        mThirdValue = value;
    }

    /**
     * @Function: 持久化保存entry数据。已标记为删除的，删除数据库记录中对应条目；创建新item的，添加该条目；已修改的，更新相应条目
     */
    public void persist() {
        String value0 = "";
        String value1 = "";
        String value2 = "";

        // A delete mark takes precedence over any edit: the item is deleted and the values are
        // ignored.
        if (mIsDeleted) {
            mCardItem.delete();

        } else if (mIsUpdated || mCardItem.isNew()) {
            Log.d(TAG, mValue + " " + mSecondValue + " " + mThirdValue);

            // Turning nulls into empty strings lets the emptiness test below and the stored
            // columns treat null and empty alike.
            if (mValue == null)
                mValue = "";
            if (mSecondValue == null)
                mSecondValue = "";
            if (mThirdValue == null)
                mThirdValue = "";
            // 如果value0、value1、value2的值都是空的，直接删除该item
            if (mValue.length() == 0 && mSecondValue.length() == 0 && mThirdValue.length() == 0) {
                mCardItem.delete();

            } else {
                // 根据数据类型，将mValue,mSecondValue,和mThirdValue的值分别赋给value0,value1,和value2
                switch (mCardItem.type) {
                    // 不可见的数据类型
                    case 1:
                    case 2:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                        Log.e(TAG, "invisible mType" + mCardItem.type);
                        break;
                    // This reverses the constructor's mapping. For example, type 10 hands its
                    // three values to updateData as value0, value1 and value2, in that order.
                    case 10:
                        value0 = mValue;
                        value1 = mSecondValue;
                        value2 = mThirdValue;
                        break;
                    case 15:
                    case 40:
                        value0 = mValue;
                        value1 = mSecondValue;
                        break;
                    // 不支持的数据类型
                    case 16:
                    case 17:
                    case 42:
                        Log.e(TAG, "unspportted mType" + mCardItem.type);
                        break;
                    case 30:
                    case 32:
                    case 33:
                    case 34:
                    case 36:
                    case 41:
                    case 43:
                    case 44:
                        value0 = mValue;
                        break;
                    case 45:
                        value2 = mValue;
                        break;
                    default:
                        Log.e(TAG, "Unkown mType" + mCardItem.type);
                }

                // 更新数据
                mCardItem.updateData(value0, value1, value2);
                // 持久化保存
                mCardItem.persist();
            }
        }
    }

    /**
     * 获取该条目的id
     */
    public int getId() {
        return mEntryId;
    }

    public int getType() {
        return mCardItem.type;
    }

    public static String MimeTypeToLabel(int type) {
        String label;
        if (mMimeLabels == null) {
            Log.e(TAG, "MimeTypeToLabel: mMimeLabels is null");
            label = "Default";
        } else {
            // A type at or past the end of the array falls back to the label at index 0.
            if (type < mMimeLabels.length)
                label = mMimeLabels[type];
            else
                label = mMimeLabels[0];
        }
        return label;
    }

    public static int LabelToMimeType(String label) {
        if (mMimeLabels != null) {
            // The search starts at 1, so the label at index 0 is never matched, and 0 is also the
            // result for an unknown label. If labels repeat, the lowest matching index wins.
            for (int i = 1; i < mMimeLabels.length; i++) {
                if (label.equals(mMimeLabels[i]))
                    return i;
            }
            Log.e(TAG, "LabelToMimeType: unvalid label");
            return 0;
        } else {
            Log.e(TAG, "LabelToMimeType: mMimeLabels is null");
            return 0;
        }
    }

    /**
     * Compares entries by their data type, to support sorting.
     *
     * @return -1: this < tgt, 0: this = tgt, 1: this > tgt
     */
    @Override
    public int compareTo(Entry tgt) {
        // Only the type is compared, so entries of the same type compare equal. A stable sort such
        // as Collections.sort keeps their existing order.
        if (this.mCardItem.type < tgt.mCardItem.type)
            return -1;
        else if (this.mCardItem.type == tgt.mCardItem.type)
            return 0;
        else
            return 1;
    }
}
