/*
 * Models one card as a head item plus typed entries, and wraps the content provider calls that
 * store, mark, copy and look up its rows. Constructors build a card fresh with a new id, from the
 * current OCR result, or from stored rows that extract_card groups and hands to the item
 * constructor. assembleData then sorts entries into per-section lists and can add empty stubs, and
 * persist writes the head, company items and entries before starting a sync. The static methods
 * work on rows by card_id or mirror_card_id, reading the signed-in user's id from the application
 * on each call. Entry.ENTY_NUM is a static counter shared by every card and set by every
 * constructor.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.ocr.OcrManager;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Card {
    private static final String TAG = Card.class.getSimpleName();

    public static final int TYPE_CARD = 0;
    public static final int TYPE_RELATION = 1;

    /**
     * Taken once from the application when the class loads; every provider call and sync start in
     * this class goes through it.
     */
    private static final Context context = YunPianApplication.getApplication();

    private int mId;

    /**
     * Holds holder, owner, card id, mirror id and face; every CardItem and Entry.create call here
     * is given this head, so new rows share these values.
     */
    private CardHead mCardHead;
    private CardItem mHeadCardItem;
    /**
     * Set by setIndustry, setHeadImgUrl and setTemplate; persist writes the head item only when
     * this flag or mIsNew is true.
     */
    private boolean mIsHeadChanged;
    /**
     * True from the three constructors that make a new card, false for a card rebuilt from stored
     * items.
     */
    private boolean mIsNew;

    /**
     * Holds every item of the card except the head and the type 60, 61 and 63 items; after
     * assembleData the section lists below point to these same Entry objects.
     */
    public ArrayList<Entry> mAllEntries = new ArrayList<Entry>();

    public ArrayList<Entry> mCompanyEntries = new ArrayList<Entry>();
    public List<Entry> mCompanyIconEntries = new ArrayList<Entry>();
    public List<Entry> mCompanyBriefEntried = new ArrayList<Entry>();

    public ArrayList<Entry> mContactEntries = new ArrayList<Entry>();
    public ArrayList<Entry> mAddressEntries = new ArrayList<Entry>();
    public ArrayList<Entry> mUrlEntries = new ArrayList<Entry>();
    public ArrayList<Entry> mOtherEntries = new ArrayList<Entry>();

    /**
     * Type 63 items are kept out of mAllEntries, so persist never writes them; persistCardBack
     * writes one at a time.
     */
    private List<CardItem> mCardBackItems = new ArrayList<CardItem>();

    public String mName = "";
    public String mSortKey = "";
    private String mMobile;
    private String mCompany;
    private String mDepartment;
    private String mPosition;
    private String mUrl;

    private int mPrimaryFlag;
    private String mHeadImgUrl = "";
    private String mTemplate = "";

    private int mIndustry;

    public int mCardType;

    private boolean mIsOcrOther = false;

    private boolean mIsBackChanged = false;

    /**
     * Type 60 item, taken from loaded rows or set by the setter; persist writes it whenever it is
     * non-null.
     */
    private CardItem comIconItem;

    /**
     * Type 61 item, handled like comIconItem: persist writes it whenever it is non-null.
     */
    private CardItem comBriefItem;

    public Card(String cardTemplate) {
        this.mCardHead = new CardHead();

        this.mIsNew = true;
        this.mPrimaryFlag = 0;
        this.mHeadImgUrl = "";
        this.mTemplate = cardTemplate;
        this.mName = "";
        this.mSortKey = "";
        this.mCompany = "";
        this.mPosition = "";
        this.mIndustry = 0;

        // Restarts the shared counter, so the head item below takes 1 and the next Entry created
        // gets 2.
        Entry.ENTY_NUM = 1;
        // A card made this way is both held and owned by the signed-in user, with an id from
        // generate_card_id for that user.
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        this.mCardHead.mHolder = userId;
        this.mCardHead.mOwner = this.mCardHead.mHolder;
        this.mCardHead.mCardId = generate_card_id(userId);;
        this.mCardHead.mMirrorCardId = "";
        this.mCardHead.mFace = 0;

        this.mHeadCardItem = new CardItem(this.mCardHead, 1,
                "", this.mHeadImgUrl, this.mTemplate, "", this.mIndustry, 0, Entry.ENTY_NUM++);

        this.mCardType = TYPE_CARD;
    }

    /**
     * Rebuilds a stored card: the type 1 item becomes the head and fills the CardHead, and types
     * 60, 61 and 63 are set aside. Every other item becomes an Entry in mAllEntries. With no type
     * 1 item, mHeadCardItem stays null and the CardHead fields are not set here.
     */
    public Card(ArrayList<CardItem> cardItems) {
        this.mCardHead = new CardHead();
        this.mIsNew = false;
        this.mPrimaryFlag = 0;
        Iterator<CardItem> it = cardItems.iterator();
        while (it.hasNext()) {
            CardItem cardItem = it.next();

            if (1 == cardItem.type) {
                this.mHeadCardItem = cardItem;
                this.mCardHead.mHolder = cardItem.holder;
                this.mCardHead.mOwner = cardItem.owner;
                this.mCardHead.mCardId = cardItem.card_id;
                this.mCardHead.mMirrorCardId = cardItem.mirror_card_id;
                this.mCardHead.mFace = cardItem.face;
                this.mHeadImgUrl = cardItem.data0;
                this.mTemplate = cardItem.data1;
                this.mIndustry = cardItem.data3;
                this.mPrimaryFlag = cardItem.data4;
            } else if (60 == cardItem.type) {
                comIconItem = cardItem;
            } else if (61 == cardItem.type) {
                comBriefItem = cardItem;
            } else if (63 == cardItem.type) {
                mCardBackItems.add(cardItem);
            } else {
                Entry entry = new Entry(cardItem);
                if (10 == cardItem.type) {
                    this.mName = cardItem.data0;
                    this.mSortKey = cardItem.data1;
                } else if (11 == cardItem.type) {
                    // mCompany is not assigned earlier in this constructor, so the first type 11
                    // item with a non-null data0 fixes company, department and position; later
                    // type 11 items only add entries.
                    if (this.mCompany == null) {
                        this.mCompany = cardItem.data0;
                        this.mDepartment = cardItem.data1;
                        this.mPosition = cardItem.data2;
                    }
                } else if (32 == cardItem.type) {
                    this.mUrl = cardItem.data0;
                }
                this.mAllEntries.add(entry);
            }

        }

        // Moves the shared counter past the item count; with 5 loaded items, the next head item or
        // Entry built gets number 15.
        Entry.ENTY_NUM = cardItems.size() + 10;

        // Owner 0 or the current user marks the card as TYPE_CARD; any other owner makes it
        // TYPE_RELATION.
        if (0 == this.mCardHead.mOwner
                || YunPianApplication.getApplication().getUser_2().getUserId() == this.mCardHead.mOwner) {
            this.mCardType = TYPE_CARD;
        } else {
            this.mCardType = TYPE_RELATION;
        }
    }

    /**
     * Changes mName and the first type 10 entry, whose second value becomes the pinyin of the new
     * name. mSortKey is left as it was, and if there is no type 10 entry only mName changes.
     */
    public void setName(String name) {
        this.mName = name;
        Iterator<Entry> it = mAllEntries.iterator();
        while(it.hasNext()) {
            Entry entry = it.next();
            int mimeType = entry.getType();
            if (10 == mimeType) {
                entry.updateValue(name);
                entry.updateSecondValue(ChineseToPinyinHelper.getPinyin(name));
                break;
            }
        }
    }

    /**
     * Builds a card from the current OCR result. The head image and the template both take
     * OcrManager.get_card_img. The owner comes from the caller, while the holder and the new id
     * come from the signed-in user. Unlike the loading constructor, each type 11 item overwrites
     * the company fields, so the last one wins.
     */
    public Card(int owner) {
        this.mCardHead = new CardHead();
        this.mIsNew = true;

        Entry.ENTY_NUM = 1;
        // owner 0: assembleData fills in no stub entries for this card
        if (0 == owner) {
            this.mIsOcrOther = true;
        }
        this.mHeadImgUrl = OcrManager.get_card_img();
        this.mTemplate = this.mHeadImgUrl;
        this.mIndustry = 0;

        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        this.mCardHead.mHolder = userId;
        this.mCardHead.mOwner = owner;
        this.mCardHead.mCardId = generate_card_id(userId);
        this.mCardHead.mMirrorCardId = "";
        this.mCardHead.mFace = 0;

        this.mHeadCardItem = new CardItem(this.mCardHead, 1,
                "", this.mHeadImgUrl, this.mTemplate, "", this.mIndustry, 0, Entry.ENTY_NUM++);

        ArrayList<CardItem> cardItems = OcrManager.get_ocr_result(this.mCardHead);
        Iterator<CardItem> it = cardItems.iterator();
        while (it.hasNext()) {
            CardItem cardItem = it.next();
            Entry entry = new Entry(cardItem);
            if (10 == cardItem.type) {
                this.mName = cardItem.data0;
                this.mSortKey = cardItem.data1;
            } else if (11 == cardItem.type) {
                this.mCompany = cardItem.data0;
                this.mDepartment = cardItem.data1;
                this.mPosition = cardItem.data2;
            } else if (32 == cardItem.type) {
                this.mUrl = cardItem.data0;
            }
            this.mAllEntries.add(entry);
        }

        this.mCardType = TYPE_CARD;
    }

    /**
     * Builds an empty TYPE_RELATION card from ids given by the caller; only the head item exists
     * until entries are added, for example through assembleData(ArrayList).
     */
    public Card(int owner, int holder, String cardTemplate, String cardId, String mirrorCardId) {
        this.mCardHead = new CardHead();
        this.mIsNew = true;
        this.mHeadImgUrl = "";
        this.mTemplate = cardTemplate;
        this.mIndustry = 0;

        Entry.ENTY_NUM = 1;
        this.mCardHead.mHolder = holder;
        this.mCardHead.mOwner = owner;
        this.mCardHead.mCardId = cardId;
        this.mCardHead.mMirrorCardId = mirrorCardId;
        this.mCardHead.mFace = 0;

        this.mHeadCardItem = new CardItem(this.mCardHead, 1,
                "", this.mHeadImgUrl, this.mTemplate, "", this.mIndustry, 0, Entry.ENTY_NUM++);

        this.mName = "";
        this.mSortKey = "";
        this.mCompany = "";
        this.mPosition = "";

        this.mCardType = TYPE_RELATION;
    }

    public boolean ismIsBackChanged() {
        return mIsBackChanged;
    }

    public void setmIsBackChanged(boolean mIsBackChanged) {
        this.mIsBackChanged = mIsBackChanged;
    }

    public String getSortKey() {
        return this.mSortKey;
    }

    public String getName() {
        return this.mName;
    }

    public int getOwner() {
        return this.mCardHead.mOwner;
    }

    public String getMirrorCardId() {
        return this.mCardHead.mMirrorCardId;
    }

    public int getHolder() {
        return this.mCardHead.mHolder;
    }

    public int getIndustry() {
        return mIndustry;
    }

    /**
     * Also writes data3 of the head item and marks the head changed, so the next persist stores
     * it.
     */
    public void setIndustry(int industry) {
        this.mIndustry = industry;
        this.mHeadCardItem.data3 = this.mIndustry;
        this.mIsHeadChanged = true;
    }

    public int getPrimaryFlag() {
        return mPrimaryFlag;
    }

    /**
     * Stores the head item at once; unlike persist, it starts no sync.
     */
    public void setPrimaryFlag(int flag) {
        this.mPrimaryFlag = flag;
        this.mHeadCardItem.data4 = this.mPrimaryFlag;
        this.mHeadCardItem.persist();
    }

    /**
     * Changes memory only and leaves mIsHeadChanged alone, so persist writes this value only for a
     * new card or after another head setter has run.
     */
    public void setTempPrimaryFlag(int flag) {
        this.mPrimaryFlag = flag;
        this.mHeadCardItem.data4 = this.mPrimaryFlag;
    }

    public CardHead getHead() {
        return this.mCardHead;
    }

    public int getHeadItemFlag() {
        return this.mHeadCardItem.flag;
    }

    public CardItem getHeadCardItem() {
        return this.mHeadCardItem;
    }

    public String getHeadImgUrl() {
        return mHeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.mHeadImgUrl = headImgUrl;
        this.mHeadCardItem.data0 = this.mHeadImgUrl;
        this.mIsHeadChanged = true;
    }

    public String getTemplateName() {
        return mTemplate;
    }

    public void setTemplate(String template) {
        this.mTemplate = template;
        this.mHeadCardItem.data1 = this.mTemplate;
        this.mIsHeadChanged = true;
    }

    public int getId() {
        return mId;
    }

    public String getCardId() {
        return this.mCardHead.mCardId;
    }

    /**
     * Null when the card id is null; for id "ABC" the name is "hdImg_ABC.jpg".
     */
    public String getCardHeadImgName() {
        String imgName = null;
        if (null != this.getCardId()) {
            imgName = "hdImg_" + this.getCardId() + ".jpg";
        }
        return imgName;
    }

    public List<CardItem> getCardBackItems() {
        return mCardBackItems;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getDepartment() {
        return mDepartment;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getCardType () {
        return mCardType;
    }

    public CardItem getComIconItem() {
        return comIconItem;
    }

    public void setComIconItem(CardItem comIconItem) {
        this.comIconItem = comIconItem;
    }

    public CardItem getComBriefItem() {
        return comBriefItem;
    }

    public void setComBriefItem(CardItem comBriefItem) {
        this.comBriefItem = comBriefItem;
    }

    /**
     * Replaces the head item with a new one built from the arguments and the next counter number.
     * The mHeadImgUrl, mTemplate and mIndustry fields are not updated, and mIsHeadChanged is not
     * set.
     */
    public void setHeadCardItem(String headImgUrl, String template, int industry) {
        this.mHeadCardItem = new CardItem(this.mCardHead, 1,
                "", headImgUrl, template, "", industry, 0, Entry.ENTY_NUM++);
    }

    /**
     * Sorts mAllEntries into section lists by type: 30, 31, 33, 35 and 36 go to contacts, 34 to
     * addresses, 32 to others and 11 to company. Types 10 and 38 to 40 go to no list, and any
     * other type is only logged. The lists are appended to and never cleared, so a second call
     * adds every entry again. Stubs are added only when isNeedFillStubData is true and the card is
     * not an owner-0 OCR card.
     */
    public void assembleData(boolean isNeedFillStubData) {
        Iterator<Entry> it = mAllEntries.iterator();
        while(it.hasNext()) {
            Entry entry = it.next();

            int mimeType = entry.getType();
            switch (mimeType) {
                case 30:
                case 31:
                case 33:
                case 35:
                case 36:
                    mContactEntries.add(entry);
                    break;
                case 34:
                    mAddressEntries.add(entry);
                    break;
                case 32:
                    mOtherEntries.add(entry);
                    break;
                case 10:
                    break;
                case 11:
                    mCompanyEntries.add(entry);
                    break;
                case 38:
                case 39:
                case 40:
                    break;
                default:
                    Log.i(TAG, "unkown entry" + mimeType + entry.mValue + entry.mSecondValue+ entry.mThirdValue);
            }
        }

        // Orders contacts by Entry's own comparison before any stub is appended.
        Collections.sort(this.mContactEntries);

        if (!this.mIsOcrOther && isNeedFillStubData) {
            // The name stub goes only into mAllEntries, matching the loop above, which leaves type
            // 10 out of every section list; it copies mName and mSortKey.
            if (!isContain(10)) {
                Entry entry = Entry.create(this.mCardHead, 10, "", this.mName, this.mSortKey, "");
                this.mAllEntries.add(entry);
            }

            if (this.mCompanyEntries.isEmpty()) {
                Entry entry = Entry.create(this.mCardHead, 11, "", "", "", "");
                this.mCompanyEntries.add(entry);
                this.mAllEntries.add(entry);
            }

            // The missing-type checks look at mAllEntries, so a type 30 entry anywhere in the card
            // stops this stub from being added.
            if (!isContain(30)) {
                Entry entry = Entry.create(this.mCardHead, 30, "", "", "", "");
                this.mContactEntries.add(entry);
                this.mAllEntries.add(entry);
            }

            if (!isContain(31)) {
                Entry entry = Entry.create(this.mCardHead, 31, "", "", "", "");
                this.mContactEntries.add(entry);
                this.mAllEntries.add(entry);
            }

            if (!isContain(33)) {
                Entry entry = Entry.create(this.mCardHead, 33, "", "", "", "");
                this.mContactEntries.add(entry);
                this.mAllEntries.add(entry);
            }

            // Sorts again because stubs were appended after the first sort.
            Collections.sort(this.mContactEntries);

            if (this.mAddressEntries.isEmpty()) {
                Entry entry = Entry.create(this.mCardHead, 34, "", "", "", "");
                this.mAddressEntries.add(entry);
                this.mAllEntries.add(entry);
            }

            if (this.mOtherEntries.isEmpty()) {
                Entry entry = Entry.create(this.mCardHead, 32, "", "", "", "");
                this.mOtherEntries.add(entry);
                this.mAllEntries.add(entry);
            }
        }
    }

    /**
     * Adds a new Entry for each given one, built against this card's head so each copy takes this
     * card's ids. A null list does nothing, and the section lists stay unchanged until
     * assembleData(boolean) runs.
     */
    public void assembleData(ArrayList<Entry> entries) {
        if (null == entries) {
            return;
        }
        Iterator<Entry> it = entries.iterator();
        while(it.hasNext()) {
            Entry origEntry = it.next();
            Entry entry = Entry.create(this.mCardHead, origEntry.getType(), origEntry.mLabel, origEntry.mValue, origEntry.mSecondValue, origEntry.mThirdValue);
            this.mAllEntries.add(entry);
        }
    }

    /**
     * Finds the first match in mAllEntries; the section lists are not consulted.
     */
    public boolean isContain(int mimeType) {
        boolean isContain = false;
        Iterator<Entry> it = mAllEntries.iterator();
        while(it.hasNext()) {
            Entry entry = it.next();
            if (mimeType == entry.getType()) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Returns the first entry of that type in list order, or null when there is none.
     */
    public Entry getEntry(int mimeType) {
        Entry ret = null;
        Iterator<Entry> it = mAllEntries.iterator();
        while(it.hasNext()) {
            Entry entry = it.next();
            if (mimeType == entry.getType()) {
                ret = entry;
                break;
            }
        }
        return ret;
    }

    /**
     * Writes the head only when the card is new or changed, the company items whenever present,
     * and every entry in mAllEntries each time. Type 63 items are not written. The sync starts
     * after all the writes have been issued.
     */
    public void persist() {
        if (this.mIsNew || this.mIsHeadChanged) {
            this.mHeadCardItem.persist();
        }

        if (this.comIconItem != null) {
            this.comIconItem.persist();
        }

        if (this.comBriefItem != null) {
            this.comBriefItem.persist();
        }

        Iterator<Entry> it = mAllEntries.iterator();
        while(it.hasNext()) {
            Entry entry = it.next();
            entry.persist();
        }

        RemoteSyncService.startActionSync(context);
    }

    /**
     * Writes a single back item and starts a sync without needing a Card instance.
     */
    public static void persistCardBack(CardItem cardItem) {
        cardItem.persist();
        RemoteSyncService.startActionSync(context);
    }

    public void print() {
        Log.i(TAG, this.mHeadCardItem.toString());
        Iterator<Entry> it = mAllEntries.iterator();
        while(it.hasNext()) {
            Entry entry = it.next();
            Log.i(TAG, entry.getCardItem().toString());
        }
    }

    /**
     * Marks every row of the card with flag 1 and sync_status 1, then removes the non-head rows
     * whose owner is neither the current user nor 0, and starts a sync. Head rows and rows owned
     * by the user or by 0 stay in the table with flag 1, which every query in this class skips.
     */
    public static void delete(String cardId) {
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();

        ContentValues cardItemValues = new ContentValues();
        cardItemValues.put("sync_status", 1);
        cardItemValues.put("flag", 1);
        String cardItemSelect = "card_id = ?";
        String[] cardItemSelectArgs = { cardId };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemValues,
                cardItemSelect,
                cardItemSelectArgs);

        cardItemSelect = "card_id = ? AND type != ? AND owner != ? AND owner != 0";
        String[] cardItemSelectArgsEntries = { cardId, "1", String.valueOf(userId) };
        context.getContentResolver().delete(
                CardProvider.CONTENT_URI,
                cardItemSelect,
                cardItemSelectArgsEntries);

        RemoteSyncService.startActionSync(context);
    }

    /**
     * Same two steps as delete, but it sets sync_status 0 and starts no sync.
     */
    public static void clean(String cardId) {
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();

        ContentValues cardItemValues = new ContentValues();
        cardItemValues.put("sync_status", 0);
        cardItemValues.put("flag", 1);
        String cardItemSelect = "card_id = ?";
        String[] cardItemSelectArgs = { cardId };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemValues,
                cardItemSelect,
                cardItemSelectArgs);

        cardItemSelect = "card_id = ? AND type != ? AND owner != ? AND owner != 0";
        String[] cardItemSelectArgsEntries = { cardId, "1", String.valueOf(userId) };
        context.getContentResolver().delete(
                CardProvider.CONTENT_URI,
                cardItemSelect,
                cardItemSelectArgsEntries);
    }

    /**
     * Clears the flag to 0 on every row of the card, but sets sync_status 1 only on the type 1
     * head row before starting a sync.
     */
    public static void accept(String cardId) {
        ContentValues cardItemValues = new ContentValues();
        cardItemValues.put("flag", 0);
        String cardItemSelect = "card_id = ?";
        String[] cardItemSelectArgs = { cardId };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemValues,
                cardItemSelect,
                cardItemSelectArgs);

        ContentValues cardItemSyncValues = new ContentValues();
        cardItemSyncValues.put("sync_status", 1);
        cardItemSelect = "card_id = ? AND type = ?";
        String[] cardItemSelectArgsEntries = { cardId, "1" };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemSyncValues,
                cardItemSelect,
                cardItemSelectArgsEntries);

        RemoteSyncService.startActionSync(context);
    }

    /**
     * Puts sync_status 1 into the caller's ContentValues, which changes that object, then applies
     * the values to the card's type 1 rows only.
     */
    public static void updateHead(String cardId, ContentValues cardItemValues) {
        cardItemValues.put("sync_status", 1);
        String selection = "card_id = ? AND type = ?";
        String[] selectionArgs = { cardId, "1" };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemValues,
                selection,
                selectionArgs);

        RemoteSyncService.startActionSync(context);
    }

    /**
     * Stores a copy of another card's items as a new card for the current user. Old copies tied to
     * rawCardId are cleared first. Every item is still inserted after a failed one; the new id is
     * returned only if every insert returned a uri, otherwise null. An empty list inserts nothing
     * and still returns the new id.
     */
    public static String receive(String rawCardId, ArrayList<ContentValues> cardItemList) {
        Log.i(TAG, "receive endtered");

        deleteBeforeReceive(rawCardId);

        boolean isSucc = true;
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String newCardId = generate_card_id(userId);
        Uri resultUri = null;
        Iterator<ContentValues> it = cardItemList.iterator();
        while(it.hasNext()) {
            ContentValues cardItemValues = it.next();
            // Changes the caller's ContentValues in place: holder, a fresh card_id, rawCardId as
            // mirror, flag 2, last_modified 0 and the current time.
            cardItemValues.put("holder", userId);
            cardItemValues.put("card_id", newCardId);
            cardItemValues.put("mirror_card_id", rawCardId);
            cardItemValues.put("flag", 2);
            cardItemValues.put("last_modified", 0);    // make sure the initial value for this field

            cardItemValues.put("create_time", getCurrentTimeStamp());

            resultUri = context.getContentResolver().insert(CardProvider.CONTENT_URI, cardItemValues);
            isSucc &= (null != resultUri);

            Log.i(TAG, "insert result=" + (null != resultUri));
            CommonUtil.printCardItem(resultUri);
        }

        return isSucc ? newCardId : null;
    }

    /**
     * First marks this mirror id's head rows that have flag 4 with flag 1 and sync_status 1, then
     * deletes every row for the mirror id whose sync_status is not 1. The order matters: the rows
     * just marked now have sync_status 1 and survive the delete, as do any other rows already at
     * 1.
     */
    public static void deleteBeforeReceive(String rawCardId) {
        ContentValues cardItemValues = new ContentValues();
        cardItemValues.put("sync_status", 1);
        cardItemValues.put("flag", 1);
        String cardItemSelect = "mirror_card_id = ? AND flag = 4 AND type = ?";
        String[] cardItemSelectArgs = { rawCardId, "1" };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemValues,
                cardItemSelect,
                cardItemSelectArgs);

        cardItemSelect = "mirror_card_id = ? AND sync_status != ?";
        String[] cardItemSelectArgsEntries = { rawCardId, "1" };
        context.getContentResolver().delete(
                CardProvider.CONTENT_URI,
                cardItemSelect,
                cardItemSelectArgsEntries);
    }

    /**
     * With a head flag of 4 or 5, the card goes through delete, which marks rows, removes some of
     * them and starts a sync. Any other flag removes every row for the card id outright and starts
     * no sync.
     */
    public static void discard(Card card) {
        String cardId = card.getCardId();
        Log.i(TAG, "card item flag= " + card.getHeadItemFlag());
        if (4 != card.getHeadItemFlag()
                && 5 != card.getHeadItemFlag()) {
            String cardItemSelect = "card_id = ?";
            String[] cardItemSelectArgs = { cardId };
            context.getContentResolver().delete(
                    CardProvider.CONTENT_URI,
                    cardItemSelect,
                    cardItemSelectArgs);
        } else {
            delete(cardId);
        }
    }

    /**
     * Sets data4 to 0 and sync_status 1 on the type 1 rows the user both holds and owns that have
     * flag 0; no sync is started here.
     */
    public static void cleanPrimaryFlag() {
        ContentValues cardItemValues = new ContentValues();
        cardItemValues.put("data4", 0);
        cardItemValues.put("sync_status", 1);
        String cardItemSelect = "holder = ? AND owner = ?"
                + " AND flag = 0" + " AND type = ?";
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] cardItemSelectArgs = { userId + "", userId + "", "1" };
        context.getContentResolver().update(
                CardProvider.CONTENT_URI,
                cardItemValues,
                cardItemSelect,
                cardItemSelectArgs);
    }

    public String getPosition() {
        return mPosition;
    }


    /**
     * Joins the 12-character time, the last 5 digits of the millisecond clock, a 5-digit random
     * number and the user id padded to 10 digits. For example, user 42 and random 7 give an id
     * ending in "000070000000042", 32 characters long while the user id fits in 10 digits.
     */
    public static String generate_card_id (int userId) {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        String time = formatter.format(date);
        String milltime = Long.toString(System.currentTimeMillis());

        Random rand = new Random();
        int rand_range = 100000;
        String  randomNum = String.format("%05d", rand.nextInt(rand_range));

        String user_id = String.format("%010d", userId);

        // timestamp(12 chars) + milltime(5 chars) + randomNum(5 chars) + user_id(10 chars)
        return  time +
                milltime.substring(milltime.length() - 5, milltime.length()) +
                randomNum +
                user_id;
    }

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss", used for create_time in receive.
     */
    private static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String strDate = dateFormat.format(now);
        return strDate;
    }


    /* input card_id */
    /* get header card url, if failed, null is returned */
    public static String get_card_img_url (String card_id) {
        // Returns data0 of the card's head row only when exactly one non-flag-1 head row matches;
        // no match or several matches give null.
        String img_url = null;
        String	sSelect = "card_id = ? AND type = ? AND flag != 1";
        String[] sSelectArgs = { card_id, "1" };
        Cursor cursor = context.getContentResolver().query(
                CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                sSelect,
                sSelectArgs,
                null
                );

        if (cursor == null) {
        } else if (cursor.getCount() != 1) {
            cursor.close();
        } else {
            Log.i(TAG, "get_card_img_url: yes");
            cursor.moveToPosition (-1);
            cursor.moveToNext();
            img_url = cursor.getString(cursor.getColumnIndex("data0"));
            cursor.close();

        }
        return img_url;
    }

    /* input owner id, return all cards of this owner id */
    public static ArrayList<Card> getCardsByOwnerid (String ownerId) {
        // Returns null rather than an empty list when the cursor is null or has no rows. Cards are
        // built from the matching rows only, so items of a card stored under another owner are
        // left out.
        ArrayList<Card> cards = null;
        Log.i(TAG, "getCardsByOwnerid: ownerId " + ownerId);

        String	sSelect = "owner = ? AND flag != 1";

        String[] sSelectArgs = { ownerId };
        Cursor cursor = context.getContentResolver().query(
                CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                sSelect,
                sSelectArgs,
                null
        );

        // The loop body runs once; each break serves as an early exit.
        while (true) {
            if (cursor == null) {
                Log.i(TAG, "getCardsByOwnerid: cursor is null");
                break;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                Log.i(TAG, "getCardsByOwnerid: cursor is 0");
                break;
            }

            cards = extract_card (cursor);
            cursor.close();
            break;
        }

        return cards;
    }


    /* input ownerid , get header img */
    public static String get_card_img_url_by_owner (String ownerId) {
        String imgUrl = null;
        // Uses the first card in the list; that order comes from a HashMap, so with several cards
        // for the owner which one comes first is not fixed.
        ArrayList<Card> cards = getCardsByOwnerid(ownerId);

        if (cards != null && cards.size() != 0) {
            imgUrl = cards.get(0).getHeadImgUrl();
        }
        return imgUrl;
    }


    /* input ownerid, got all card id */
    public static ArrayList<String> getHoldCardIds (String ownerId) {
        // Null, not an empty list, when getCardsByOwnerid finds no cards.
        ArrayList<Card> cardList = getCardsByOwnerid (ownerId);
        ArrayList<String> cardIds = new ArrayList<String>();
        if (cardList == null) {
            Log.d(TAG, "getHoldCardIds: cardlist is null");
            cardIds = null;
        } else {
            Iterator<Card> iterator = cardList.iterator();
            while (iterator.hasNext()) {
                Card card = iterator.next();
                cardIds.add(card.getCardId());
            }
        }

        return cardIds;
    }

    /* input mirrorcardid, get friend cardid, null if not, else */
    public static String is_friend (String mirror_card_id) {
        // Takes card_id from the first row with this mirror id and flag 0. No sort order is
        // passed, so the provider decides which row is first, and an empty card_id gives null.
        String friendCardId = null;

        String	sSelect = "mirror_card_id = ? AND flag = 0";
        String[] sSelectArgs = { mirror_card_id };
        Cursor cursor = context.getContentResolver().query(
                CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                sSelect,
                sSelectArgs,
                null
        );

        while (true) {
            if (cursor == null) {
                break;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                break;
            }

            cursor.moveToPosition(-1);
            cursor.moveToNext();

            String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
            cursor.close();
            if (! cardId.equals("")) {
                friendCardId = cardId;
            }
            break;
        }

        return friendCardId;
    }

    /**
     * Like is_friend, but it matches any flag other than 1.
     */
    public static String is_card_exist (String mirror_card_id) {
        String cardId = null;

        String	sSelect = "mirror_card_id = ? AND flag != 1";
        String[] sSelectArgs = { mirror_card_id };
        Cursor cursor = context.getContentResolver().query(
                CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                sSelect,
                sSelectArgs,
                null
        );

        while (true) {
            if (cursor == null) {
                break;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                break;
            }

            cursor.moveToPosition(-1);
            cursor.moveToNext();

            String cardite = cursor.getString(cursor.getColumnIndex("card_id"));
            cursor.close();
            if (! cardite.equals("")) {
                cardId = cardite;
            }
            break;
        }

        return cardId;
    }


    /* get all entres' OCR value, and transfer to ArrayList */
    public ArrayList<String> getPhoneEntries() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Entry> it = mAllEntries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (30 == entry.getType()
                    || 31 == entry.getType()) {
                list.add(entry.mValue);
            }
        }

        return list;
    }

    /**
     * Type 31 values only, in list order.
     */
    public ArrayList<String> getPurePhoneEntries() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Entry> it = mAllEntries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (31 == entry.getType()) {
                list.add(entry.mValue);
            }
        }

        return list;
    }

    /**
     * Type 30 values only, in list order.
     */
    public ArrayList<String> getPureMobileEntries() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Entry> it = mAllEntries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (30 == entry.getType()) {
                list.add(entry.mValue);
            }
        }

        return list;
    }

    /**
     * Like getPhoneEntries, but keeps only the values that CommonUtil.isMobile accepts.
     */
    public ArrayList<String> getPhones() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Entry> it = mAllEntries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if ((30 == entry.getType() || 31 == entry.getType())
                    && CommonUtil.isMobile(entry.mValue)) {
                list.add(entry.mValue);
            }
        }

        return list;
    }


    /**
     * Type 33 values in list order, stubs included.
     */
    public ArrayList<String> getEmailEntries() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<Entry> it = mAllEntries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (33 == entry.getType()) {
                list.add(entry.mValue);
            }
        }

        return list;
    }

    /**
     * The first entry whose type matches wins. For type 37, a type 34 entry can answer first with
     * its second value: with entries [34 whose second value is "B", 37 whose value is "C"], asking
     * for 37 returns "B". Returns null when nothing matches.
     */
    public String getVisibleValue(int type) {
        Iterator<Entry> it = mAllEntries.iterator();
        String visibleValue = null;
        while(it.hasNext()) {
            Entry entry = it.next();
            if (type == entry.getType()) {
                visibleValue = entry.mValue;
                break;
            }

            // type 37 is served from the second value of an address entry
            if (37 == type) {
                if (34 == entry.getType()) {
                    visibleValue = entry.mSecondValue;
                    break;
                }
            }
        }

        return visibleValue;
    }



    /**
     * Builds an image name from a one-letter year code, a hex month, a day code, HHmmss, the last
     * 5 millisecond digits and an MD5 string. If md5 returns null, the user id padded to 10 digits
     * plus the first 8 characters of the device id is used instead.
     */
    public static String generate_card_img_name() {
        String year_code[] = new String[10];

        year_code[0] ="A";
        year_code[1] ="B";
        year_code[2] ="C";
        year_code[3] ="D";
        year_code[4] ="E";
        year_code[5] ="F";
        year_code[6] ="G";
        year_code[7] ="H";
        year_code[8] ="I";
        year_code[9] ="J";

        String date_code[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "C", "D",
                "E","F", "G","H", "J", "K","L" , "M" , "N", "O", "P" , "Q", "R", "T", "U", "V","W" ,
                "X" ,  "Y" };

        int userId = YunPianApplication.getApplication().getUser_2().getUserId();

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String time = formatter.format(date);
        String milltime = Long.toString(System.currentTimeMillis());
        Random rand = new Random();
        String  randomNum = String.format("%06d", rand.nextInt(1000000));

        Calendar cal = Calendar.getInstance();
        // year, month and day codes
        String year = year_code[0];
        // The day of month, 1 to 31, indexes date_code's 32 entries, so day 11 gives "C". The
        // month is zero-based and written in hex: January gives "0" and December gives "b".
        String day = date_code[cal.get(Calendar.DAY_OF_MONTH)];
        String month = Integer.toHexString(cal.get(Calendar.MONTH));

        String md5hash;

        /* do md5 hash */
        String md5SrcStr = userId + milltime + randomNum + milltime;
        // The hash input is the user id, the millisecond clock, the 6-digit random number and the
        // clock again.
        md5hash = CommonUtil.md5(md5SrcStr);
        if ( null == md5hash ) {
            // user id + device id
            md5hash = String.format("%010d", userId) + DeviceId.id(YunPianApplication.getApplication()).substring(0, 8);
        }

        Log.d(TAG, "year =" + year);
        Log.d(TAG, "month =" + month);
        Log.d(TAG, "day =" + day);
        Log.d(TAG, "milltime =" + milltime.substring(milltime.length() - 5, milltime.length()));
        Log.d(TAG, "md5 =" + md5hash);


        // On 5 March at 14:07:09 the name starts "A25140709", followed by 5 millisecond digits and
        // the hash.
        return year + month + day + time + milltime.substring(milltime.length() - 5, milltime.length())+ md5hash;
    }

    /**
     * CardItem.extract_card groups the rows into a HashMap keyed by string, and each group becomes
     * a Card through the item constructor. The list order follows the HashMap, so it is not
     * stable. Each constructor call resets Entry.ENTY_NUM, leaving it at the last group's size
     * plus 10.
     */
    public static ArrayList<Card> extract_card (Cursor cursor) {
        ArrayList<Card>  cardList= new ArrayList<Card>();

        HashMap<String, ArrayList<CardItem>> cards = CardItem.extract_card(cursor);
        Iterator<Map.Entry<String, ArrayList<CardItem>>> iter = cards.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, ArrayList<CardItem>> entry = iter.next();

            ArrayList<CardItem> cardItems = entry.getValue();
            Card card = new Card(cardItems);
            cardList.add(card);
        }
        return cardList;
    }

    /**
     * Case-sensitive substring match on the value, second value and third value of every entry in
     * mAllEntries; the head and the type 60, 61 and 63 items are not searched. An empty key
     * matches any card with at least one non-null value.
     */
    public boolean search(String key) {
        boolean valid = false;
        for (Entry entry : mAllEntries) {
            if (null != entry.mValue && entry.mValue.contains(key)) {
                valid = true;
                break;
            }

            if (null != entry.mSecondValue && entry.mSecondValue.contains(key)) {
                valid = true;
                break;
            }

            if (null != entry.mThirdValue && entry.mThirdValue.contains(key)) {
                valid = true;
                break;
            }
        }

        return valid;
    }

    /**
     * Cards the current user holds but does not own, skipping flag 1 rows; rows with owner 0 also
     * match. Returns null when there are none.
     */
    public static ArrayList<Card> get_card_box() {
        ArrayList<Card>  cardList= null;
        String	sSelect = "holder = ? AND owner != ? AND flag != 1";
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        String[] sSelectArgs = { userId + "", userId + "" };

        Cursor cursor = context.getContentResolver().query(
                CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                sSelect,
                sSelectArgs,
                null
        );

        while (true) {
            if (cursor == null) {
                break;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                break;
            }

            cardList = extract_card (cursor);
            cursor.close();
            break;
        }

        return cardList;
    }

    /**
     * Returns the live list, so changes to it change this card.
     */
    public ArrayList<Entry> getAllEntries() {
        return mAllEntries;
    }

    /**
     * Builds the card from its non-flag-1 rows and returns it only when those rows form exactly
     * one group; otherwise it returns null.
     */
    public static Card getCardInfo(String cardId) {
        Card card = null;
        String	sSelect = "flag != 1 AND card_id = ? ";
        String[] sSelectArgs = { cardId };
        Cursor cursor = context.getContentResolver().query(
                CardProvider.CONTENT_URI,
                CardItem.PROJECTION,
                sSelect,
                sSelectArgs,
                null
        );

        while (true) {
            if (cursor == null) {
                break;
            }

            if (cursor.getCount() == 0) {
                cursor.close();
                break;
            }
            ArrayList<Card> cards = extract_card (cursor);
            cursor.close();

            if (1 == cards.size()) {
                card = cards.get(0);
            }
            break;
        }

        return card;
    }
}
