/*
 * Holds one business card in memory, built from a bundle of CardItem rows that share a card id,
 * and reads, creates, deletes and stores cards through CardProvider. The bundle constructor routes
 * each item by its type into the head item, the statistic item, a few single special items, the
 * back items, or generic Entry objects, and copies name, company and URL fields out of them;
 * extract_card runs it for each group a cursor yields and keeps only cards that had a head item.
 * Callers may then run assembleData to split entries into company, contact and address lists with
 * empty stubs, and persist writes head, statistic, special items and all entries back. The static
 * helpers build card ids and image names, mark cards deleted, and create self or friend cards
 * whose holder is the current account's user id.
 */
package com.valnetec.yunpian.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valnetec.yunpian.app.DeviceId;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.entity.CardBundleObject;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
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

import retrofit.RetrofitError;

public class Card {
    private static final String TAG = Card.class.getSimpleName();
    /**
     * Application context captured when the class is first loaded, so the application must exist
     * by then; every content resolver query, update and delete in this class goes through it.
     */
    private static final Context context = YunPianApplication.getApplication();

    public static final int TYPE_CARD = 0;
    public static final int TYPE_RELATION = 1;

    public static final int CATEGORY_DEFAULT = 0;
    public static final int CATEGORY_FRIEND = 1;
    /**
     * Low four bits of a head item's data3 hold the category; calculateCategory masks with it.
     */
    private static final int CATEGORY_MASK = 0xf;
    public static final int CATEGORY_WAIT_EXCHANGE = 2;
    public static final int CATEGORY_WAIT_INVITE = 3;
    public static final int CATEGORY_WAIT_MAX = 4;
    
    /**
     * Bits 10 to 17 of data3 hold the friend group; calculateGroupId masks and shifts by 10,
     * giving 0 to 255.
     */
    public static final int FRIEND_GROUP_MASK = 0x3FC00;
    /**
     * Bitwise complement of FRIEND_GROUP_MASK, so ANDing data3 with it clears only the group bits
     * and keeps the category bits.
     */
    public static final int FRIEND_GROUP_MASK_INVERSION = 0xFFFC03FF;

    public int mCardType;


    /**
     * Every generic entry of the card, including stubs added by assembleData and setName; the
     * three lists below are views over it that assembleData rebuilds.
     */
    public ArrayList<Entry> mAllEntries = new ArrayList<Entry>();

    public ArrayList<Entry> mCompanyEntries = new ArrayList<Entry>();
    public ArrayList<Entry> mContactEntries = new ArrayList<Entry>();
    public ArrayList<Entry> mAddressEntries = new ArrayList<Entry>();

    /**
     * Collects every type 63 item in bundle order; these are kept apart from mAllEntries and are
     * not written by persistNotSync.
     */
    private List<CardItem> mCardBackItems = new ArrayList<CardItem>();

    private boolean mIsOcrOther = false;

    /**
     * Set to false by the bundle constructor when no type 1 head item was found; extract_card
     * drops such cards.
     */
    private boolean mIsDbCardValid = true;
    /**
     * True for cards made by generateMySelfCard, transferSelfCard and generateNewFriendCard;
     * persistNotSync then also writes the head and, for a self card, the statistic item.
     */
    private boolean mIsNew;

    private CardHead mCardHead = new CardHead();
    public String mName = "";
    public String mSortKey = "";

    /**
     * Derived from the head item's data3 by calculateCategory in the bundle constructor.
     */
    private int mCategory;
    private int mPrimaryFlag = 0;
    private CardItem mHeadCardItem = null;
    /**
     * Set by setHeadImgUrl and setTemplate so that persistNotSync writes the head item even for a
     * card that is not new.
     */
    private boolean mIsHeadChanged;
    private String mHeadImgUrl = "";
    private String mTemplate = "";
    
    private String mCompany = null;
    private String mDepartment = null;
    private String mPosition = null;
    private String mUrl = null;
    
    /**
     * The type 2 item; its data0, data1, data3 and data4 back getConnections, getGloryValue,
     * getFriendNum and getFollowedNum.
     */
    private CardItem mStatisticItem = null;
    
    private int mGroupId;
    
    
    
