/*
 * Keeps the current user's session and per-user settings in one obscured shared-preferences file,
 * written through a single editor created in the constructor. The constructor loads name, ids,
 * login flag and token into fields, and most other values are read from preferences on each call.
 * updateUserData records a login, while setAccountException and setDoubleLogin mark the session
 * ended; checkLogin later turns those flags into a redirect to the login screen. logoutUser and
 * conflictUser end the server session, XMPP and JPush registration, wipe local state through
 * _clear, then navigate.
 */
package com.valnetec.yunpian.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.SparseArray;

import com.valnetec.yunpian.app.activity.loginandregist.LoginActivity;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.controller.LoginManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.entity.PhoneHeadEntity;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppManager;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppProtocol;
import com.valnetec.yunpian.app.util.JPushUtil;
import com.valnetec.yunpian.app.util.ObscuredSharedPreferences;
import com.valnetec.yunpian.app.util.XmlUtil;

import java.util.ArrayList;
import java.util.Date;

public class User {
    /** 共享参数的文件名 */
    public static final String CURRENT_USER_PREF_NAME = "currentUser";
    
    public static final String KEY_NAME = "name";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_EXPIRE_TIME = "tokenExpireTime";
    public static final String KEY_VERIFY_CODE = "verify_code";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_IS_LOGIN = "isLoggedIn";
    public static final String KEY_EXTERNAL_ID = "eid";
    public static final String KEY_ACCOUNT_EXCEPTION = "account_exception";
    public static final String KEY_DOUBLE_LOGIN = "double_login";
    public static final String KEY_PRIMARY_CARD_ID = "primary_card_id";
    public static final String KEY_VER_UPDATE_TIME = "ver_update_time";
    public static final String KEY_SYNC_CONTACT_TIME = "sync_contact_time";
    public static final String KEY_PULL_INFO_TIME = "pull_info_time";
    public static final String KEY_NEW_CARD_TIP_TIME = "new_card_tip_time";
    public static final String KEY_LOGIN_SERVER_TIMESTAMP = "login_server_timestamp";
    public static final String KEY_CARD_INTEGRITY = "is_card_integrity";
    public static final String KEY_CHAT_CONTENT = "chat_content";
    public static final String KEY_FRIEND_NUM = "friend_num";
    public static final String KEY_FOLLOWED_NUM = "followed_num";

    private static final String TAG = User.class.getSimpleName();
    Context _mContext;
    ObscuredSharedPreferences mCurrentUserObscurePref;
    /**
     * One editor is reused by every setter, and each write path calls commit right after its puts.
     */
    ObscuredSharedPreferences.Editor mCurrentUsereditor;
    private String mName;
    private String mToken;
    private Long mTokenExpireTime;
    private boolean mIsLogedIn;
    private int mUserId;
    private String mExternalUserId;
    private String mPrimaryCardId = null;
    private String mHeadImageUrl = null;
    /**
     * Card ids of the user's own cards keyed by int; in this class entries are only removed, by
     * rmSelfCardId, or cleared, by _clear.
     */
    private SparseArray<String> mSelfCardIds = new SparseArray<String>();
    private int mCardIntegrity;
    private static final String BASE_URL = "http://www.images.example/yunpian/head_image/";
    /**
     * Card-integrity codes stored under KEY_CARD_INTEGRITY. CARD_INTEGRITY_FLAG_NOT_EXI is also
     * what getCardIntegrity returns when nothing is stored, for example right after a login or
     * logout clears the key.
     */
    public static final int CARD_INTEGRITY_FLAG_NOT_EXI = 2;
    public static final int CARD_INTEGRITY_NO = 1;
    public static final int CARD_TNTEGRITY_YES = 0;
    
    /**
     * Missing keys fall back to null, 0 or false, so a fresh install yields a logged-out user with
     * id 0 and no token; other keys are not cached and are read from preferences on each getter
     * call.
     */
    public User(Context context) {
        _mContext = context;
        mCurrentUserObscurePref = ObscuredSharedPreferences.getPrefs(_mContext, CURRENT_USER_PREF_NAME, Context.MODE_PRIVATE);
        mCurrentUsereditor = mCurrentUserObscurePref.edit();
        mName = mCurrentUserObscurePref.getString(KEY_NAME, null);
        mUserId = mCurrentUserObscurePref.getInt(KEY_USER_ID, 0);
        mExternalUserId = mCurrentUserObscurePref.getString(KEY_EXTERNAL_ID, null);
        mIsLogedIn = mCurrentUserObscurePref.getBoolean(KEY_IS_LOGIN, false);
        mToken = mCurrentUserObscurePref.getString(KEY_TOKEN, null);
        mTokenExpireTime = mCurrentUserObscurePref.getLong(KEY_TOKEN_EXPIRE_TIME, 0);
    }

