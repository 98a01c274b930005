/*
 * Gathers card actions used by the screens. It resolves a user id to a locally stored card id,
 * then opens the remark, introduction or detail screens with intent extras. It sends exchange and
 * fetch requests through the remote client, turns their result codes into toasts, and starts a
 * sync on success. Several methods run CursorLoader queries on the card content provider, each
 * under a fixed loader id on the caller's support LoaderManager, and post the results on the
 * EventBus by event type or by tag. Subscribers pick the results up from there.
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
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.RemarkActivity;
import com.valnetec.yunpian.app.activity.cardexchange.RefereeActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.entity.TempFriendEntity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.network.RemoteRequestClient;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds no state beyond the context it was built with, so one instance can serve any number of
 * calls.
 */
public class CardManagerCtrl {

    /**
     * Used for exchange listeners, sync starts, the card-by-id CursorLoader and the detail screen
     * opened by showAutoCardDetail; the other screen launchers take their own context argument
     * instead.
     */
    private Context mContext;

    public CardManagerCtrl(Context context) {
        this.mContext = context;
    }

    /***
     * 显示我与TA的互动&备注界面
     *
     * @param context 上下文
     * @param userId  对方user_id
     * @return void    返回类型
     */
    public void showInteract(Context context, String userId) {

        // When getLocalCardId finds no local card the result is null or empty, and the method then
        // returns silently without opening anything.
        String cardId = getLocalCardId(userId);
        if (!TextUtils.isEmpty(cardId)) {
            Intent remarkIntent = new Intent(context, RemarkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(RemarkActivity.REMARK_CARDID, cardId);
            remarkIntent.putExtras(bundle);
            context.startActivity(remarkIntent);
        }
    }

    /***
     * 获取本地cardId<br>
     * 首先在名片巢数据库中查找该名片是否为好友的名片，<br>
     * 如果不是，查看该名片是否我收过的但尚未回盈的名片
     *
     * @param userId 显示名片的拥有者的user_id
     * @return java.lang.String
     */
    public String getLocalCardId(String userId) {
        // Looks first for a card whose mirror card id matches the user id and falls back to
        // Card.getCardInfo; returns null when neither lookup yields a card.
        String cardId = Card.getCardIdByMirrorCardId(userId);
        if (null == cardId) {
            Card card = Card.getCardInfo(userId);
            if (card != null) {
                cardId = card.getCardId();
            }
        }
        return cardId;
    }

    /***
     * 交换名片
     *
     * @param toUserId 收到的user_id
     * @param toCardId 接受到的cardId
     * @param toName   对方的名字
     * @return void    返回类型
     */
    public void exchangeCard(int toUserId, String toCardId, String toName) {

        // The sender side of the exchange is always the current user's primary card, and the
        // numeric target id is turned into a string by concatenation.
        String fromCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);
        RemoteRequestClient.exchangeCard("" + toUserId, toCardId, fromCardId, new MyExchangeCardListener(mContext, toName));
    }

    /**
     * Turns the exchange result code into a toast; it keeps its own context and the other party's
     * name because the reply arrives after exchangeCard has returned.
     */
    private class MyExchangeCardListener implements RemoteRequestClient.OnExchangeCardListener {

        /**
         * Shadows the outer controller's field of the same name; both are set from the same
         * context in exchangeCard.
         */
        private Context mContext;
        private String mToName;//对方的名字

        public MyExchangeCardListener(Context context, String toName) {

            mContext = context;
            mToName = toName;
        }

