/*
 * Static helpers that send asynchronous card, friend, exchange, record and short-link requests
 * through Retrofit interfaces made by RequestBuilder, then turn each reply into app entities.
 * Every method checks network availability before it builds a request; when offline it reports
 * NERWORK_NOT_AVAILABLE at once and sends nothing. Results reach callers in one of two ways: some
 * methods call a listener passed in, and the rest fill an event object and post it on the default
 * EventBus, with toShortUrl posting under a caller-supplied tag. Any Retrofit failure is reported
 * as REQUEST_FAILED. If building the interface or reading the account throws, the exception is
 * only logged, and that call delivers no result.
 */
package com.valnetec.yunpian.app.network;

import android.content.Context;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.entity.ExistCardInfoEntity;
import com.valnetec.yunpian.app.entity.MyFriendEntity;
import com.valnetec.yunpian.app.entity.MyMoneyEntity;
import com.valnetec.yunpian.app.entity.TempFriendEntity;
import com.valnetec.yunpian.app.network.entity.CardBundleObject;
import com.valnetec.yunpian.app.network.entity.MyFriendObject;
import com.valnetec.yunpian.app.network.entity.MyRecordsObject;
import com.valnetec.yunpian.app.network.entity.RegisteredUserObject;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 网络请求
 */
public class CardRequest {
    /* 没有匹配的名片数据 */
    public static final int NO_EXIST_CARD_DATA = 200;

    public static final int EXCHANGE_NETWORK_ERROR = 201;

    /**
     * Key used in reqAddContactsToMyCards to read the phone number out of each contact map the
     * server returns.
     */
    public static final String KEY_MOBILE = "mobile";

    /**
     * 匹配指定手机号码的名片关系
     *
     * @param mobile
     */
    public static void getExistCardsByMobile(String mobile, final ReqeustExistCardListener listener) {
        // Offline callers get a null map rather than an empty one, so listeners must check for
        // null before reading items.
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            listener.onRequestFinish(ResponseCode.NERWORK_NOT_AVAILABLE, null);
            return;
        }