    /**
     * 网站名片
     */
    private CardItem comIconItem;
    /**
     * Taken from type 61 items, as comIconItem is from type 60; when several are present the last
     * one in the bundle wins, and each is persisted only when non-null.
     */
    private CardItem comBriefItem;
    
    
    /**
     * Taken from the type 47 item and written by persistNotSync when set.
     */
    private CardItem supplyAndDemandItem;


    public boolean isDbCardValid() {
        return mIsDbCardValid;
    }

    /**
     * Updates the first type 15 entry in place or appends a new one, storing the name as value and
     * its pinyin as second value, so mName, mSortKey and the stored entry stay in step.
     */
    public void setName(String name) {
        mName = name;
        mSortKey = ChineseToPinyinHelper.getPinyin(name);

        boolean found = false;
        for (Entry entry : mAllEntries) {
            int type = entry.getType();
            if (15 == type) {
                found = true;
                entry.updateValue(name);
                entry.updateSecondValue(mSortKey);
                break;
            }
        }

        if (!found) {
            Entry entry = Entry.create(mCardHead, 15, "", name, mSortKey, "");
            mAllEntries.add(entry);
        }
    }
    public void setOwner(int onwerId){
        mCardHead.mOwner = onwerId;
    }
    public void setHolder(int holderId){
        mCardHead.mHolder = holderId;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public String getName() {
        return mName;
    }

    public int getOwner(){
        return mCardHead.mOwner;
    }
    public String getMirrorCardId(){
        return mCardHead.mMirrorCardId;
    }

    public int getHolder() {
        return mCardHead.mHolder;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getPrimaryFlag() {
        return mPrimaryFlag;
    }

    public CardHead getHead() {
        return mCardHead;
    }

    public CardItem getHeadCardItem() {
        return mHeadCardItem;
    }

    public boolean isHeadChanged() {
        return mIsHeadChanged;
    }
    
    public String getHeadImgUrl() {
        return mHeadImgUrl;
    }

    /**
     * Mirrors the URL into the head item's data0 and flags the head as changed so the next persist
     * writes it.
     */
    public void setHeadImgUrl(String url) {
        mHeadImgUrl = url;
        if(mHeadCardItem != null) {
            mHeadCardItem.data0 = url;
        }
        mIsHeadChanged = true;
    }

    public String getTemplateName() {
        return mTemplate;
    }

    /**
     * Expects mHeadCardItem to exist, as it does after generateMySelfCard or a bundle with a type
     * 1 item; the template goes to data1 and the head is flagged for persisting.
     */
    public void setTemplate(String templateUrl) {
        mTemplate = templateUrl;
        mHeadCardItem.data1 = templateUrl;
        mIsHeadChanged = true;
    }
    
    public String getCardId() {
        return mCardHead.mCardId;
    }
    
    /**
     * For example a card id "A25c..." yields "hdImg_A25c....jpg"; returns null when the head has
     * no card id yet.
     */
    public String getCardHeadImgName() {
        return getCardId() != null ? "hdImg_" + getCardId() + ".jpg" : null;
    }

    public List<CardItem> getCardBackItems() {
        return mCardBackItems;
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
    
    public CardItem getSupplyAndDemandItem() {
        return supplyAndDemandItem;
    }
    
    public void setSupplyAndDemandItem(CardItem item) {
        supplyAndDemandItem = item;
    }
    
    /**
     * Filled from a type 46 item's data0 in the bundle constructor; persistNotSync does not write
     * it.
     */
    private String mxCoverUrl;
    
    public void setMxCoverUrl(String url) {
        mxCoverUrl = url;
    }
    
    public String getMxCoverUrl() {
        return mxCoverUrl;
    }
    
    /**
     * Builds an empty new self card in memory only; the static entry counter is reset to 1 so the
     * head item takes 1 and the statistic item 2, leaving the counter at 3. Nothing is stored
     * until persist is called.
     */
    public static Card generateMySelfCard() {
        Card card = new Card();
        card.mIsNew = true;

        Entry.ENTY_NUM = 1;
        card.mHeadImgUrl = "";
        
        int account_holder_id = YunPianApplication.getApplication().getAccount().getUserId();
        
        card.mCardHead.mHolder = account_holder_id;
        card.mCardHead.mOwner = card.mCardHead.mHolder;
        card.mCardHead.mCardId = Card.generateCardId(account_holder_id);
        card.mCardHead.mMirrorCardId = "";
        card.mCardHead.mFace = 0;

        card.mHeadCardItem = new CardItem(card.mCardHead, 1, "",
                card.mHeadImgUrl, "", "", 0, 0, Entry.ENTY_NUM++);
        
        card.mStatisticItem = new CardItem(card.mCardHead, 2, "", "", "", "", 0, 0, Entry.ENTY_NUM++);
        
        card.mName = "";
        card.mSortKey = "";
        card.mCompany = "";
        card.mPosition = "";
        card.mCardType = TYPE_CARD;
        
        return card;
    }

    /**
     * Rebuilds the company, address and contact lists from mAllEntries, then with needFill adds
     * empty stubs for a missing name, company, type 30, 32 and 33 contacts and address. Stubs go
     * into mAllEntries as well, so a second call finds them and adds no duplicates, and persist
     * stores them.
     */
    public void assembleData(boolean needFill) {
        try {
            mCompanyEntries.clear();
            mAddressEntries.clear();
            mContactEntries.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Entry entry : mAllEntries) {
            int type = entry.getType();
            switch (type) {
                // Name entry and types 43 to 45 belong to none of the three lists.
                case 15:
                case 43:
                case 44:
                case 45: {
                    break;
                }

                case 10: {
                    mCompanyEntries.add(entry);
                    break;
                }
                case 11:
                case 40: {
                    mAddressEntries.add(entry);
                    break;
                }
                case 30:
                case 32:
                case 33: 
                case 34:
                case 36:
                case 41: {
                    mContactEntries.add(entry);
                    break;
                }

                // Any other type is logged and left only in mAllEntries.
                default: {
                    Log.i(TAG, "unkown entry" + type + entry.mValue + entry.mSecondValue + entry.mThirdValue);
                }
            }
        }

        // Relies on Entry's natural ordering; sorted again after stubs are added so they take
        // their place among existing contacts.
        Collections.sort(mContactEntries);
        
        // mIsOcrOther is never set to true in this class, so only needFill decides whether stubs
        // are added here.
        if (!mIsOcrOther && needFill) {

            //add stub entries ;
            if (!isContain(15)) {
                Entry entry = Entry.create(mCardHead, 15, "", mName, mSortKey, "");
                mAllEntries.add(entry);
            }

            if (mCompanyEntries.isEmpty()) {
                Entry entry = Entry.create(mCardHead, 10, "", "", "", "");
                mCompanyEntries.add(entry);
                mAllEntries.add(entry);
            }

            if (!isContain(30)) {
                Entry entry = Entry.create(mCardHead, 30, "", "", "", "");
                mContactEntries.add(entry);
                mAllEntries.add(entry);
            }

            if (!isContain(32)) {
                Entry entry = Entry.create(mCardHead, 32, "", "", "", "");
                mContactEntries.add(entry);
                mAllEntries.add(entry);
            }

            if (!isContain(33)) {
                Entry entry = Entry.create(mCardHead, 33, "", "", "", "");
                mContactEntries.add(entry);
                mAllEntries.add(entry);
            }

            Collections.sort(mContactEntries);

            if (mAddressEntries.isEmpty()) {
                Entry entry = Entry.create(mCardHead, 40, "", "", "", "");
                mAddressEntries.add(entry);
                mAllEntries.add(entry);
            }
        }
    }

    /**
     * Linear scan of mAllEntries only; the derived lists are not consulted.
     */
    public boolean isContain(int type) {
        boolean contain = false;
        for (Entry entryx : mAllEntries) {
            if (type == entryx.getType()) {
                contain = true;
                break;
            }
        }

        return contain;
    }

    /**
     * The head is written only for new or changed cards, and the statistic item only for a new
     * card whose holder is its owner; every entry in mAllEntries is persisted on every call.
     */
    public void persistNotSync() {
       
        if (mIsNew || mIsHeadChanged) {
            mHeadCardItem.persist();
        }

        //add or update mStatisticItem
        if (mIsNew && mCardHead.mHolder == mCardHead.mOwner) {
            if (mStatisticItem != null) {
                mStatisticItem.persist();
            } else {
                Log.e(TAG, "persistNotSync mStatisticItem should not null");
            }
        }
        
        if(comIconItem != null) {
            comIconItem.persist();
        }
        if(comBriefItem != null) {
            comBriefItem.persist();
        }
        
        if(supplyAndDemandItem != null) {
            supplyAndDemandItem.persist();
        }

        for (Entry entry : mAllEntries) {
            entry.persist();
        }
    }

    public void persist() {
        persistNotSync();
    }

    /**
     * Two steps on all rows with this card id: first every row is flagged with flag 1 and
     * sync_status 1, then rows that are not type 1 and whose owner is neither 0 nor the current
     * user are removed outright. Rows of the user's own card and of ownerless cards therefore
     * remain, only flagged.
     */
    public static void deleteCardById(String cardId) {
        int holder = YunPianApplication.getApplication().getAccount().getUserId();
        {
            // logical delete self
            ContentValues values = new ContentValues();
            values.put("sync_status", 1);
            values.put("flag", 1);
            String selection = "card_id = ?";
            String[] selectionArgs = { cardId };
            context.getContentResolver().update(CardProvider.CONTENT_URI, values, selection, selectionArgs);
        }

        { 
            // physical delete friends
            String selection = "card_id = ? AND type != ? AND owner != ? AND owner != 0";
            
            // The holder id is turned into a string because selection arguments are strings.
            String[] selectionArgs = { cardId, "1", holder + "" };
            context.getContentResolver().delete(CardProvider.CONTENT_URI, selection, selectionArgs);
        }
    }

    /**
     * Stores server bundles through CardItem.localize one by one; a bundle whose holder is not the
     * current user is logged and skipped rather than stopping the loop. The cardId argument is not
     * used; each bundle's own card_id is passed on.
     */
    public static void localize(String cardId, ArrayList<CardBundleObject> bundles) {
        Log.i(TAG, "localize entered");

        int holder = YunPianApplication.getApplication().getAccount().getUserId();

        for (CardBundleObject bundle : bundles) {
            ContentValues values = bundle.getCotentValues();
            int holderx = values.getAsInteger("holder");
            if (holderx != holder) {
                Log.e(TAG, "localize: fatal error userid = " + holder + "and holder = " + holderx);
                continue;
            }

            String cardIdx = values.getAsString("card_id");
            String itemId = values.getAsString("item_id");

            CardItem.localize(holder, cardIdx, itemId, values);
        }
    }
    
    
   
    public String getPosition() {
        return mPosition;
    }
    

    /**
     * Example: user 42 in December gives "A" + two-digit year + "c" (month 11 plus 1 in hex) +
     * ddHHmmss + last five digits of the millisecond clock + five random digits + "0000000042".
     * The month takes two hex characters only if the month value exceeded 15, so ids are 32
     * characters long.
     */
    public static String generateCardId(int userId) {

        // "A" + yy + month (hex) + ddHHmmss + last 5 digits of millis + 5 random digits + 10-digit user id
        String monthy = Integer.toHexString(Calendar.getInstance().get(Calendar.MONTH) + 1);

        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yy");
        String yy = formatter.format(date);

        SimpleDateFormat formatter1 = new SimpleDateFormat("ddHHmmss");
        String rest_date = formatter1.format(date);

        String mill_time = Long.toString(System.currentTimeMillis());

        Random rand = new Random();
        String s_r = String.format("%05d", rand.nextInt(rand_range));

        String s_id = String.format("%010d", userId);

        return "A" + yy + monthy + rest_date +
                mill_time.substring(mill_time.length() - 5, mill_time.length()) + s_r + s_id;
    }

    /**
     * Returns null on no match; with several matches the first card in HashMap iteration order is
     * returned, so which one is not fixed.
     */
    public static Card getOneCardByOwnerId(String ownerId) {
        ArrayList<Card> cards = getCardsByOwnerId(ownerId);

        if ((cards == null || (cards != null && cards.size() == 0)))
            return null;
        else
            return cards.get(0);

    }

    /**
     * Only live rows (flag 0) of the current holder count; returns null rather than an empty list
     * when the query yields no rows.
     */
    private static ArrayList<Card> getCardsByOwnerId(String ownerId) {
        ArrayList<Card> cards = null;

        Log.i(TAG, "getCardsByOwnerId: owner_id " + ownerId);
        String selection = "owner = ? AND flag = 0 AND holder = ?";
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String[] selectionArgs = {
                ownerId,
                "" + userId
        };

        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI,
                CardItem.PROJECTION, selection, selectionArgs, null);

        if (cursor == null) {
            Log.i(TAG, "getCardsByOwnerId: cursor is null");
        } else if (0 == cursor.getCount()) {
            cursor.close();
            Log.i(TAG, "getCardsByOwnerId: cursor is 0");
        } else {
            cards = extract_card(cursor);
            cursor.close();
        }

        return cards;
    }

    /**
     * Returns the card id of the first live row of the current user whose mirror_card_id matches,
     * or null when none exists.
     */
    public static String getCardIdByMirrorCardId(String mirrorId) {
        String cardId = null;
        String selection = "holder = ? AND mirror_card_id = ? AND flag = 0";
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String[] selectionArgs = {
                "" + userId,
                mirrorId
        };

        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI,
                CardItem.PROJECTION, selection, selectionArgs, null);

        if (cursor == null || 0 == cursor.getCount()) {
            if(cursor != null)cursor.close();
            return null;
        } else {
            // Positioning before the first row and then stepping once lands on row 0, the same as
            // moveToFirst.
            cursor.moveToPosition(-1);
            cursor.moveToNext();
            cardId = cursor.getString(cursor.getColumnIndex("card_id"));
            cursor.close();

            return cardId;
        }
    }
    
    /**
     * The self card is the live card whose owner equals the current holder; an empty card id is
     * treated the same as no card.
     */
    private static String getSelfCardId() {
        String cardId = null;
        
        String selection = "holder = ? AND owner = holder AND flag = 0";
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String[] selectionArgs = {
                "" + userId
        };

        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI,
                CardItem.PROJECTION, selection, selectionArgs, null);

        if (cursor != null) {
            if (0 == cursor.getCount()) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                cardId = cursor.getString(cursor.getColumnIndex("card_id"));
                cursor.close();
                
                if(cardId.equals("")) {
                    cardId = null;
                }
            }
        }
        