    public void setToken(String token, int tokenExpireTime) {
        Log.i(TAG, "token set: " + (token != null) + " tokenExpireTime" + tokenExpireTime);
        // Expiry is stored in absolute epoch seconds: at 1,000,000,000 ms now and a
        // tokenExpireTime of 3600, it becomes 1,000,000 + 3600 = 1,003,600. A null token stores an
        // expiry of 0.
        long expire_secs = 0;
        if (token != null) {
            expire_secs = ((new Date().getTime()) / 1000) + tokenExpireTime;
        }
        Log.i(TAG, "tokenexpire_secs = " + expire_secs);
        mToken = token;
        mCurrentUsereditor.putString(KEY_TOKEN, mToken);
        mTokenExpireTime = expire_secs;
        mCurrentUsereditor.putLong(KEY_TOKEN_EXPIRE_TIME, mTokenExpireTime);
        mCurrentUsereditor.commit();
    }
    
    public void unsetToken() {
        Log.i(TAG, "unsetToken");
        mToken = null;
        mCurrentUsereditor.remove(KEY_TOKEN);
        mTokenExpireTime = (long) 0;
        mCurrentUsereditor.remove(KEY_TOKEN_EXPIRE_TIME);
        mCurrentUsereditor.commit();
    }

    public String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * Returns null both when no token is stored and once the current second reaches the expiry, so
     * callers cannot tell a missing token from an expired one. With an expiry of 1,003,600, a call
     * at second 1,003,600 already gets null.
     */
    public String getToken() {
        if (mToken == null) {
            Log.i(TAG, "mToken is null");
            return null;
        }
        Long now = (new Date().getTime()) / 1000;
        Log.i(TAG, "now= " + now + "mTokenExpireTime = " + mTokenExpireTime);
        if (now >= mTokenExpireTime) {
            return null;
        }
        else {
            return mToken;
        }
    }

    public String getPassword() {
        String password = mCurrentUserObscurePref.getString(KEY_PASSWORD, null);
        Log.i(TAG, "password set: " + (password != null));
        return password;
        
    }

    public String getVerifyCode() {
        String VerifyCode = mCurrentUserObscurePref.getString(KEY_VERIFY_CODE, null);
        Log.i(TAG, "VerifyCode set: " + (VerifyCode != null));
        return VerifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        mCurrentUsereditor.putString(KEY_VERIFY_CODE, verifyCode);
        mCurrentUsereditor.commit();
    }

    public int getFriendNum() {
        return mCurrentUserObscurePref.getInt(KEY_FRIEND_NUM, 0);
    }

    public void setFriendNum(int friendNum) {
        mCurrentUsereditor.putInt(KEY_FRIEND_NUM, friendNum);
        mCurrentUsereditor.commit();
    }

    public int getFollowedNum() {
        return mCurrentUserObscurePref.getInt(KEY_FOLLOWED_NUM, 0);
    }

    public void setFollowedNum(int followedNum) {
        mCurrentUsereditor.putInt(KEY_FOLLOWED_NUM, followedNum);
        mCurrentUsereditor.commit();
    }

    /**
     * Removes only the first entry whose value equals cardId, found by a linear scan; an id that
     * is absent leaves the array unchanged.
     */
    public void rmSelfCardId(String cardId) {
        for (int i = 0; i < mSelfCardIds.size(); i++) {
            if (mSelfCardIds.valueAt(i).equals(cardId)) {
                mSelfCardIds.removeAt(i);
                return;
            }
        }
    }

    public void setChatContent(String content) {
        mCurrentUsereditor.putString(KEY_CHAT_CONTENT, content);
        mCurrentUsereditor.commit();
    }

    public String getChatContent() {
        return mCurrentUserObscurePref.getString(KEY_CHAT_CONTENT, "");
    }
    
    public int getCardIntegrity() {
        return mCurrentUserObscurePref.getInt(KEY_CARD_INTEGRITY, CARD_INTEGRITY_FLAG_NOT_EXI);
    }

    public void setCardIntegrity(int cardIntegrty) {
        mCurrentUsereditor.putInt(User.KEY_CARD_INTEGRITY, cardIntegrty);
        mCardIntegrity = cardIntegrty;
        mCurrentUsereditor.commit();
    }

