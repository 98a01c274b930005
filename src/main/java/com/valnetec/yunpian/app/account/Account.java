/*
 * Keeps the signed-in user's session in an ObscuredSharedPreferences file named "currentUser". The
 * constructor loads name, user id, external id, login flag, token, token expiry and user signature
 * into fields once, and their setters update the field and the file together. Other values, such
 * as timestamps, sync flags and card integrity, are read from the file on each call and not
 * cached. updateUserData wipes the per-user keys before writing a new login and token, while
 * clearInfo wipes both keys and fields. The primary card id and the current User are fetched
 * lazily through content providers and then cached in fields.
 */
package com.valnetec.yunpian.app.account;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.SparseArray;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.contentprovider.UserProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.util.ObscuredSharedPreferences;

import java.util.ArrayList;
import java.util.Date;

public class Account {

    private int mCardIntegrity;

    /**
     * These are the three card-integrity states. getCardIntegrity returns
     * CARD_INTEGRITY_FLAG_NOT_EXI (2) when the key was never written or was removed by a clear.
     */
    public final static int CARD_TNTEGRITY_YES = 0;
    public final static int CARD_INTEGRITY_NO = 1;
    public final static int CARD_INTEGRITY_FLAG_NOT_EXI = 2;

    private User mUser;
    /**
     * Holds the cache filled by getPrimaryCardId; null means the id has not been looked up yet or
     * no card was found.
     */
    private String mPrimaryCardId = null;
    private String mHeadImageUrl = null;

    private static final String TAG = Account.class.getSimpleName();

    public static final String CURRENT_USER_PREF_NAME = "currentUser";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_IS_LOGIN = "isLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_EXTERNAL_ID = "eid";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_EXPIRE_TIME = "tokenExpireTime";
    public static final String KEY_LOGIN_SERVER_TIMESTAMP = "login_server_timestamp";
    public static final String KEY_ACCOUNT_EXCEPTION = "account_exception";
    public static final String KEY_DOUBLE_LOGIN = "double_login";
    public static final String KEY_SYNC_CONTACT_TIME = "sync_contact_time";
    public static final String KEY_IS_LOGIN_SYNC_FINISHED = "IS_LOGIN_SYNC_FINISHED";
    public static final String KEY_PULL_INFO_TIME = "pull_info_time";
    public static final String KEY_GLANCE_ME_MAX_LAST_TIME = "glance_me_max_last_time";

    public static final String KEY_USERSIG = "usersig";

    public static final String KEY_CARD_INTEGRITY = "is_card_integrity";
    public static final String KEY_PRIMARY_CARD_ID = "primary_card_id";

    public static final String KEY_VERIFY_CODE = "verify_code";


    public static final String KEY_VER_UPDATE_TIME = "ver_update_time";

    public static final String KEY_IS_RECONSTRUCTED_VERSION = "KEY_IS_RECONSTRUCTED_VERSION";
    private SparseArray<String> mSelfCardIds = new SparseArray<String>();

    private boolean mIsLogedIn;
    private int mUserId;
    private String mName;
    private String mToken;
    private String mExternalUserId;
    /**
     * Holds the expiry as epoch seconds computed by setToken, with 0 meaning no token, which is
     * also the default the constructor reads.
     */
    private Long mTokenExpireTime;

    private String mUserSig;

    Context _mContext;
    ObscuredSharedPreferences mCurrentUserObscurePref;
    /**
     * One editor is shared by every writer. Each writing method ends with commit, so its puts and
     * removes are persisted together.
     */
    ObscuredSharedPreferences.Editor mCurrentUsereditor;

