/*
 * Gathers card actions for the UI. It opens the interact and card-detail screens through intents,
 * resolves local card ids, sends exchange requests whose result codes become toasts, and passes
 * mobile lists to the card lookup request. Its three list queries run as CursorLoaders on the card
 * content provider, each limited to rows held by the current account. They deliver results only
 * through EventBus events (GetFriendOfCardsEvent, GetMyCardListEvent, GetMyCardListMobilesEvent),
 * not return values, so callers must subscribe to those events, with the same tag where one is
 * passed, to receive the results.
 */
package com.valnetec.yunpian.app.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.InteractActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.entity.CardEntity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.network.RemoteRequestClient;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;

public class CardManager {
    /**
     * Set at construction and used for the primary-card lookup in exchangeCard, the exchange
     * listener and the friend-card CursorLoader.
     */
    private Context mContext;

    public CardManager(Context context) {
        this.mContext = context;
    }

    /**
     * 进入备注、邀请、投诉页面
     *
     * @param context
     * @param uid
     */
    public void showInteract(Context context, int uid) {
        // Starts InteractActivity on the context passed in, not on mContext; the target uid
        // travels under the REMARK_UID extra.
        Intent remarkIntent = new Intent(context, InteractActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(InteractActivity.REMARK_UID, uid);
        remarkIntent.putExtras(bundle);
        context.startActivity(remarkIntent);
    }


    /**
     * 通过镜像获取本地对应的CardId
     *
     * @param cardId
     * @return 本地对应的CardId 如果查询不到则返回null
     */
    public String getLocalCardId(String cardId) {
        // First looks the id up as a mirror card. If no local card mirrors it, the id may itself
        // be a local card, so that card is fetched directly and its own id returned. The result is
        // null when neither lookup finds anything.
        String localCardId = Card.getCardIdByMirrorCardId(cardId);
        if (localCardId == null) {
            // 有可能是本地卡
            Card localCard = Card.getCardInfo(cardId);
            if (localCard != null) {
                localCardId = localCard.getCardId();
            } else {
                localCardId = null;
            }
        }
        return localCardId;
    }

    /**
     * 交换名片
     *
     * @param toUid       交换对象的uid
     * @param toCardId    交换对象卡片的卡片id
     * @param toCardOwner 交换对象名字
     */
    public void exchangeCard(int toUid, String toCardId, String toCardOwner) {
        // The exchange always offers the account's primary card; toUid is sent as its decimal
        // string, so 42 becomes "42".
        String fromCardId = YunPianApplication.getApplication().getAccount().getPrimaryCardId(mContext);
        RemoteRequestClient.exchangeCard(toUid + "", toCardId, fromCardId, new MyExchangeCardListener(mContext, toCardOwner));
    }

    /**
     * 交换名片接口监听器
     */
    private class MyExchangeCardListener implements RemoteRequestClient.OnExchangeCardListener {
        private Context mContext;
        /**
         * Name of the other party, shown in the code-2 toast.
         */
        private String mToName;

        public MyExchangeCardListener(Context context, String toName) {
            this.mContext = context;
            this.mToName = toName;
        }

        @Override
        public void onExchangeCardFinish(int result_code) {
            // Each listed result code maps to one short toast, and codes 3 and 4 share the same
            // message; any code not listed, such as 6, shows nothing.
            switch (result_code) {
                case 2:
                    CommonUtil.showToast(mToName + "已经拥有你的名片", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    CommonUtil.showToast("对方没有账号，快去邀请他创建吧", Toast.LENGTH_SHORT);
                    break;
                case 1:
                    CommonUtil.showToast("账号不不存在，快去邀请他创建吧", Toast.LENGTH_SHORT);
                    break;
                case 4:
                    CommonUtil.showToast("对方没有账号，快去邀请他创建吧", Toast.LENGTH_SHORT);
                    break;
                case 5:
                    CommonUtil.showToast("已经持有对方名片", Toast.LENGTH_SHORT);
                    break;
                case 0:
                    CommonUtil.showToast("发送交换请求成功", Toast.LENGTH_SHORT);
                    break;
                case 10:
                    CommonUtil.showToast("网络错误，交换名片失败", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * @param contactsActivity
     * @param eventTag
     * @function 获取我的名片夹的所有好友名片，且排除自己
     */
    public void getMyFriendAAndBCardsByUId(FragmentActivity contactsActivity, final String eventTag) {
        // One event object is made per call and reused each time this loader delivers, so a reload
        // posts the same instance with a new card list.
        final GetFriendOfCardsEvent event = new GetFriendOfCardsEvent();
        LoaderManager.LoaderCallbacks<Cursor> mLoaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                // After the two uid arguments come five type placeholders for five type values.
                // Rows owned by the user or with owner 0 are left out, unlike getMyCardList, which
                // allows owner 0 and adds type 47.
                final String SELECTION = "holder = ? AND owner != ? AND owner !=0 AND flag = 0 AND type IN (?,?,?,?,?)";
                final int uId = YunPianApplication.getApplication().getAccount().getUserId();
                // The argument order must follow the placeholders: holder, owner, then the types
                // 1, 15, 10, 30, 2.
                final String[] mSelectionArgs = {uId + "", uId + "", "1", "15", "10", "30", "2"};
                // 先把自己生成的卡片再过滤
                return new CursorLoader(mContext,
                        CardProvider.CONTENT_URI,
                        CardItem.PROJECTION,
                        SELECTION,
                        mSelectionArgs,
                        "card_id asc");
            }

            @Override
            public void onLoadFinished(Loader loader, Cursor data) {
                List<Card> cards = Card.extract_card(data);
                event.cards = cards;
                // Posted with eventTag exactly as given, without the empty-tag fallback that
                // getMyCardList uses.
                EventBus.getDefault().post(event, eventTag);
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        };
        // Uses loader id 0 on the activity's loader manager; initLoader reuses an existing loader
        // with that id instead of starting a new query.
        contactsActivity
                .getSupportLoaderManager().initLoader(0, null, mLoaderCallBacks);
    }

    /**
     * @param context
     * @param uid
     * @param isClearTop
     * @function 找到它对应的名片，并显示相应的名片信息，并根据flag作出相应的反应
     */
    public void showUserInfo(Context context, int uid, boolean isClearTop) {
        Intent intent = new Intent();
        // The uid is passed under the literal key "user_id".
        intent.putExtra("user_id", uid);
        intent.setClass(context, CardDetailActivity.class);
        if (isClearTop) {
            // With isClearTop, an existing CardDetailActivity in the task is brought forward and
            // the activities above it are closed, so no second copy is stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }


    /**
     * Builds and starts the same intent as the three-argument overload.
     */
    public void showUserInfo(Context context, int uid, boolean isClearTop, int friendFlag) {
        Intent intent = new Intent();
        intent.putExtra("user_id", uid);
        intent.setClass(context, CardDetailActivity.class);
        if (isClearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * 根据电话列表查询对应的云片名片
     * @param mobileList
     */
    public void getExistCardsByMobiles(List<String> mobileList){
        // A null or empty list sends nothing and only logs an error.
        if(mobileList != null && !mobileList.isEmpty()){
            List<Map<String,String>> params = new ArrayList<Map<String, String>>();
            // Each number becomes its own single-entry map keyed "mobile". Duplicates are kept, so
            // two equal numbers yield two maps.
            for(String mobile:mobileList){
                Map<String,String> map = new HashMap<String, String>();
                map.put("mobile",mobile);
                params.add(map);
            }
            CardRequest.getExistCardsByMobiles(params);
            return;
        }
        LogUtil.e("mobileList is null or empty");
    }


    /**
     * Static, so every CardManager shares it. It holds the loader id of the latest getMyCardList
     * call so that the next call can destroy that loader.
     */
    private static int mLoaderId = 0;
    /**
     * @param eventTag
     * @function 获取所持卡片列表，排除名片夹、空卡
     */
    public void getMyCardList(final FragmentActivity contactsActivity, final String eventTag) {
        LoaderManager.LoaderCallbacks<Cursor> mLoaderCallBacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                // Six type placeholders match six type values; owner 0 is not excluded here.
                String SELECTION = "holder = ? AND owner != ? AND flag = 0 AND type IN (?,?,?,?,?,?)";
                int uId = YunPianApplication.getApplication().getAccount().getUserId();
                String[] mSelectionArgs = {uId + "", uId + "", "1", "15", "10", "30", "2", "47"};
                // 先把自己生成的卡片再过滤
                return new CursorLoader(contactsActivity,
                        CardProvider.CONTENT_URI,
                        CardItem.PROJECTION,
                        SELECTION,
                        mSelectionArgs,
                        "card_id asc");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                GetMyCardListEvent event = new GetMyCardListEvent();
                // A null or empty cursor posts resultCode -1 and leaves cardEntities null, so
                // subscribers must check resultCode before reading the list.
                if (cursor == null || cursor.getCount() == 0) {
                    event.resultCode = -1;
                    // A null or empty tag posts the event untagged, reaching subscribers of the
                    // plain event type; otherwise only subscribers with the matching tag receive
                    // it.
                    if(TextUtils.isEmpty(eventTag)){
                        EventBus.getDefault().post(event);
                    }else{
                        EventBus.getDefault().post(event,eventTag);
                    }
                } else {
                    List<CardEntity> cardEntities = CardEntity.getCardEntitiesByCursor(cursor);
                    event.resultCode = 0;
                    event.cardEntities = cardEntities;
                    if(TextUtils.isEmpty(eventTag)){
                        EventBus.getDefault().post(event);
                    }else{
                        EventBus.getDefault().post(event,eventTag);
                    }

                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };

        LoaderManager loaderManager = contactsActivity.getSupportLoaderManager();
        // Destroying the previous call's loader stops its callbacks from posting stale results;
        // the check skips the first call, when no loader exists yet.
        if (mLoaderId != 0) {
            loaderManager.destroyLoader(mLoaderId);
        }
        // Ids run 1, 2, and so on up to 9, then jump to 11, because 10 is the fixed id of
        // getMyCardListMobiles. For example, a previous id of 9 is destroyed, becomes 10 and then
        // 11.
        mLoaderId++;
        if (mLoaderId == 10) {
            mLoaderId++;
        }
        loaderManager.initLoader(mLoaderId, null, mLoaderCallBacks);
    }

    /**
     * @param contactsActivity
     * @function 获取所持卡片列表，排除名片夹、空卡
     */
    public void getMyCardList(FragmentActivity contactsActivity) {
        // Passing null makes the result post untagged.
        getMyCardList(contactsActivity, null);
    }

    /**
     * @param contactsActivity
     * @function 获取所持卡片的手机号列表，排除名片夹、空卡
     */
    public void getMyCardListMobiles(final FragmentActivity contactsActivity) {
        LoaderManager.LoaderCallbacks<Cursor> mQueryLoaderCallBack = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Reads only the data0 column of rows with type 30 or 32 and flag other than 1.
                // Owner is not filtered, unlike the other two card queries.
                final String[] projection = {"data0"};
                final String SELECTION = "holder = ? AND type IN (?, ?) AND flag != 1";
                int uId = YunPianApplication.getApplication().getAccount().getUserId();
                final String[] mSelectionArgs = {uId + "", "30", "32"};
                return new CursorLoader(contactsActivity,
                        CardProvider.CONTENT_URI,
                        projection,
                        SELECTION,
                        mSelectionArgs,
                        null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

                GetMyCardListMobilesEvent event = new GetMyCardListMobilesEvent();
                if (cursor != null && cursor.getCount() != 0) {
                    /** 联系人对象set */
                    Set<String> mobileSet = new HashSet<String>();
                    /** 遍历联系人cursor */
                    cursor.moveToPosition(-1);
                    // Rewinding to -1 just before the loop makes moveToNext start at row 0, even
                    // if the cursor was already read.
                    while (cursor.moveToNext()) {
                        String mobile = cursor.getString(cursor.getColumnIndex("data0"));
                        if (mobile == null || mobile.equals("")) { // 手机号为空，说明不包含联系人信息
                            // 直接略过不处理
                            continue;
                        }
                        // Dashes and spaces are stripped before validation, so "12-34 56" becomes
                        // "123456".
                        mobile = mobile.replaceAll("-", "");
                        mobile = mobile.replaceAll(" ", "");
                        // Type-32 values that are not mobile numbers drop out here, and the set
                        // merges a number that appears on several cards.
                        if (!CommonUtil.isMobile(mobile)) { // 不是手机号，为非法数据
                            continue;
                        }
                        mobileSet.add(mobile);
                    }
                    // resultCode is 0 whenever the cursor had rows, even if every value was
                    // filtered out and the set is empty.
                    event.resultCode = 0;
                    event.mobileSet = mobileSet;
                    // Always posted untagged, since this method takes no tag.
                    EventBus.getDefault().post(event);
                } else {
                    event.resultCode = -1;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        };
        // Fixed id 10, the value getMyCardList skips.
        contactsActivity
                .getSupportLoaderManager().initLoader(10, null, mQueryLoaderCallBack);
    }

    /**
     * The event types are inner classes, so each instance carries a reference to its CardManager.
     */
    public class GetMyCardListMobilesEvent {
        public int resultCode;
        public Set<String> mobileSet;
    }

    public class GetMyCardListEvent {
        public int resultCode;
        public List<CardEntity> cardEntities;
    }

    public class GetFriendOfCardsEvent {
        public List<Card> cards;
    }

}