        @Override
        public void onExchangeCardFinish(int result_code) {

            // Only code 0 starts a sync to pull the new state. Codes 1, 3 and 4 report a missing
            // account, code 2 means the other side already has the card, and code 10 is a network
            // failure. Any other code falls through with no feedback.
            switch (result_code) {
                case 0:
                    CommonUtil.showToast("发送交换请求成功", Toast.LENGTH_SHORT);
                    RemoteSyncService.startActionSync(mContext);
                    break;
                case 1:
                    CommonUtil.showToast("账号不不存在，快去邀请他创建吧", Toast.LENGTH_SHORT);
                    break;
                case 2:
                    CommonUtil.showToast(mToName + "已经拥有你的名片", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    CommonUtil.showToast("对方没有账号，快去邀请他创建吧", Toast.LENGTH_SHORT);
                    break;
                case 4:
                    CommonUtil.showToast("对方没有账号，快去邀请他创建吧", Toast.LENGTH_SHORT);
                    break;
                case 10:
                    CommonUtil.showToast("网络错误，交换名片失败", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /***
     * 名片交换——手动方式
     *
     * @param phone    要获取的名片id
     * @return void    返回类型
     */
    public void fetchCard(String phone) {

        // The request goes from the current user's id to the given phone number, which the Javadoc
        // describes as a card id.
        int fromUserId = YunPianApplication.getApplication().getUser_2().getUserId();
        RemoteRequestClient.requestCard("" + fromUserId, phone, new RemoteRequestClient.OnIntroduceCardListener() {
            @Override
            public void onIntroduceCardFinish(int result_code) {

                // Only result 0 counts as success and triggers a sync; every other code, including
                // unknown ones, shows the same failure toast.
                if (result_code == 0) {
                    RemoteSyncService.startActionSync(mContext);
                    Toast.makeText(mContext, "名片交换成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "名片交换失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /***
     * 名片引荐
     *
     * @param context       上下文
     * @param toCardId      被引荐的名片id
     * @param toUserId      被引荐的userid
     * @param to_head_img   被介绍人的头像
     * @param to_name       被介绍人的姓名
     * @return void    返回类型
     */
    public void introduce(Context context, String toCardId, int toUserId, String to_head_img, String to_name) {

        // Only packs the four values into extras for the introduction screen; nothing is
        // validated, so null ids or names pass straight through.
        Intent refressIntent = new Intent(context, RefereeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RefereeActivity.INTRODUCE_CARD_ID, toCardId);
        bundle.putInt(RefereeActivity.INTRODUCE_USER_ID, toUserId);
        bundle.putString(RefereeActivity.HEAD_IMG_URL, to_head_img);
        bundle.putString(RefereeActivity.INTRODUCE_NAME, to_name);
        refressIntent.putExtras(bundle);
        context.startActivity(refressIntent);
    }

    /***
     * 通过当前应用的用户userId获取我的好友
     *
     * @param activity 上下文
     * @return void    返回类型
     */
    public void getMyFriendAAndBCardsByUId(final ActionBarActivity activity) {

        // Loads the current user's friend cards and posts the raw List<Card> on the EventBus with
        // no tag.
        final LoaderManager.LoaderCallbacks<Cursor> myFriendAAndBLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader onCreateLoader(int id, Bundle args) {
                // Selects rows held by the current user where the owner is neither that user nor
                // 0, flag is 0, and type is one of five values. The arguments fill the
                // placeholders in order: userId twice, then 1, 10, 11, 30 and 2 for the IN list.
                String mSelectionClause = "holder = ? AND owner != ? AND owner !=0 AND flag = 0 AND type IN (?,?,?,?,?)";
                int userId = YunPianApplication.getApplication().getUser_2().getUserId();
                String[] mSelectionArgs = {"" + userId, "" + userId, "1", "10", "11", "30", "2"};// 选定A和B的类型
                return new CursorLoader(activity, CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs,
                        "card_id asc");
            }

            @Override
            public void onLoadFinished(Loader loader, Cursor data) {
                // An empty or null cursor posts nothing, so subscribers get no event at all when
                // the user has no matching cards.
                if (data != null && data.getCount() > 0) {
                    List<Card> cards = Card.extract_card(data);
                    EventBus.getDefault().post(cards);
                }
            }

            @Override
            public void onLoaderReset(Loader loader) {
            }
        };

        // Loader id 0; initLoader reuses an existing loader with that id on the activity instead
        // of running a new query.
        activity.getSupportLoaderManager().initLoader(0, null, myFriendAAndBLoaderCallbacks);
    }

    /**
     * Carries one card, or null when the lookup found nothing, to subscribers listening on a tag.
     */
    public class GetCardEvent {
        public Card card;
    }

    /**
     * Looks up a single card held by the current user by its card id and posts it under the
     * "msg_to_detail_activity" tag; isResetLoader chooses between reusing and rebuilding loader 1.
     */
    public void getCardByCardId(final FragmentActivity activity, final String cardId, final boolean isResetLoader) {

        // One event instance is created per call and shared by every delivery of that loader, so
        // each load overwrites and reposts the same object.
        final GetCardEvent event = new GetCardEvent();

        final LoaderManager.LoaderCallbacks<Cursor> loaderManagerCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

                // flag != 1 admits every other flag value, which is looser than the flag = 0 used
                // by the friend-list queries.
                String mSelectionClause = "holder = ? AND card_id = ? AND flag != 1";
                final int userId = YunPianApplication.getApplication().getUser_2().getUserId();
                String[] mSelectionArgs = {"" + userId, cardId};
                // Builds the loader on the controller's own context rather than on the activity
                // passed in.
                return new CursorLoader(mContext, CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Cleared first so that a reload with no rows posts null instead of repeating the
                // previously found card.
                event.card = null;
                if (data != null && data.getCount() > 0) {
                    List<Card> cards = Card.extract_card(data);
                    if (cards != null && !cards.isEmpty()) {
                        Card card = cards.get(0);
                        event.card = card;
                    }
                }
                // Posted on every load, empty or not, so the detail screen always gets an answer,
                // possibly with a null card.
                EventBus.getDefault().post(event, "msg_to_detail_activity");
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };

        // initLoader keeps an existing loader 1 and its old arguments, so a different cardId would
        // not be queried. restartLoader discards that loader and calls onCreateLoader again with
        // the cardId captured by this call.
        if (!isResetLoader) {
            activity.getSupportLoaderManager().initLoader(1, null, loaderManagerCallbacks);
        } else {
            activity.getSupportLoaderManager().restartLoader(1, null, loaderManagerCallbacks);
        }
    }

    /**
     * Finds a card that the given owner holds of themselves and posts it under the caller's tag.
     */
    public void getCardByOwnerId(final FragmentActivity activity, final int ownerId, final String tag) {

        final GetCardEvent event = new GetCardEvent();

        final LoaderManager.LoaderCallbacks<Cursor> loaderManagerCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

                String mSelectionClause = "holder = ? AND owner = ? AND flag = 0";
                // Both holder and owner are bound to ownerId, so only self-held cards with flag 0
                // match.
                String[] mSelectionArgs = {"" + ownerId, "" + ownerId};
                return new CursorLoader(activity, CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                // Unlike getCardByCardId, nothing is posted when no rows match, and event.card
                // keeps whatever an earlier load set.
                if (data != null && data.getCount() > 0) {
                    List<Card> cards = Card.extract_card(data);
                    if (cards != null && !cards.isEmpty()) {
                        // A single card is used as is. Otherwise the first card with primary flag
                        // 1 wins and is posted immediately; without one, the first row is used.
                        // For rows [A flag 0, B flag 1], B is posted. No sort order is given, so
                        // "first" is provider order.
                        if (cards.size() == 1) {
                            event.card = cards.get(0);
                        } else {
                            // 优先选用主名片
                            for (Card card : cards) {
                                if (card.getPrimaryFlag() == 1) {
                                    event.card = card;
                                    EventBus.getDefault().post(event, tag);
                                    return;
                                }
                            }
                            event.card = cards.get(0);
                        }
                        EventBus.getDefault().post(event, tag);
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };

        // Fixed id 15 with initLoader only, so a later call on the same activity keeps the loader
        // created by the first call.
        activity.getSupportLoaderManager().initLoader(15, null, loaderManagerCallbacks);
    }

    /***
     * 通过userId展示好友名片
     *
     * @param categroy 好友所属分类
     * @param context 上下文
     * @param userId 展示详情的名片id
     * @param clearTop2Detail 是否清空top并显示详情
     * @return void    返回类型
     */
    public void showLocalCardInfo(Context context, String userId, int categroy, boolean clearTop2Detail) {

        // When no local card is found, the user id itself is sent as card_id, so the detail screen
        // receives either kind of id under the same key.
        String cardId = getLocalCardId(userId);
        Intent intent = new Intent();
        if (cardId == null) {
            intent.putExtra("card_id", userId);
        } else {
            intent.putExtra("card_id", cardId);
        }
        intent.putExtra("friend_type", categroy);
        intent.setClass(context, CardDetailActivity.class);
        // With CLEAR_TOP, an existing detail activity already in the task is brought forward and
        // the activities above it are finished.
        if (clearTop2Detail) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /***
     * 通过cardId展示推荐名片
     *
     * @param categroy 推荐分类
     * @param context 上下文
     * @param cardId 展示名片详情id
     * @return void    返回类型
     */
    public void showRecmmdCardInfo(Context context,  String cardId,int categroy) {
        // No local lookup here; the given id is passed through unchanged, along with the category.
        Intent intent = new Intent();
        intent.putExtra("card_id", cardId);
        intent.setClass(context, CardDetailActivity.class);
        intent.putExtra("friend_type", categroy);
        context.startActivity(intent);
    }

    /***
     * 交换来自临时好友列表的名片
     *
     * @param selectedList 到临时好友列表的类
     * @param resultCallbackListener 请求回调
     * @return void    返回类型
     */
    public void exchangeTempCardList(String fromCardId, List<TempFriendEntity> selectedList, CardRequest.ReqExchangeTempCardsListener resultCallbackListener) {
        // A null or empty list is rejected with an exception. A list whose entries are all
        // unchecked is not an error: the callback gets 0 at once and no request is sent.
        if (null == selectedList || selectedList.isEmpty()) {
            throw new IllegalArgumentException("tempFriendEntities can not be null or empty");
        }
        List<Map<String, String>> mapList = new ArrayList<>();
        // The current user's own name is what goes to the request as toName.
        String toName = YunPianApplication.getApplication().getUser_2().getName();
        // Each checked entry becomes one map of its recommend user id and card id; unchecked
        // entries are skipped.
        for (TempFriendEntity entity : selectedList) {
            if (entity.getIsChecked()) {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", "" + entity.getRecommendUserId());
                map.put("card_id", entity.getCardId());
                mapList.add(map);
            }
        }
        if (mapList.isEmpty()) {
            resultCallbackListener.onExchangeCardFinish(0);
            return;
        }
        CardRequest.exchangeTempCards(fromCardId, toName, mapList, resultCallbackListener);
    }

    /***
     * 添加临时交换名片位我的名片，并上传到服务器
     *
     * @param fromCardId 临时名片的proxy_cardid
     * @param card     临时名片
     * @return void    返回类型
     */
    public void addToMyCardList(String fromCardId, Card card) {

        // Sends a one-entry list containing only the card's mobile number to the add-to-my-cards
        // request.
        List<Map<String, String>> mapList = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", card.getMobile());
        mapList.add(map);
        if (!mapList.isEmpty()) {
            CardRequest.reqAddContactsToMyCards(mapList);
        }
    }

    /***
     * 名片请求联系人列表，获取在云片数据库中对应的名片绑定的mobile号码
     *
     * @param mobileList 联系人mobile集合
     * @return void    返回类型
     */
    public void getExistCardsByMobiles(List<String> mobileList) {
        // Null or empty input is logged and ignored, so no request is made.
        if (null == mobileList || mobileList.isEmpty()) {
            LogUtil.e("mobileList is null or empty");
            return;
        }
        List<Map<String, String>> mapList = new ArrayList<>();
        // One map per number in input order; duplicates and blank values are sent as given.
        for (String mobile : mobileList) {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            mapList.add(map);
        }
        CardRequest.getExistCardsByMobiles(mapList);
    }

    /**
     * resultCode 0 comes with a set of numbers, which may be empty; -1 means the query returned no
     * rows, and mobileSet stays null.
     */
    public class GetMyCardListMobilesEvent {
        public int resultCode;
        public Set<String> mobileSet;
    }

    /***
     * 获取我的名片夹中的mobile
     *
     * @param activity 上下文
     * @return void    返回类型
     */
    public void getMyCardListMobiles(final FragmentActivity activity) {

        // Only column data0 is read, which holds the phone number per the loop below.
        final String[] MOBILE_PROJECTION = {"data0"};
        final LoaderManager.LoaderCallbacks<Cursor> myFriendLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Cards held by the current user of type 30 or 31 whose flag is anything but 1.
                String mSelectionClause = "holder = ? AND type IN (?, ?) AND flag != 1";
                int userId = YunPianApplication.getApplication().getUser_2().getUserId();
                String[] mSelectionArgs = {"" + userId, "30", "31"};
                return new CursorLoader(activity, CardProvider.CONTENT_URI, MOBILE_PROJECTION, mSelectionClause, mSelectionArgs, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

                GetMyCardListMobilesEvent event = new GetMyCardListMobilesEvent();

                if (data != null && data.getCount() != 0) {
                    Set<String> mobileList = new HashSet<>();
                    // Rewinds the cursor so the loop visits every row even if the same cursor was
                    // read before, for example when a reused loader delivers it again.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        //data0里面存储的是电话
                        String mobile = data.getString(data.getColumnIndex("data0"));
                        if (mobile != null && !mobile.equals("")) {
                            // Hyphens and spaces are stripped before validation, so "12-34 56"
                            // becomes "123456". The set then merges numbers that differ only in
                            // such separators.
                            mobile = mobile.replaceAll("-", "");
                            mobile = mobile.replaceAll(" ", "");
                            if (CommonUtil.isMobile(mobile)) {
                                mobileList.add(mobile);
                            }
                        }
                    }

                    // Success is reported whenever rows exist, even if none held a valid mobile
                    // and the set is empty.
                    event.resultCode = 0;
                    event.mobileSet = mobileList;
                    EventBus.getDefault().post(event);
                } else {
                    event.resultCode = -1;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        };

        // Fixed loader id 10, reused by initLoader on later calls for the same activity.
        activity.getSupportLoaderManager().initLoader(10, null, myFriendLoaderCallbacks);
    }

    /**
     * resultCode 0 carries the extracted cards; -1 means no rows, with cards left null.
     */
    public class GetMyCardListEvent {
        public int resultCode;
        public List<Card> cards;
    }

    /***
     * 我的好友card列表
     *
     * @param activity 上下文
     * @return void    返回类型
     */
    public void getMyCardList(final FragmentActivity activity) {

        final LoaderManager.LoaderCallbacks<Cursor> myFriendLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

                // Same filter as the friend A/B query except that owner = 0 is not excluded.
                String mSelectionClause = "holder = ? AND owner != ? AND flag = 0 AND type IN (?,?,?,?,?)";
                int userId = YunPianApplication.getApplication().getUser_2().getUserId();
                String[] mSelectionArgs = {"" + userId, userId + "", "1", "10", "11", "30", "2"};
                return new CursorLoader(activity, CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelectionClause, mSelectionArgs, "card_id asc");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

                LogUtil.i("loadFinished time : " + TimeUtil.format(System.currentTimeMillis(), true));
                GetMyCardListEvent event = new GetMyCardListEvent();
                // Unlike getMyFriendAAndBCardsByUId, an event is posted even when there are no
                // rows, with resultCode -1.
                if (data != null && data.getCount() != 0) {
                    List<Card> cards = Card.extract_card(data);
                    event.resultCode = 0;
                    event.cards = cards;
                    EventBus.getDefault().post(event);
                } else {
                    event.resultCode = -1;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };
        // Fixed loader id 12.
        activity.getSupportLoaderManager().initLoader(12, null, myFriendLoaderCallbacks);
    }

    /***
     * 显示名片详情
     *
     * @param userId   要显示的名片的cardId
     * @return void     返回类型
     */
    public void showAutoCardDetail(String userId, int category) {

        // The id is first resolved through getLocalCardId and used unchanged when there is no
        // local match; the activity is started from the controller's context.
        String cardId = getLocalCardId(userId);
        Intent intent = new Intent(mContext, CardDetailActivity.class);
        if (cardId == null) {
            intent.putExtra("card_id", userId);
        } else {
            intent.putExtra("card_id", cardId);
        }
        intent.putExtra("friend_type", category);
        mContext.startActivity(intent);
    }

    /***
     * 显示名片详情
     *
     * @param toUserId   要显示的名片的userId
     * @return void     返回类型
     */
    public void showAutoCardDetail(int toUserId) {

        // Checked before any thread is started, so an offline device only gets a toast.
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            return;
        }

        // Copied into a final local so the anonymous Runnable can read it.
        final int _toUserId = toUserId;

        //获取与ta之间的好友关系type，再显示名片
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Callback<ResponseBean.DynUserRelationInfo> dynUserRelationInfoCallback = new Callback<ResponseBean.DynUserRelationInfo>() {
                    @Override
                    public void success(ResponseBean.DynUserRelationInfo dynUserRelationInfo, Response response) {
                        // A non-zero result shows a no-response toast. Otherwise the returned
                        // cardId and category go to the String overload, which runs getLocalCardId
                        // on that id before opening the detail screen.
                        if (dynUserRelationInfo.result_code != 0) {
                            CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_LONG);
                        } else {
                            showAutoCardDetail(dynUserRelationInfo.cardId, dynUserRelationInfo.category);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                    }
                };

                // An exception while building or sending the request is only logged; the user sees
                // no toast in that case.
                try {
                    int fromUserId = YunPianApplication.getApplication().getUser_2().getUserId();
                    RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
                    cardInterface.getRelationbyUserId(_toUserId, fromUserId, dynUserRelationInfoCallback);
                } catch (Exception e) {
                    LogUtil.e(e.getMessage());
                }
            }
        });
        // The relation lookup runs on a fresh thread per call, so this method returns before any
        // result arrives.
        thread.start();
    }
}