    /**
     * Missing keys load as null strings, user id 0, logged-out, and expiry 0, so a fresh install
     * starts with no session.
     */
    public Account(Context context) {
        _mContext = context;

        mCurrentUserObscurePref = ObscuredSharedPreferences.getPrefs(
                _mContext, CURRENT_USER_PREF_NAME,
                Context.MODE_PRIVATE);
        mCurrentUsereditor = mCurrentUserObscurePref.edit();
        mName = mCurrentUserObscurePref.getString(KEY_NAME, null);
        mUserId = mCurrentUserObscurePref.getInt(KEY_USER_ID, 0);
        mExternalUserId = mCurrentUserObscurePref.getString(KEY_EXTERNAL_ID, null);
        mIsLogedIn = mCurrentUserObscurePref.getBoolean(KEY_IS_LOGIN, false);
        mToken = mCurrentUserObscurePref.getString(KEY_TOKEN, null);
        mTokenExpireTime = mCurrentUserObscurePref.getLong(KEY_TOKEN_EXPIRE_TIME, 0);
        mUserSig = mCurrentUserObscurePref.getString(KEY_USERSIG, null);
    }

    /**
     * The expiry is the current time in whole seconds plus tokenExpireTime. For example, a current
     * time of 1,000,000 s and tokenExpireTime 7200 store 1,007,200. A null token stores expiry 0
     * instead.
     */
    public void setToken(String token, int tokenExpireTime) {
        Log.i(TAG, "tokenExpireTime" + tokenExpireTime);
        long expire_time = 0;
        if (token != null) {
            expire_time = new Date().getTime() / 1000 + tokenExpireTime;
        }

        Log.i(TAG, "tokenexpire_secs = " + expire_time);
        mToken = token;
        mCurrentUsereditor.putString(KEY_TOKEN, mToken);
        mTokenExpireTime = expire_time;
        mCurrentUsereditor.putLong(KEY_TOKEN_EXPIRE_TIME, mTokenExpireTime);
        mCurrentUsereditor.commit();
    }


    /**
     * Removes both token keys, and sets the in-memory expiry back to 0 so it matches what a fresh
     * load of the file would give.
     */
    public void unsetToken() {
        Log.i(TAG, "unsetToken");
        mToken = null;
        mCurrentUsereditor.remove(KEY_TOKEN);
        mTokenExpireTime = 0L;
        mCurrentUsereditor.remove(KEY_TOKEN_EXPIRE_TIME);
        mCurrentUsereditor.commit();
    }

    private final static String BASE_URL = "http://www.yycube.com/yunpian/head_image/";

    public String getBaseUrl() {
        return  BASE_URL;
    }


    public String getToken() {
        return mToken;
    }

    public String getUserSig() {
        return mUserSig;
    }

    public void setUserSig(String userSig) {
        mUserSig = userSig;
        mCurrentUsereditor.putString(KEY_USERSIG, mUserSig);
        mCurrentUsereditor.commit();

    }

    /**
     * Reads the file on every call. No method here writes this key, but clearUserSharedPrefrences
     * removes it.
     */
    public String getVerifyCode() {
        String verify_code = mCurrentUserObscurePref.getString(KEY_VERIFY_CODE, null);
        Log.i(TAG, "VerifyCode = " + verify_code);
        return verify_code;
    }

    public void setKeyIsReconstructedVersion() {
        mCurrentUsereditor.putBoolean(KEY_IS_RECONSTRUCTED_VERSION, true);
        mCurrentUsereditor.commit();
    }

    public boolean getKeyIsReconstructedVersion() {
        return mCurrentUserObscurePref.getBoolean(KEY_IS_RECONSTRUCTED_VERSION, false);
    }

    /**
     * Reads the file rather than mCardIntegrity, so the result reflects what was committed.
     */
    public int getCardIntegrity() {

        return mCurrentUserObscurePref.getInt(KEY_CARD_INTEGRITY, CARD_INTEGRITY_FLAG_NOT_EXI);
    }

    public void setCardIntegrity(int cardIntegrty) {
        mCurrentUsereditor.putInt(KEY_CARD_INTEGRITY, cardIntegrty);
        mCardIntegrity = cardIntegrty;
        mCurrentUsereditor.commit();
    }


