/*
 * Assembles one card from the CardItem rows that CardItem.extract_card groups per card out of a
 * cursor. The constructor routes each item by its numeric type into a single slot or a list. The
 * getters then derive fields from those items on first request and cache them in the m-prefixed
 * fields, where -1 or null means not yet derived. Items whose types the switch does not list are
 * dropped.
 */
package com.valnetec.yunpian.app.entity;

import android.database.Cursor;

import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CardEntity {

    public static final int CATEGORY_DEFAULT = 0;
    public static final int CATEGORY_FRIEND = 1;
    public static final int CATEGORY_WAIT_EXCHANGE = 2;
    public static final int CATEGORY_WAIT_INVITE = 3;
    public static final int CATEGORY_WAIT_MAX = 4;

    private int mHolder = -1;
    private int mOwner = -1;
    private String mCardId;
    private String mMirrorCardId;

    private CardHead mCardHead;

    private String mUserPhotoUrl;

    private int mCategory = -1;
    private int mGroupId = -1;
    private int mConnections = -1;
    private int mGlorys = -1;
    private int mFriendNum = -1;
    private int mFollowedNum = -1;

    private String mMoXiuUrl;

    private String mName;

    private String mSortKey;

    private String mMobile;

    private String mEmail;

    private String mWebSite;
    private String mCompanyName;
    private String mDepartment;
    private String mJob;

    private String mAddress;
    private String mPostCode;

    private String supply;
    private String demand;

    /**
     * These lists start empty, so the contact, company and address getters can iterate them or
     * call isEmpty without null checks.
     */
    private List<CardItem> mContactWaysCardItems = new ArrayList<CardItem>();
    private List<CardItem> mCompanyCardItems = new ArrayList<CardItem>();
    private List<CardItem> mAddressCardItems = new ArrayList<CardItem>();

    private CardItem mHeadCardItem;  //1 个人基本信息
    private CardItem mStatisticCardItem; //2 名片统计信息
    private CardItem mNameCardItem;  //15 姓名
    private CardItem mMoxiuCardItem; //46
    private CardItem supplyDemandCardItem; // 47 供需名片
    
    /**
     * Builds every card in the cursor and keeps one; the groups come from a HashMap, so which card
     * comes first is not defined when there are several, and an empty result gives null.
     */
    public static CardEntity getCardEntityByCursor(Cursor cursor) {
    	List<CardEntity> cardEntitys = getCardEntitiesByCursor(cursor);
    	
        return ((cardEntitys == null || cardEntitys.size() <= 0) ? null : cardEntitys.get(0));
    }

    /**
     * Creates one CardEntity per map entry, discarding the keys; the output order is the HashMap's
     * iteration order.
     */
    public static List<CardEntity> getCardEntitiesByCursor(Cursor cursor) {
        List<CardEntity> cardEntities = new ArrayList<CardEntity>();
        final HashMap< String, ArrayList<CardItem> > CardItemSet = CardItem.extract_card(cursor);

        for (Iterator< Map.Entry< String, ArrayList<CardItem> > > it = CardItemSet.entrySet().iterator(); it.hasNext();) {
            Map.Entry< String, ArrayList<CardItem> > entry = it.next();
            ArrayList<CardItem> cardItems = entry.getValue();
            CardEntity cardEntity = new CardEntity(cardItems);
            cardEntities.add(cardEntity);
        }

        return cardEntities;
    }

    /**
     * For the single-slot types 1, 2, 15, 46 and 47, a later item of the same type replaces an
     * earlier one. The contact types 30, 32, 33, 34, 36 and 41, type 10 and type 40 accumulate in
     * arrival order.
     */
    public CardEntity(List<CardItem> cardItems) {

        for (CardItem cardItem : cardItems) {
            switch (cardItem.type) {
                // getHolder, getOwner, getCardId and getMirrorCardId read mCardHead, which stays
                // null unless a type-1 item arrives.
                case 1: {
                    mCardHead = new CardHead(cardItem);
                    mHeadCardItem = cardItem;
                    break;
                }

                case 2:
                	mStatisticCardItem = cardItem;
                	break;
                case 15: {
                    mNameCardItem = cardItem;
                    break;
                }

                // 联系方式
                case 30:
                case 32:
                case 33:
                case 34:
                case 36:
                case 41: {
                    mContactWaysCardItems.add(cardItem);
                    break;
                }

                case 10: {
                    mCompanyCardItems.add(cardItem);
                    break;
                }

                case 40: {
                    mAddressCardItems.add(cardItem);
                    break;
                }

                case 47: {
                	supplyDemandCardItem = cardItem;
                	break;
                }
                
                case 46: {
                	mMoxiuCardItem = cardItem;
                	break;
                }
            }
        }
    }

    public CardHead getCardHead() {
        return mCardHead;
    }

    /**
     * Takes data0 of the type-47 item and returns an empty string rather than null when there is
     * none; getDemand does the same with data1.
     */
    public String getSupply() {
       if (supply == null && supplyDemandCardItem != null) {
            supply = supplyDemandCardItem.data0;
        }
        return supply == null ? "" : supply;
    }

    public String getDemand() {
        if (demand == null && supplyDemandCardItem != null) {
            demand = supplyDemandCardItem.data1;
        }
        return demand == null ? "" : demand;
    }

    /**
     * Because -1 marks "not read", a head whose holder really is -1 is read again on every call;
     * getOwner works the same way.
     */
    public int getHolder() {
        if (mHolder == -1) {
            mHolder = mCardHead.mHolder;
        }

        return mHolder;
    }

    public int getOwner() {
        if (mOwner == -1) {
            mOwner = mCardHead.mOwner;
        }

        return mOwner;
    }

    public String getCardId() {
        if (mCardId == null) {
            mCardId = mCardHead.mCardId;
        }

        return mCardId;
    }

    public String getMirrorCardId() {
        if (mMirrorCardId == null) {
            mMirrorCardId = mCardHead.mMirrorCardId;
        }

        return mMirrorCardId;
    }

    public CardItem getHeadCardItem() {
        return mHeadCardItem;
    }

    /**
     * Reads data0 of the same type-1 item that CardHead was built from.
     */
    public String getUserPhotoUrl() {
        if (mUserPhotoUrl == null) {
            mUserPhotoUrl = mHeadCardItem.data0;
        }

        return mUserPhotoUrl;
    }

    /**
     * Delegates to Card.calculateCategory on the type-1 item and caches any result other than -1;
     * getGroupId does the same with Card.calculateGroupId.
     */
    public int getCategory() {
        if (mCategory == -1) {
            mCategory = Card.calculateCategory(mHeadCardItem);
        }

        return mCategory;
    }

    public int getGroupId() {
    	if (mGroupId == -1) {
            mGroupId = Card.calculateGroupId(mHeadCardItem);
        }
    	
    	return mGroupId;
    }

    public CardItem getStatisticCardItem() {
        return mStatisticCardItem;
    }

    /**
     * Trims data0 of the type-2 item and parses it, so ' 12 ' gives 12. A missing item or blank
     * text gives 0, and non-numeric text makes Integer.parseInt throw NumberFormatException.
     * getGlorys does the same with data1.
     */
    public int getConnections() {
        if (mConnections == -1) {
            if (mStatisticCardItem == null || mStatisticCardItem.data0.trim().length() == 0) {
                mConnections = 0;
            } else {
                mConnections = Integer.parseInt(mStatisticCardItem.data0.trim());
            }
        }

        return mConnections;
    }

    public int getGlorys() {
        if (mGlorys == -1) {
            if (mStatisticCardItem == null || mStatisticCardItem.data1.trim().length() == 0) {
                mGlorys = 0;
            } else {
                mGlorys = Integer.parseInt(mStatisticCardItem.data1.trim());
            }
        }

        return mGlorys;
    }

    /**
     * data3 is already an int, so no parsing happens, and a missing type-2 item gives 0;
     * getFollowedNum reads data4 the same way.
     */
    public int getFriendNum() {
    	if (mFriendNum == -1) {
    		if (mStatisticCardItem == null) {
    			mFriendNum = 0;
    		} else {
    			mFriendNum = mStatisticCardItem.data3;
    		}
    	}
    	
    	return mFriendNum;
    }
    
    public int getFollowedNum() {
    	if (mFollowedNum == -1) {
    		if (mStatisticCardItem == null) {
    			mFollowedNum = 0;
    		} else {
    			mFollowedNum = mStatisticCardItem.data4;
    		}
    	}
    	
    	return mFollowedNum;
    }

    public CardItem getMoxiuCardItem() {
    	return mMoxiuCardItem;
    }
    
    /**
     * Stays null when there is no type-46 item.
     */
    public String getMoXiuUrl() {
    	if (mMoXiuUrl == null && mMoxiuCardItem != null) {
    		mMoXiuUrl = mMoxiuCardItem.data0;
    	}
    	
    	return mMoXiuUrl;
    }
    
    public CardItem getNameCardItem() {
        return mNameCardItem;
    }

    /**
     * The name is data0 and getSorkKey's value is data1 of the type-15 item; both stay null
     * without one.
     */
    public String getName() {
        if (mName == null && mNameCardItem != null) {
            mName = mNameCardItem.data0;
        }

        return mName;
    }

    public String getSorkKey() {
        if (mSortKey == null && mNameCardItem != null) {
            mSortKey = mNameCardItem.data1;
        }

        return mSortKey;
    }

    public List<CardItem> getContactWaysCardItems() {
        return mContactWaysCardItems;
    }

    /**
     * Scans every contact item without stopping, so with two type-30 items the later one's data0
     * wins; getEmail and getWebSite do the same for types 33 and 36.
     */
    public String getMobile() {
        if (mMobile == null && mContactWaysCardItems != null) {
            for (CardItem cardItem : mContactWaysCardItems) {
                if (cardItem.type == 30) {
                    mMobile = cardItem.data0;
                }
            }
        }

        return mMobile;
    }

    public String getEmail() {
        if (mEmail == null && !mContactWaysCardItems.isEmpty()) {
            for (CardItem cardItem : mContactWaysCardItems) {
                if (cardItem.type == 33) {
                    mEmail = cardItem.data0;
                }
            }
        }

        return mEmail;
    }

    public String getWebSite() {
        if (mWebSite == null && mContactWaysCardItems != null) {
            for (CardItem cardItem : mContactWaysCardItems) {
                if (cardItem.type == 36) {
                    mWebSite = cardItem.data0;
                }
            }
        }

        return mWebSite;
    }

    public List<CardItem> getCompanyCardItems() {
        return mCompanyCardItems;
    }

    /**
     * Company name, department and job come from data0, data1 and data2 of the first type-10 item
     * only; further type-10 items stay in the list but are ignored here.
     */
    public String getCompanyName() {
        if (mCompanyName == null && !mCompanyCardItems.isEmpty()) {
            mCompanyName = mCompanyCardItems.get(0).data0;
        }

        return mCompanyName;
    }

    public String getDepartment() {
        if (mDepartment == null && !mCompanyCardItems.isEmpty()) {
            mDepartment = mCompanyCardItems.get(0).data1;
        }

        return mDepartment;
    }

    public String getJob() {
        if (mJob == null && !mCompanyCardItems.isEmpty()) {
            mJob = mCompanyCardItems.get(0).data2;
        }

        return mJob;
    }

    public List<CardItem> getAddressCardItems() {
        return mAddressCardItems;
    }

    /**
     * Address and post code are data0 and data1 of the first type-40 item only.
     */
    public String getAddress() {
        if (mAddress == null && !mAddressCardItems.isEmpty()) {
            mAddress = mAddressCardItems.get(0).data0;
        }

        return mAddress;
    }

    public String getPostCode() {
        if (mPostCode == null && !mAddressCardItems.isEmpty()) {
            mPostCode = mAddressCardItems.get(0).data1;
        }

        return mPostCode;
    }
}