        return cardId;
    }

    //TODO:  may return ""
    public String getMobile() {
        for(Entry entry : mAllEntries) {
            if(30 == entry.getType()) {
                return entry.mValue;
            }
        }
        
        return "";
    }

    public ArrayList<String> getPhoneEntries() {
        ArrayList<String> contacts = new ArrayList<String>();
        for (Entry entry : mAllEntries) {
            if (30 == entry.getType() || 32 == entry.getType()) {
                contacts.add(entry.mValue);
            }
        }
        return contacts;
    }

    /**
     * Same entries as getPhoneEntries but keeps only values that CommonUtil.isMobile accepts.
     */
    public ArrayList<String> getPhones() {
        ArrayList<String> phones = new ArrayList<String>();
        for (Entry entry : mAllEntries) {
            if ((30 == entry.getType() ||
                    32 == entry.getType()) &&
                    CommonUtil.isMobile(entry.mValue)) {
                phones.add(entry.mValue);
            }
        }
        return phones;
    }


    /**
     * Returns true only when the user info request raises no RetrofitError,
     * AccountManager.checkToken accepts the response, and result_code is 0; every failure path
     * returns false.
     */
    public static boolean isAccountExist(String mobile) {
        boolean isExist = false;

        RequestInterface.CardInterface ci = RequestBuilder
                .build(RequestInterface.CardInterface.class);
        ResponseBean.UserInfo stUserInfo;

        try {
            stUserInfo = ci.get_user_info(0, mobile);
        } catch (RetrofitError e) {
            RetrofitError.Kind errorKind = e.getKind();

            if (RetrofitError.Kind.NETWORK == errorKind) {
                Log.e(TAG, "get_user_info: no internet connection!");
            }
            return isExist;
        }

        if (!AccountManager.checkToken(stUserInfo)) {
            Log.d(TAG, "get_user_info: baseResultProc failed");
            return isExist;
        }

        if (stUserInfo.result_code != 0) {
            Log.d(TAG, "get_user_info: result_code = " + stUserInfo.result_code);
            return isExist;
        }

        isExist = true;
        return isExist;
    }

    public ArrayList<String> getEmailEntries() {

        ArrayList<String> emails = new ArrayList<String>();
        for (Entry entry : mAllEntries) {
            if (33 == entry.getType()) {
                emails.add(entry.mValue);
            }
        }

        return emails;
    }

    //TODO: should inovke this, remove getMobile
    public String getVisibleValue(int type) {
        for(Entry entry : mAllEntries) {
            if(type == entry.getType()) {
                return entry.mValue;
            }else if(42 == type && 40 == entry.getType()) {
                return entry.mSecondValue;
            }
        }
        
        return null;
    }

    /**
     * The year code is always "A", the month is the zero-based calendar month in hex, and the day
     * of month (1 to 31) picks from date_code, which has 32 entries. The tail is an 18-character
     * digest of user id, clock and six random digits; if the digest is null, the 10-digit user id
     * plus the first 8 device id characters give the same length.
     */
    public static String generate_card_img_name() {

        String[] year_code = new String[] {
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J"
        };
        String[] date_code = new String[] {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "A", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "T", "U", "V", "W", "X", "Y"
        };

        int userId = YunPianApplication.getApplication().getAccount().getUserId();

        // year code + month (hex) + day code + HHmmss + last 5 digits of millis + 18-char md5
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
        String rest_date = formatter.format(date);

        String mill_time = Long.toString(System.currentTimeMillis());

        Random rand = new Random();
        // rand_range times 10 is 1,000,000, so this gives six digits from 000000 to 999999.
        String s_r = String.format("%06d", rand.nextInt(rand_range * 10));

        Calendar calendar = Calendar.getInstance();
        String yy = year_code[0];
        String dd = date_code[calendar.get(Calendar.DAY_OF_MONTH)];
        String mm = Integer.toHexString(calendar.get(Calendar.MONTH));

        String s_id = "" + userId + mill_time + s_r + mill_time;
        
        String md5OfAll = CommonUtil.md5(s_id, 18); 
        if(null == md5OfAll) {
            
            md5OfAll = String.format("%010d", userId) + DeviceId.id(YunPianApplication.getApplication()).substring(0, 8);
        }

        return yy + mm + dd + rest_date +
                mill_time.substring(mill_time.length() - 5, mill_time.length()) + md5OfAll;
    }

    /**
     * Bound for random parts: five digits in generateCardId, six in generate_card_img_name.
     */
    private static final int rand_range = 100000;

    /**
     * The old self card id is looked up and marked deleted before the new card is stored,
     * otherwise the lookup could find the new card. Each item is rebound to a fresh card id with
     * the current user as both holder and owner, a statistic item is added, everything is
     * persisted and the account's card integrity is set to 0.
     */
    public static String transferSelfCard(List<CardItem> bundles) {
        String oldDeliverCardId = getSelfCardId();
        if (null != oldDeliverCardId) {
            Card.deleteCardById(oldDeliverCardId);
        }

        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String cardIdx = Card.generateCardId(userId);

        for (CardItem card : bundles) {
            card.last_modified = 0L;
            card.card_id = cardIdx;
            card.holder = userId;
            card.owner = userId;
            card.mirror_card_id = "";
            card.mIsNew = true; // must be a new one
        }

        Card card = new Card(bundles);
        card.mIsNew = true;
        
        // The counter value used here was just reset by the bundle constructor to the bundle size
        // plus 10.
        card.mStatisticItem = new CardItem(card.getHead(), 2, "", "", "", "", 0, 0, Entry.ENTY_NUM++);
        
        card.persist();
        
        YunPianApplication.getApplication().getAccount().setCardIntegrity(0);
        
        return cardIdx;
    }

    /**
     * Like transferSelfCard but with owner 0, so the new card is of TYPE_CARD and, since holder
     * differs from owner, persistNotSync does not write its statistic item.
     */
    public static void generateNewFriendCard(List<CardItem> bundles) {
        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String cardId = Card.generateCardId(userId);

        for (CardItem cardItem : bundles) {
            cardItem.last_modified = 0L;
            cardItem.card_id = cardId;
            cardItem.holder = userId;
            cardItem.owner = 0; // zero means no owner
            cardItem.mirror_card_id = "";
            cardItem.mIsNew = true; // must be a new one
        }

        Card card = new Card(bundles);
        card.mIsNew = true;
        
        card.mStatisticItem = new CardItem(card.getHead(), 2, "", "", "", "", 0, 0, Entry.ENTY_NUM++);
        
        card.persist();
    }

    public Card() {
    }

    public Card(int ignored) {
    }

    /**
     * Routes each item by type: 1 fills the head and category, 2 is the statistic item, 60, 61,
     * 63, 46 and 47 go to their own fields, and every other type becomes an Entry. Only the first
     * type 10 item sets company, department and position.
     */
    public Card(List<CardItem> bundles) {
        mIsNew = false;

        Iterator<CardItem> iterator = bundles.iterator();

        while (iterator.hasNext()) {
            CardItem item = iterator.next();

            if (1 == item.type) {

                mHeadCardItem = item;
                mCardHead.mHolder = item.holder;
                mCardHead.mOwner = item.owner;
                mCardHead.mCardId = item.card_id;
                mCardHead.mMirrorCardId = item.mirror_card_id;
                mCardHead.mFace = item.face;
                
                mHeadImgUrl = item.data0;
                mTemplate = item.data1;
                mCategory = calculateCategory(item);
                mPrimaryFlag = item.data4;
                
                continue;
            }else if(item.type == 2){
                
                mStatisticItem = item;
                continue;
                
            }else if(item.type == 60){
                
                comIconItem = item;
                continue;
                
            }else if(item.type == 61){
                
                comBriefItem = item;
                continue;
                
            }else if(item.type == 63){
                
                mCardBackItems.add(item);
                continue;
                
            }else if(item.type == 46){
                
                mxCoverUrl = item.data0;
                continue;
                
            }else if(item.type == 47){
                supplyAndDemandItem = item;
                continue;
                
            }else{
                // A type 15 item supplies name and sort key directly from data0 and data1 instead
                // of recomputing pinyin.
                Entry entry = new Entry(item);

                if (15 == item.type) {
                    mName = item.data0;
                    mSortKey = item.data1;
                } else if (10 == item.type){
                    if(mCompany == null){
                        mCompany = item.data0;
                        mDepartment = item.data1;
                        mPosition = item.data2;
                    }
                } else if (36 == item.type){
                    mUrl = item.data0;
                }
               
                mAllEntries.add(entry);
    
            }
           
        }

        // Without a type 1 item the card is marked invalid and every item is logged for diagnosis.
        if (null == mHeadCardItem) {
            mIsDbCardValid = false;

            iterator = bundles.iterator();
            while (iterator.hasNext()) {
                CardItem item = iterator.next();
                Log.i(TAG, "card has no head" + item);
            }
        }

        // Moves the shared counter past the loaded items, e.g. a bundle of 7 items sets it to 17
        // before new items take numbers from it.
        Entry.ENTY_NUM = bundles.size() + 10;

        // Owner 0 marks a card without an owner; any other owner makes it a relation.
        if (0 == mCardHead.mOwner) {
            mCardType = TYPE_CARD;
        } else {
            mCardType = TYPE_RELATION;
        }
    }

    /**
     * Takes the low four bits of data3; 0 or anything above 4 on a card whose holder is not its
     * owner is replaced by CATEGORY_WAIT_INVITE and logged. Example: data3 0x1402 gives category 2
     * and group 5; data3 0x0 with holder 7 and owner 9 gives 3. A null item yields
     * CATEGORY_DEFAULT.
     */
    public static int calculateCategory(CardItem cardItem) {
        int category = CATEGORY_DEFAULT;
        if(null == cardItem) {
            category = CATEGORY_DEFAULT;
        }else {
            category = (cardItem.data3 & CATEGORY_MASK);

            boolean flag = category == CATEGORY_DEFAULT || category > CATEGORY_WAIT_MAX;
            if (flag && cardItem.holder != cardItem.owner) {
                category = CATEGORY_WAIT_INVITE;
                Log.e(TAG, "invalid category data3=" + cardItem.data3);
            }
        }

        return category;
    }
    public static int calculateGroupId(CardItem cardItem) {
        int groupId = (cardItem.data3 & FRIEND_GROUP_MASK) >> 10;
        return groupId;
    }

    /**
     * Case-sensitive substring test over the three values of each entry; special items and back
     * items are not searched. An empty pattern matches any entry with a non-null value.
     */
    public boolean search(String pattern) {
        boolean result = false;
        
        for(Entry entry : mAllEntries) {
            if( (null != entry.mValue && entry.mValue.contains(pattern)) ||
                (null != entry.mSecondValue && entry.mSecondValue.contains(pattern)) || 
                (null != entry.mThirdValue && entry.mThirdValue.contains(pattern))) {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Includes rows of any flag except 1; returns a card only when exactly one valid card is
     * assembled, otherwise null.
     */
    public static Card getCardInfo(String cardId) {
        Card card = null;

        String selection = "flag != 1 AND card_id = ? ";
        String[] selectionArgs = { cardId };

        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI, CardItem.PROJECTION, selection, selectionArgs, null);

        if (cursor != null) {
            if (0 == cursor.getCount()) {
                cursor.close();
            } else {
                ArrayList<Card> cards = Card.extract_card(cursor);
                cursor.close();
                
                //should, always get one card
                if (1 == cards.size()) {
                    card = cards.get(0);
                }
            }
        }
        return card;
    }

    
    /**
     * Logs but still returns null when the card was built without a type 2 item; each getter below
     * then falls back to 0.
     */
    private CardItem getStatisticItem() {
        if(mStatisticItem == null) {
            //should not occur this.
            Log.e(TAG, "mStatisticItem is null");
        }
        
        return mStatisticItem;
    }
    
    /**
     * Parses the trimmed data0 text, e.g. " 12 " gives 12; empty text gives 0, and text that is
     * not an integer makes Integer.parseInt throw NumberFormatException.
     */
    public int getConnections() {
        CardItem statisticItem = getStatisticItem();
        if(statisticItem != null && statisticItem.data0.trim().length() != 0) {
            return Integer.parseInt(statisticItem.data0.trim());
        }else
            return 0;
    }
    
    /**
     * Same parsing as getConnections but on data1.
     */
    public int getGloryValue() {
        CardItem statisticItem = getStatisticItem();
        if(statisticItem != null && statisticItem.data1.trim().length() != 0) {
            return Integer.parseInt(statisticItem.data1.trim());
        }else
            return 0;
    }
    
    /**
     * Unlike the two getters above, reads the integer field data3 directly with no parsing.
     */
    public int getFriendNum() {
        CardItem statisticItem = getStatisticItem();
        if(statisticItem != null) {
            return statisticItem.data3;
        }else
            return 0;
    }
    
    public int getFollowedNum() {
        CardItem statisticItem = getStatisticItem();
        if(statisticItem != null) {
            return statisticItem.data4;
        }else
            return 0;
    }
    
    /**
     * Same selection as getSelfCardId but assembles the full card; returns null unless exactly one
     * valid card results.
     */
    public static Card getSelfCardInfo() {
        Card card = null;

        int userId = YunPianApplication.getApplication().getAccount().getUserId();
        String selection = "flag = 0 AND holder = ? AND owner = holder";
        String[] selectionArgs = {
                "" + userId
        };

        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI,
                CardItem.PROJECTION, selection, selectionArgs, null);

        if (cursor != null) {
            if (0 == cursor.getCount()) {
                cursor.close();
            } else {
                ArrayList<Card> cards = Card.extract_card(cursor);
                cursor.close();
                //should, always get one card
                if (1 == cards.size()) {
                    card = cards.get(0);
                }
            }
        }
        return card;
    }
    
    /**
     * CardItem.extract_card groups the cursor rows into bundles; one Card is built per bundle and
     * those lacking a head item are dropped. The caller still owns the cursor and must close it.
     */
    public static ArrayList<Card> extract_card(Cursor cursor) {
        ArrayList<Card> cards = new ArrayList<Card>();

        HashMap<String, ArrayList<CardItem>> cardItemBundles = CardItem.extract_card(cursor);

        Iterator<Map.Entry<String, ArrayList<CardItem>>> iter = cardItemBundles.entrySet()
                .iterator();

        while (iter.hasNext()) {
            Map.Entry<String, ArrayList<CardItem>> item = iter.next();
            ArrayList<CardItem> items = item.getValue();

            Card card = new Card(items);

            if (card.isDbCardValid()) {
                cards.add(card);
            }
        }

        return cards;
    }

    
}