        // On success, the callback groups each server entry's cards into a list and keys the list
        // by the card_id of its first card.
        Callback<ResponseBean.ExistCardsResult> cb = new Callback<ResponseBean.ExistCardsResult>() {
            @Override
            public void success(ResponseBean.ExistCardsResult existCardsResult, Response response) {
                Map<String, List<CardItem>> cardItemMaps = new HashMap<String, List<CardItem>>();
                // A null or empty array is reported as NO_EXIST_CARD_DATA with an empty but
                // non-null map, not with the server's own result code.
                if (existCardsResult.exist_card_array != null && !existCardsResult.exist_card_array.isEmpty()) {
                    for (ResponseBean.ExistCardsInfo existCardsInfo : existCardsResult.exist_card_array) {
                        List<CardItem> cardItems = new ArrayList<CardItem>();
                        for (CardBundleObject cardBundleObject : existCardsInfo.card) {
                            CardItem cardItem = cardBundleObject.toCardItem();
                            cardItems.add(cardItem);
                        }
                        // An entry whose card list is empty is skipped. Two entries whose first
                        // cards share a card_id collide: the later put replaces the earlier list,
                        // so the map can hold fewer keys than the array has entries.
                        if (!cardItems.isEmpty()) {
                            /* key是card_id，value为该card_id对应的名片信息 */
                            String cardId = cardItems.get(0).card_id;
                            cardItemMaps.put(cardId, cardItems);
                        }
                    }
                    // The server's result_code is passed through unchanged, even when every entry
                    // was skipped and the map is empty.
                    listener.onRequestFinish(existCardsResult.result_code, cardItemMaps);
                } else {
                    listener.onRequestFinish(NO_EXIST_CARD_DATA, cardItemMaps);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                listener.onRequestFinish(ResponseCode.REQUEST_FAILED, null);
            }
        };
        // The user id comes from the current account. If reading it or building the interface
        // throws, the catch only logs the message and the listener gets no call from this method.
        RequestInterface.CardInterface cardInterface;
        try {
            int userId = YunPianApplication.getApplication().getAccount().getUserId();
            cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.get_exist_cards(userId, mobile, cb);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }
    
    /**
     * 获取指定手机号码的临时商友
     *
     * @param mobile
     */
    public static void getTempFirend(String mobile, final ReqeustTempFriendListener listener) {
        // As in getExistCardsByMobile, the listener receives a null list on the offline and
        // failure paths and a non-null list after any server reply.
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            listener.onRequestFinish(ResponseCode.NERWORK_NOT_AVAILABLE, null);
            return;
        }
        Callback<ResponseBean.TempFriendResult> cb = new Callback<ResponseBean.TempFriendResult>() {
            @Override
            public void success(ResponseBean.TempFriendResult tempFriendResult, Response response) {
                List<TempFriendEntity> tempFriendEntities = new ArrayList<TempFriendEntity>();
                if (tempFriendResult.temp_friend_array != null) {
                    for (ResponseBean.TempFriend tempFriend : tempFriendResult.temp_friend_array) {
                        // The display name joins first_name and last_name with no separator, so
                        // "A" and "B" give "AB". A null part becomes the text "null" under Java
                        // string concatenation, so null and "B" give "nullB".
                        tempFriendEntities.add(new TempFriendEntity(tempFriend.recommend_user_id, tempFriend.card_id,
                                tempFriend.first_name + tempFriend.last_name, tempFriend.avatar, tempFriend.company));
                    }
                }
                // When temp_friend_array is null, the server code is still forwarded, along with
                // an empty list.
                listener.onRequestFinish(tempFriendResult.result_code, tempFriendEntities);
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                listener.onRequestFinish(ResponseCode.REQUEST_FAILED, null);
            }
        };
        try {
            int userId = YunPianApplication.getApplication().getAccount().getUserId();
            RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.get_temp_friend(userId, mobile, cb);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 匹配指定手机号码的名片关系
     *
     * @param params
     */
    public static void getExistCardsByMobiles(List<Map<String, String>> params) {
        // This precondition runs before the network check, so null or empty params throw to the
        // caller and no event is posted.
        if (params == null || params.isEmpty()) {
            throw new NullPointerException("params is null or empty");
        }

        // One event instance is created per call and captured by the callback, which fills it in
        // and posts it exactly once on whichever path runs.
        final ReqExistCardsEvent event = new ReqExistCardsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.ExistCardsResult> cb = new Callback<ResponseBean.ExistCardsResult>() {
            @Override
            public void success(ResponseBean.ExistCardsResult existCardsResult, Response response) {
                
                // Unlike the single-mobile variant, entries are not merged by card id. Each server
                // entry becomes its own ExistCardInfoEntity with its auth_card, mobile and
                // card_id, even when its card list is empty.
                if (existCardsResult.exist_card_array != null && !existCardsResult.exist_card_array.isEmpty()) {
                    List<ExistCardInfoEntity> existCardInfoEntities = new ArrayList<ExistCardInfoEntity>();
                    for (ResponseBean.ExistCardsInfo existCardsInfo : existCardsResult.exist_card_array) {
                        List<CardItem> cardItems = new ArrayList<CardItem>();
                        for (CardBundleObject cardBundleObject : existCardsInfo.card) {
                            cardItems.add(cardBundleObject.toCardItem());
                        }
                        ExistCardInfoEntity entity = new ExistCardInfoEntity(existCardsInfo.auth_card, existCardsInfo.mobile, existCardsInfo.card_id, cardItems);
                        existCardInfoEntities.add(entity);
                    }
                    event.resultCode = existCardsResult.result_code;
                    event.existCardInfoEntities = existCardInfoEntities;
                } else {
                    // On this path existCardInfoEntities stays null, so subscribers should check
                    // resultCode before reading the list.
                    event.resultCode = NO_EXIST_CARD_DATA;
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
                LogUtil.e(error.getMessage());
            }
        };
        RequestInterface.CardInterface cardInterface;
        try {
            // This request sends no user id, only the caller's list of parameter maps.
            cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.getCardsByMobiles(params, cb);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 交换临时名片
     *
     * @param cardList
     */
    public static void exchangeTempCards(String cardId, String mobile, List<Map<String, String>> cardList,
                                         final ReqExchangeTempCardsListener listener) {
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            // This listener receives only a result code. There is no payload to null-check.
            listener.onExchangeCardFinish(ResponseCode.NERWORK_NOT_AVAILABLE);
            return;
        }

        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {
            @Override
            public void success(ResponseBean.BaseResult baseResult, Response response) {
                // The server's result_code is handed over as is. What counts as success is left to
                // the listener.
                listener.onExchangeCardFinish(baseResult.result_code);
            }

            @Override
            public void failure(RetrofitError error) {
                // This failure path shows the no-respond message as a short toast, where the other
                // methods show network_error as a long one.
                CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
                listener.onExchangeCardFinish(ResponseCode.REQUEST_FAILED);
            }
        };

        RequestInterface.CardInterface cardInterface;
        try {
            int userId = YunPianApplication.getApplication().getAccount().getUserId();
            cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.register_exchange(userId, cardId, mobile, cardList, cb);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 与通讯录中的联系人交换名片，把他们加入我的名片夹
     *
     * @param contacts 每项含 mobile
     */
    public static void reqAddContactsToMyCards(List<Map<String, String>> contacts) {
        // resultCode: 205 offline, 404 failure, otherwise the server's code; mobileList holds the
        // mobiles the server exchanged with.
        final ReqAddContatctsEvent event = new ReqAddContatctsEvent();
        // Offline, the event is posted with mobileList still null. Only a server reply sets it to
        // a list.
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.ContactsResult> cb = new Callback<ResponseBean.ContactsResult>() {
            @Override
            public void success(ResponseBean.ContactsResult contactsResult, Response response) {
                event.resultCode = contactsResult.result_code;
                // After any server reply, mobileList is non-null. It is empty when
                // exchange_mobile_array is null or no entry has contact info.
                event.mobileList = new ArrayList<String>();
                if (contactsResult.exchange_mobile_array != null) {
                    for (ResponseBean.ContactRsltInfo info : contactsResult.exchange_mobile_array) {
                        // Entries with no contactInfo map are skipped, so mobileList may be
                        // shorter than the array.
                        if (info.contactInfo != null) {
                            event.mobileList.add(info.contactInfo.get(KEY_MOBILE));
                        }
                    }
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
                LogUtil.e(error.getMessage());
            }
        };
        try {
            // The exchange is made from the account's primary card. Reading that id needs a
            // Context, so the application object is passed in.
            Context context = YunPianApplication.getApplication();
            int userId = YunPianApplication.getApplication().getAccount().getUserId();
            String cardId = YunPianApplication.getApplication().getAccount().getPrimaryCardId(context);
            RequestInterface.ExchangeInterface exchangeInterface = RequestBuilder.build(RequestInterface.ExchangeInterface.class);
            exchangeInterface.contacts_exchange(userId, cardId, contacts, cb);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    /**
     * 获取分享的短链接地址
     *
     * @param origUrl
     */
    public static void toShortUrl(final String origUrl, final String tag) {
        // Every path sets shortUrl before posting, falling back to origUrl when offline, on a
        // non-zero server code, or on failure. Subscribers can therefore always share
        // event.shortUrl. No toast is shown anywhere in this method.
        final ShortUrlEvent event = new ShortUrlEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            event.shortUrl = origUrl;
            // Posting under the caller's tag lets several screens ask for short links at once,
            // with each receiving only the event posted under its own tag.
            EventBus.getDefault().post(event, tag);
            return;
        }
        Callback<ResponseBean.ShortUrlResult> cb = new Callback<ResponseBean.ShortUrlResult>() {
            @Override
            public void success(ResponseBean.ShortUrlResult shortUrlResult, Response response) {
                String shortUrl;
                // Server codes are reduced to two values. For example, a server code of 3 yields
                // resultCode 1 with shortUrl equal to origUrl, while code 0 yields resultCode 0
                // with the server's short_url.
                if (shortUrlResult.result_code == 0) {
                    event.resultCode = 0;
                    shortUrl = shortUrlResult.short_url;
                } else {
                    event.resultCode = 1;
                    shortUrl = origUrl;
                }
                event.shortUrl = shortUrl;
                EventBus.getDefault().post(event, tag);
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure stores REQUEST_FAILED rather than 1, so subscribers see three kinds of
                // non-zero code: offline, server rejection (1) and failure.
                event.resultCode = ResponseCode.REQUEST_FAILED;
                event.shortUrl = origUrl;
                EventBus.getDefault().post(event, tag);
            }
        };
        RequestInterface.SpreadInterface spreadInterface;
        try {
            spreadInterface = RequestBuilder.build(RequestInterface.SpreadInterface.class);
            spreadInterface.short_url(origUrl, cb);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

    }

    /**
     * 获取我的名片夹所有好友
     *
     * @param userId
     */
    public static void getMyFriends(int userId) {
        final GetMyFriendsEvent event = new GetMyFriendsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.GetMyFriendsResult> cb = new Callback<ResponseBean.GetMyFriendsResult>() {
            @Override
            public void success(ResponseBean.GetMyFriendsResult getMyFriendsResult, Response response) {
                // A non-zero server code is posted at once with myFriends left null.
                if (getMyFriendsResult.result_code != 0) {
                    event.resultCode = getMyFriendsResult.result_code;
                    EventBus.getDefault().post(event);
                    return;
                }
                // This check always holds here, because every non-zero code returned above.
                if (getMyFriendsResult.result_code == 0) {
                    /* 获取成功 */
                    event.resultCode = 0;
                    List<MyFriendEntity> myFriendEntities = new ArrayList<MyFriendEntity>();
                    // Each server object is wrapped in a MyFriendEntity, and the list is then
                    // sorted by that class's natural ordering. The display order therefore depends
                    // on MyFriendEntity's compareTo.
                    for (MyFriendObject object : getMyFriendsResult.my_friends) {
                        MyFriendEntity entity = new MyFriendEntity(object);
                        myFriendEntities.add(entity);
                    }
                    /* 排序 */
                    Collections.sort(myFriendEntities);
                    event.myFriends = myFriendEntities;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }
        };
        try {
            RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.getMyFriends(userId, cb);
        } catch (Exception ex) {
            // An exception here is only printed. No GetMyFriendsEvent is posted, so a subscriber
            // waiting for one gets nothing.
            ex.printStackTrace();
        }
    }

    /**
     * 获取持有我名片的好友
     *
     * @param userId
     */
    public static void getHoldMyCardFriends(int userId) {
        // This method posts the same GetMyFriendsEvent type as getMyFriends. Subscribers cannot
        // tell a holders result from a friends result by event type alone.
        final GetMyFriendsEvent event = new GetMyFriendsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.GetHoldMyCardFriendsResult> cb = new Callback<ResponseBean.GetHoldMyCardFriendsResult>() {
            @Override
            public void success(ResponseBean.GetHoldMyCardFriendsResult getMyFriendsResult, Response response) {
                if (getMyFriendsResult.result_code != 0) {
                    event.resultCode = getMyFriendsResult.result_code;
                    EventBus.getDefault().post(event);
                    return;
                }
                if (getMyFriendsResult.result_code == 0) {
                    /* 获取成功 */
                    event.resultCode = 0;
                    List<MyFriendEntity> myFriendEntities = new ArrayList<MyFriendEntity>();
                    // Card holders come from my_card_holders but are converted and sorted exactly
                    // as in getMyFriends.
                    for (MyFriendObject object : getMyFriendsResult.my_card_holders) {
                        MyFriendEntity entity = new MyFriendEntity(object);
                        myFriendEntities.add(entity);
                    }
                    /* 排序 */
                    Collections.sort(myFriendEntities);
                    event.myFriends = myFriendEntities;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }
        };
        try {
            RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.getMyCardHolders(userId, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取我的连接记录
     *
     * @param userId 用户个人账号
     * @param id     记录ID
     */
    public static void getMyConnectionRecords(int userId, int id) {
        final GetMyConnectionRecordsEvent event = new GetMyConnectionRecordsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.GetMyConnectionRecordsResult> cb = new Callback<ResponseBean.GetMyConnectionRecordsResult>() {
            @Override
            public void success(ResponseBean.GetMyConnectionRecordsResult getMyConnectionRecordsResult, Response response) {
                // The server code is copied first, so a non-zero code is still posted, with
                // myMoneyEntities left null.
                event.resultCode = getMyConnectionRecordsResult.result_code;
                if (getMyConnectionRecordsResult.result_code == 0) {
                    // A zero code with a null record array also leaves myMoneyEntities null, so
                    // subscribers must null-check even on success.
                    if (getMyConnectionRecordsResult.my_connection_records != null) {
                        List<MyMoneyEntity> myMoneyEntities = new ArrayList<MyMoneyEntity>();
                        for (MyRecordsObject object : getMyConnectionRecordsResult.my_connection_records) {
                            // Each record's _id, type, value, desp and create_time are copied in
                            // that order into the MyMoneyEntity constructor.
                            MyMoneyEntity entity = new MyMoneyEntity(object._id, object.type,
                                    object.value, object.desp, object.create_time);
                            myMoneyEntities.add(entity);
                        }
                        event.myMoneyEntities = myMoneyEntities;
                    }
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }

        };
        try {
            RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            // The id argument is forwarded unchanged next to userId. Its meaning as a starting
            // point or filter is decided by the server.
            cardInterface.getMyConnetctionRecords(userId, id, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取我的荣耀记录
     *
     * @param userId 用户个人账号
     * @param id     记录ID
     */
    public static void getMyGloryRecords(int userId, int id) {
        // Glory records reuse GetMyConnectionRecordsEvent, so one subscriber to that type receives
        // both connection and glory results with no field telling them apart.
        final GetMyConnectionRecordsEvent event = new GetMyConnectionRecordsEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.GetGloryRecordsResult> cb = new Callback<ResponseBean.GetGloryRecordsResult>() {
            @Override
            public void success(ResponseBean.GetGloryRecordsResult getMyConnectionRecordsResult, Response response) {
                event.resultCode = getMyConnectionRecordsResult.result_code;
                if (getMyConnectionRecordsResult.result_code == 0) {
                    // As with connection records, myMoneyEntities stays null unless the code is 0
                    // and my_glory_records is non-null.
                    if (getMyConnectionRecordsResult.my_glory_records != null) {
                        List<MyMoneyEntity> myMoneyEntities = new ArrayList<MyMoneyEntity>();
                        for (MyRecordsObject object : getMyConnectionRecordsResult.my_glory_records) {
                            MyMoneyEntity entity = new MyMoneyEntity(object._id, object.type,
                                    object.value, object.desp, object.create_time);
                            myMoneyEntities.add(entity);
                        }
                        event.myMoneyEntities = myMoneyEntities;
                    }
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }
        };
        try {
            RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.getMyGloryRecords(userId, id, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取指定手机号码已注册的系统用户
     *
     * @param userId
     * @param params
     */
    public static void getRegisteredUsers(int userId, List<Map<String, String>> params) {
        final GetRegisteredUsersEvent event = new GetRegisteredUsersEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.GetRegisteredUsersResult> cb = new Callback<ResponseBean.GetRegisteredUsersResult>() {
            @Override
            public void success(ResponseBean.GetRegisteredUsersResult getRegisteredUsersResult, Response response) {
                event.resultCode = getRegisteredUsersResult.result_code;
                // The server's registered_users list is passed through without conversion or
                // copying, and may be null whatever the result code.
                event.registeredUserEntities = getRegisteredUsersResult.registered_users;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                CommonUtil.showToast(R.string.network_error, Toast.LENGTH_LONG);
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }

        };
        try {
            RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
            cardInterface.getRegisteredUsers(userId, params, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 与已注册用户交换名片
     *
     * @param fromUserId 发起者的用户账号
     * @param fromCardId 发起者的名片ID
     * @param toUserId   接收者的用户账号
     * @param toCardId   接收者的名片ID
     */
    public static void exchangeWithRegisteredUsers(int fromUserId, String fromCardId, int toUserId, String toCardId) {
        // The result is posted as a plain BaseResultEvent that carries only a result code. No
        // toast is shown on either the success or the failure path here.
        final ResponseBean.BaseResultEvent event = new ResponseBean.BaseResultEvent();
        if (!CommonUtil.isNetworkAvailable()) {
            CommonUtil.showToast(R.string.network_not_available, Toast.LENGTH_LONG);
            event.resultCode = ResponseCode.NERWORK_NOT_AVAILABLE;
            EventBus.getDefault().post(event);
            return;
        }
        Callback<ResponseBean.BaseResult> cb = new Callback<ResponseBean.BaseResult>() {
            @Override
            public void success(ResponseBean.BaseResult baseResult, Response response) {
                event.resultCode = baseResult.result_code;
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(RetrofitError error) {
                event.resultCode = ResponseCode.REQUEST_FAILED;
                EventBus.getDefault().post(event);
            }

        };
        try {
            RequestInterface.ExchangeInterface exchangeInterface = RequestBuilder.build(RequestInterface.ExchangeInterface.class);
            // Both parties' user ids and card ids are sent in one call. The caller is responsible
            // for passing the initiator first and the receiver second.
            exchangeInterface.exchangeWithRegisteredUsers(fromUserId, fromCardId, toUserId, toCardId, cb);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called back by getExistCardsByMobile. items is null offline or on failure, and otherwise a
     * map, possibly empty, from a card_id to its cards.
     */
    public static interface ReqeustExistCardListener {
        public void onRequestFinish(int resultCode, Map<String, List<CardItem>> items);
    }

    /**
     * Event posted by getExistCardsByMobiles. existCardInfoEntities is set only when the server
     * returned a non-empty array.
     */
    public static class ReqExistCardsEvent {
        public int resultCode;
        public List<ExistCardInfoEntity> existCardInfoEntities;
    }

    /**
     * Called back by getTempFirend. The list is null offline or on failure, and otherwise non-null
     * but possibly empty.
     */
    public static interface ReqeustTempFriendListener {
        public void onRequestFinish(int resultCode, List<TempFriendEntity> tempFriendEntities);
    }

    /**
     * Called back by exchangeTempCards with the offline code, the failure code or the server's
     * result_code.
     */
    public static interface ReqExchangeTempCardsListener {
        public void onExchangeCardFinish(int resultCode);
    }

    /**
     * Event posted by reqAddContactsToMyCards. mobileList is null unless a server reply arrived.
     */
    public static class ReqAddContatctsEvent extends ResponseBean.BaseResultEvent {
        public List<String> mobileList;
    }

    /**
     * Event posted under a tag by toShortUrl. shortUrl is always filled, either with the short
     * link or with the original URL.
     */
    public static class ShortUrlEvent extends ResponseBean.BaseResultEvent {
        public String shortUrl;
    }

    /**
     * Shared by getMyFriends and getHoldMyCardFriends. myFriends is sorted and set only when the
     * server code is 0.
     */
    public static class GetMyFriendsEvent extends ResponseBean.BaseResultEvent {
        public List<MyFriendEntity> myFriends;
    }

    /**
     * Shared by getMyConnectionRecords and getMyGloryRecords. myMoneyEntities is null unless the
     * code is 0 and records were returned.
     */
    public static class GetMyConnectionRecordsEvent extends ResponseBean.BaseResultEvent {
        public List<MyMoneyEntity> myMoneyEntities;
    }

    /**
     * Posted by getRegisteredUsers, holding the server's registered_users list exactly as
     * received.
     */
    public static class GetRegisteredUsersEvent extends ResponseBean.BaseResultEvent {
        public List<RegisteredUserObject> registeredUserEntities;
    }

}