    /**
     * Clearing first keeps the previous user's primary card id, sync times, card integrity and
     * similar keys out of the new session. The login fields are then committed, and setToken
     * commits the token and expiry in a second write.
     */
    public void updateUserData(String name, int userId, String externalUserId, long login_server_timestamp, String token, int expireTime) {
        clearUserSharedPrefrences();

        mName = name;
        mCurrentUsereditor.putString(KEY_NAME, mName);

        mIsLogedIn = true;
        mCurrentUsereditor.putBoolean(KEY_IS_LOGIN, mIsLogedIn);

        mUserId = userId;
        mCurrentUsereditor.putInt(KEY_USER_ID, mUserId);

        mExternalUserId = externalUserId;
        mCurrentUsereditor.putString(KEY_EXTERNAL_ID, mExternalUserId);

        mCurrentUsereditor.putLong(KEY_LOGIN_SERVER_TIMESTAMP, login_server_timestamp);
        mCurrentUsereditor.commit();

        // The token is written only after the user fields are committed. setToken computes the
        // expiry from expireTime at this moment.
        setToken(token, expireTime);
    }


    /**
     * Also drops the cached primary card id and card ids, so they are looked up again for the next
     * user, and the cached user, so the next account does not show this one's. mUserSig is
     * reset too.
     */
    public void clearInfo() {
        clearUserSharedPrefrences();
        mUser = null;

        mName = null;
        mIsLogedIn = false;
        mUserId = 0;
        mExternalUserId = null;
        mToken = null;
        mTokenExpireTime = 0L;
        mUserSig = null;

        mPrimaryCardId = null;
        mHeadImageUrl = null;
        mSelfCardIds.clear();
    }

    /**
     * Removes the per-user keys in one commit. KEY_NAME and KEY_GLANCE_ME_MAX_LAST_TIME are not in
     * this list, so they stay in the file.
     */
    private void clearUserSharedPrefrences(){
        mCurrentUsereditor.remove(KEY_USERSIG);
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
        mCurrentUsereditor.remove(KEY_IS_LOGIN_SYNC_FINISHED);
        mCurrentUsereditor.remove(KEY_PULL_INFO_TIME);
        mCurrentUsereditor.remove(KEY_LOGIN_SERVER_TIMESTAMP);
        mCurrentUsereditor.remove(KEY_CARD_INTEGRITY);
        mCurrentUsereditor.remove(KEY_IS_RECONSTRUCTED_VERSION);

        mCurrentUsereditor.commit();
    }

    /**
     * Returns the in-memory flag. updateUserData sets it true; setAccountException, setDoubleLogin
     * and clearInfo set it false.
     */
    public boolean isLoggedIn() {
        return mIsLogedIn;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    /**
     * The login flag is cleared whatever value is passed, and value is stored only as the
     * exception flag. setDoubleLogin follows the same pattern for its own key.
     */
    public void setAccountException(boolean value) {
        mIsLogedIn = false;
        mCurrentUsereditor.putBoolean(KEY_IS_LOGIN, mIsLogedIn);
        mCurrentUsereditor.putBoolean(KEY_ACCOUNT_EXCEPTION, value);
        mCurrentUsereditor.commit();
    }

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
     * Looks in three places in turn: the field, then the file, then the card provider. Each later
     * hit is copied back to the earlier stores. If no card exists, null is returned and nothing is
     * cached, so the next call queries the provider again. context is only used on that provider
     * path.
     */
    public String getPrimaryCardId(Context context) {
        String id = null;
        if (mPrimaryCardId == null) {
            mPrimaryCardId = mCurrentUserObscurePref.getString(KEY_PRIMARY_CARD_ID, null);
            if (mPrimaryCardId == null) {
                Card card = getPrimaryCard(context);
                if (card != null) {
                    mCurrentUsereditor.putString(KEY_PRIMARY_CARD_ID, card.getCardId());
                    mCurrentUsereditor.commit();
                    mPrimaryCardId = card.getCardId();
                    id = mPrimaryCardId;
                }
            } else {
                id = mPrimaryCardId;
            }
        } else {
            id = mPrimaryCardId;
        }

        return id;
    }

    /**
     * Selects cards whose holder and owner are both the current user and whose flag is not 1. It
     * returns the first card extract_card produces. The sort order is null, so which row comes
     * first is up to the provider. A null cursor, an empty cursor or an empty list all give null.
     */
    public Card getPrimaryCard(Context context) {
        Card card = null;
        //查询本人持有的名片
        String mSelection = "holder = ? AND owner = ? AND flag != 1";
        // Selection arguments must be strings, so the int id is concatenated onto an empty string.
        // Before login the id is 0.
        String[] mSelectionArgs = { "" + mUserId, "" + mUserId };
        Cursor cursor = context.getContentResolver().query(CardProvider.CONTENT_URI, CardItem.PROJECTION, mSelection, mSelectionArgs, null);
        if (cursor == null) {
            Log.i("TAG", "getCardId: cursor is null");
        } else if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            ArrayList<Card> cardList = Card.extract_card(cursor);
            cursor.close();
            Log.d(TAG, "getPrimaryCardId: size " + cardList.size());

            if (cardList.size() != 0) {
                card = cardList.get(0);
            }
        }

        return card;
    }