    /**
     * Clearing first stops the previous account's token, flags, card id, integrity and timestamps
     * from carrying over. Because the password key was cleared, a null password leaves none
     * stored. The token is not set here; setToken stores it separately.
     */
    public void updateUserData(String name, String password, int userId, String externalUserId,long login_server_timestamp) {
        // 更新User共享参数的内容
        clearUserSharedPrefrences();
        
        mName = name;
        mCurrentUsereditor.putString(KEY_NAME, mName);
        if (password != null) {
            mCurrentUsereditor.putString(KEY_PASSWORD, password);
        }
        mIsLogedIn = true;
        mCurrentUsereditor.putBoolean(KEY_IS_LOGIN, mIsLogedIn);
        mUserId = userId;
        mCurrentUsereditor.putInt(KEY_USER_ID, mUserId);
        mExternalUserId = externalUserId;
        mCurrentUsereditor.putString(KEY_EXTERNAL_ID, mExternalUserId);
        mCurrentUsereditor.putLong(KEY_LOGIN_SERVER_TIMESTAMP, login_server_timestamp);
        mCurrentUsereditor.commit();
    }

    /**
     * Without an activity, LoginActivity starts from the stored context, where
     * FLAG_ACTIVITY_NEW_TASK is required if that context is not an activity. From MainActivity it
     * goes to LoginActivity directly; from any other activity it returns to MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP instead of opening login. A non-null source activity is finished in
     * both cases.
     */
    private void redirectToLocalLogin(Activity srcActivity) {
        // login off
        if (srcActivity == null) {
            Intent i = new Intent(_mContext, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _mContext.startActivity(i);
        }
        else {
            if(srcActivity instanceof MainActivity) {
                Intent i = new Intent(srcActivity, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                srcActivity.startActivity(i);
            }
            else {
                Intent mainScreen = new Intent(srcActivity, MainActivity.class);
                mainScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                srcActivity.startActivity(mainScreen);
            }
            srcActivity.finish();
        }
    }
    /** 检查是否有登录 没有登录则按异常类型重定向 */
    public boolean checkLogin(ActionBarActivity srcActivity) {
        // Only the in-memory flag decides, so setAccountException and setDoubleLogin take effect
        // here at once. A stored double-login flag wins over the account-exception flag and leads
        // to startConflict; every other logged-out case goes through redirectToLocalLogin. A false
        // result means navigation has already been started.
        Log.d(TAG, "checkLogin: mIsLogedIn " + mIsLogedIn);
        if (isLoggedIn() == false) {
            if (mCurrentUserObscurePref.getBoolean(KEY_DOUBLE_LOGIN,
                    false)) {
                Log.d(TAG, "checkLogin: KEY_DOUBLE_LOGIN COME IN");
                startConflict(srcActivity);
            }//给重复登录的提示
            else if (mCurrentUserObscurePref.getBoolean(KEY_ACCOUNT_EXCEPTION,
                    false)) {
                redirectToLocalLogin(srcActivity);
            }
            else {
                redirectToLocalLogin(srcActivity);
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Uses the source activity as context when one is given, and the stored context otherwise;
     * FLAG_ACTIVITY_NEW_TASK lets the stored context start the activity. The extra under
     * LoginManager.ACCOUNT_EXCEPTION carries KEY_DOUBLE_LOGIN as its value.
     */
    private void startConflict(ActionBarActivity srcActivity) {
        Context context = srcActivity;
        if (context == null) {
            context = _mContext;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(LoginManager.ACCOUNT_EXCEPTION, KEY_DOUBLE_LOGIN);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        if (srcActivity != null) {
            srcActivity.finish();
        }
    }

    /**
     * Resets the stored keys and the in-memory fields together, so isLoggedIn, getToken, getUserId
     * and getPrimaryCardId all see a logged-out user afterwards; mUserId becomes 0.
     */
    private void _clear() {
        clearUserSharedPrefrences();
        mName = null;
        mIsLogedIn = false;
        mUserId = 0;
        mExternalUserId = null;
        mToken = null;
        mTokenExpireTime = (long) 0;
        mPrimaryCardId = null;
        mHeadImageUrl = null;
        mSelfCardIds.clear();
    }

    /**
     * Name, friend and followed counts and the new-card tip time are not removed here, so they
     * outlive logout and a new login. The single commit applies all removals at once.
     */
    private void clearUserSharedPrefrences() {
        mCurrentUsereditor.remove(KEY_PASSWORD);
        mCurrentUsereditor.remove(KEY_IS_LOGIN);
        mCurrentUsereditor.remove(KEY_VERIFY_CODE);
        mCurrentUsereditor.remove(KEY_USER_ID);
        mCurrentUsereditor.remove(KEY_EXTERNAL_ID);
        mCurrentUsereditor.remove(KEY_TOKEN);
        mCurrentUsereditor.remove(KEY_TOKEN_EXPIRE_TIME);
        mCurrentUsereditor.remove(KEY_ACCOUNT_EXCEPTION);
        mCurrentUsereditor.remove(KEY_DOUBLE_LOGIN);
        mCurrentUsereditor.remove(KEY_PRIMARY_CARD_ID);
        mCurrentUsereditor.remove(KEY_VER_UPDATE_TIME);
        mCurrentUsereditor.remove(KEY_SYNC_CONTACT_TIME);
        mCurrentUsereditor.remove(KEY_PULL_INFO_TIME);
        mCurrentUsereditor.remove(KEY_LOGIN_SERVER_TIMESTAMP);
        mCurrentUsereditor.remove(KEY_CARD_INTEGRITY);
        mCurrentUsereditor.remove(KEY_CHAT_CONTENT);
        mCurrentUsereditor.commit();
    }

    /**
     * Order matters: the server logout request goes first, then the best-effort local teardown,
     * then _clear, then navigation. The head image is saved before _clear because getPrimaryCard
     * filters on mUserId and getName reads mName, and _clear resets both.
     */
    public void logoutUser(Activity srcActivity) {
        // 调用服务器的退出登陆并删除JPush的ID
        ProviderFactory.getYunMoFangServiceProvider().requestLogout(srcActivity);
        
        //对登出进行了处理
        try {
            // Any exception here skips the rest of this block; a missing primary card only skips
            // saving the head. Local state is still cleared and the user is still redirected below.
            Context context = YunPianApplication.getApplication().getBaseContext();
            Card card = getPrimaryCard(context);
            if (card != null) {
                String headImgUrl = card.getHeadImgUrl();
                PhoneHeadEntity head = new PhoneHeadEntity(this.getName(), headImgUrl);
                XmlUtil.saveUserHeadToXml(srcActivity, head);
            }
            XmppProtocol oXmppProtocol = new XmppProtocol();
            oXmppProtocol.logout();
            JPushUtil jPushUtil = JPushUtil.getInstance();
            // JPush unregistration also reads mUserId, which still holds the logged-in id at this
            // point.
            jPushUtil.unregJPushClientId(mUserId, JPushUtil.getRegJpushId(), 2);
            XmppManager.getInstance().sendJpushStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _clear();
        redirectToLocalLogin(srcActivity);
    }
    
    /**
     * Does the same teardown as logoutUser, except that XMPP logout runs before the card lookup,
     * so a failure while reading the card still leaves XMPP logged out but skips the JPush steps.
     * It ends on the conflict login screen through startConflict rather than redirectToLocalLogin.
     */
    public void conflictUser(ActionBarActivity srcActivity) {
        // 调用服务器的退出登陆并删除JPush的ID
        ProviderFactory.getYunMoFangServiceProvider().requestLogout(srcActivity);
        
        Context context = YunPianApplication.getApplication();
        try {
            XmppProtocol oXmppProtocol = new XmppProtocol();
            oXmppProtocol.logout();
            Card card = getPrimaryCard(context);
            if (card != null) {
                String headImgUrl = card.getHeadImgUrl();
                PhoneHeadEntity head = new PhoneHeadEntity(this.getName(), headImgUrl);
                XmlUtil.saveUserHeadToXml(srcActivity, head);
            }
            JPushUtil jPushUtil = JPushUtil.getInstance();
            jPushUtil.unregJPushClientId(mUserId, JPushUtil.getRegJpushId(), 2);
            XmppManager.getInstance().sendJpushStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        _clear();
        startConflict(srcActivity);
    }

    public boolean isLoggedIn() {
        return mIsLogedIn;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    /** 设置用户的账号的异常 */
    public void setAccountException(boolean value) {
        // Only the login flag is turned off; token, user id and name remain until _clear. The
        // committed false login flag means the constructor loads a logged-out user on the next
        // start.
        mIsLogedIn = false;
        mCurrentUsereditor.putBoolean(KEY_IS_LOGIN, mIsLogedIn);
        mCurrentUsereditor.putBoolean(KEY_ACCOUNT_EXCEPTION, value);
        mCurrentUsereditor.commit();
    }

    /**
     * checkLogin tests this flag before the account-exception flag, so when both are set the
     * conflict screen is shown.
     */
    public void setDoubleLogin(boolean value) {
        mIsLogedIn = false;
        mCurrentUsereditor.putBoolean(KEY_IS_LOGIN, mIsLogedIn);
        mCurrentUsereditor.putBoolean(KEY_DOUBLE_LOGIN, value);
        mCurrentUsereditor.commit();
    }

    public String getExternalUserId() {
        return mExternalUserId;
    }
    
    /**
     * Looks in the in-memory cache, then in preferences, then queries the card provider, saving a
     * found id to both caches. A null result is not cached, so while no card exists every call
     * repeats the provider query.
     */
    public String getPrimaryCardId(Context context) {
        if (mPrimaryCardId != null) {
            return mPrimaryCardId;
        }
        mPrimaryCardId = mCurrentUserObscurePref.getString(KEY_PRIMARY_CARD_ID, null);
        if (mPrimaryCardId != null) {
            return mPrimaryCardId;
        }
        Card card = getPrimaryCard(context);
        if(card != null) {
            mCurrentUsereditor.putString(KEY_PRIMARY_CARD_ID, card.getCardId());
            mCurrentUsereditor.commit();
            mPrimaryCardId = card.getCardId();
            return mPrimaryCardId;
        }
        
        return null;
    }
    
    /**
     * Matches cards whose holder and owner are both the current user id, passed as decimal
     * strings, and whose flag is not 1. No sort order is passed, so the result is the first row in
     * the provider's default order. A null or empty cursor returns null. After _clear the id is 0,
     * so the query then looks for holder and owner 0.
     */
    public Card getPrimaryCard(Context context){
     // 获取主卡号的的id相关的代码
        String selectionClause = "holder = ? AND owner = ? AND flag != 1";
        String[] mSelectionArgs = { mUserId + "",  mUserId + ""};
        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI, CardItem.PROJECTION, selectionClause, mSelectionArgs, null);
        if (cursor == null) {
            Log.i("TAG", "getCardId: cursor is null");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        ArrayList<Card> cards = Card.extract_card(cursor);
        cursor.close();
        Log.d(TAG, "getPrimaryCardId: size " + cards.size());
        if(cards.size() == 0) {
            return null;
        }
        return cards.get(0);
    }
    
    /** 记录更新的时间 */
    public void setVerUpdateTime() {
        // Stored in milliseconds from System.currentTimeMillis, unlike the seconds used by
        // setToken; a getter result of 0 means it was never set.
        mCurrentUsereditor.putLong(KEY_VER_UPDATE_TIME, System.currentTimeMillis());
        mCurrentUsereditor.commit();
    }

    /** 获取更新的时间 返回0为 从来没更新过*/
    public long getVerUpdateTime() {
        return mCurrentUserObscurePref.getLong(KEY_VER_UPDATE_TIME, 0);
    }

    /**
     * Also in milliseconds; getSyncContactTime returns 0 when it was never set or after
     * clearUserSharedPrefrences.
     */
    public void setSyncContactTime() {
        mCurrentUsereditor.putLong(KEY_SYNC_CONTACT_TIME, System.currentTimeMillis());
        mCurrentUsereditor.commit();
    }

    public long getSyncContactTime() {
        return mCurrentUserObscurePref.getLong(KEY_SYNC_CONTACT_TIME, 0);
    }
    
    /**
     * The Long argument is unboxed by putLong, so it must not be null; updateUserData also writes
     * this key.
     */
    public void setLoginServerTimestamp(Long login_server_timestamp) {
        mCurrentUsereditor.putLong(KEY_LOGIN_SERVER_TIMESTAMP, login_server_timestamp);
        mCurrentUsereditor.commit();
    }
    
    public long getLoginServerTimestamp() {
        return mCurrentUserObscurePref.getLong(KEY_LOGIN_SERVER_TIMESTAMP, 0);
    }

    public long getPullInfoTime() {
        return mCurrentUserObscurePref.getLong(KEY_PULL_INFO_TIME, 0);
    }

    /**
     * The unit is whatever the caller passes; only the getter's default of 0 is fixed here.
     */
    public void setPullInfoTime(long recordSeconds) {
        mCurrentUsereditor.putLong(KEY_PULL_INFO_TIME, recordSeconds);
        mCurrentUsereditor.commit();
    }
    
    /** Seconds since the epoch before which no new-card tip is shown; 0 when never set. */
    public long getNewCardTipTime() {
        return mCurrentUserObscurePref.getLong(KEY_NEW_CARD_TIP_TIME, 0);
    }

    public void setNewCardTipTime(long tipSeconds) {
        mCurrentUsereditor.putLong(KEY_NEW_CARD_TIP_TIME, tipSeconds);
        mCurrentUsereditor.commit();
    }

}