    /**
     * Returns the cached User when present. Otherwise it queries the user provider for the row
     * whose holder and uid are both the current id. If no row is found, it starts a logout with an
     * account-error message and returns null, so callers must handle null.
     */
    public User getCurrentUser(Context context) {

        if (mUser != null) {
            return mUser;
        } else {
            //查询用户
            String mSelection ="holder = ? AND uid = ? ";
            String[] mSelectionArgs = { "" + mUserId, "" + mUserId };
            Cursor cursor = context.getContentResolver().query(UserProvider.CONTENT_URI, null, mSelection, mSelectionArgs, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                Log.i("TAG", "getCurrentUser: cursor is null");
                AccountManager.logout(YunPianApplication.getApplication().getAccount(), "账号异常，请重新登录");
                return null;
            } else {
                // The first matching row is turned into a User and cached until clearInfo or
                // unsetCurrentUser.
                cursor.moveToFirst();
                mUser = new User(cursor);

                cursor.close();
                return mUser;
            }
        }
    }

    /**
     * Drops the cached User and reloads it at once. A missing row therefore triggers the logout in
     * getCurrentUser.
     */
    public void unsetCurrentUser() {
        mUser = null;
        getCurrentUser(YunPianApplication.getApplication());//重新获取用户信息
    }

    /**
     * Stores milliseconds, unlike the token expiry, which is in seconds.
     */
    public void setVerUpdateTime() {
        mCurrentUsereditor.putLong(KEY_VER_UPDATE_TIME, System.currentTimeMillis());
        mCurrentUsereditor.commit();
    }

    public long getVerUpdateTime() {
        return mCurrentUserObscurePref.getLong(KEY_VER_UPDATE_TIME, 0);
    }

    public void setSyncContactTime() {
        mCurrentUsereditor.putLong(KEY_SYNC_CONTACT_TIME, System.currentTimeMillis());
        mCurrentUsereditor.commit();
    }

    public long getSyncContactTime() {
        return mCurrentUserObscurePref.getLong(KEY_SYNC_CONTACT_TIME, 0);
    }

    public void setIsLoginSyncFinished() {
        mCurrentUsereditor.putBoolean(KEY_IS_LOGIN_SYNC_FINISHED, true);
        mCurrentUsereditor.commit();
    }

    public boolean getIsLoginSyncFinished() {
        return mCurrentUserObscurePref.getBoolean(KEY_IS_LOGIN_SYNC_FINISHED, false);
    }


    /**
     * The Long parameter is unboxed by putLong, so passing null throws NullPointerException.
     */
    public void setLoginServerTimestamp(Long login_server_timestamp) {
        mCurrentUsereditor.putLong(KEY_LOGIN_SERVER_TIMESTAMP, login_server_timestamp);
        mCurrentUsereditor.commit();
    }

    public long getLoginServerTimestamp() {
        return mCurrentUserObscurePref.getLong(KEY_LOGIN_SERVER_TIMESTAMP, 0);
    }

    /**
     * The value is stored as given. clearUserSharedPrefrences does not remove this key, so it
     * stays in the file after a clear.
     */
    public void setGlanceMeMaxLastTime(long maxLastTime){
        mCurrentUsereditor.putLong(KEY_GLANCE_ME_MAX_LAST_TIME, maxLastTime);
        mCurrentUsereditor.commit();
    }

    public long getGlanceMeMaxLastTime(){
        return mCurrentUserObscurePref.getLong(KEY_GLANCE_ME_MAX_LAST_TIME, 0);
    }

}
