/*
 * Synchronizes the user's cards between the local card database and the server on the
 * IntentService worker thread. A sync intent first checks login and network, then pulls items
 * changed since the largest local last_modified, deletes friend cards the server flags, inserts or
 * updates the rest and adds XMPP roster entries for newly inserted items. Only after a successful
 * pull does push run: it uploads local avatar files, then sends every item whose sync_status is 1
 * and clears that status for each item the server accepts. When the caller asks for it, a local
 * broadcast reports the outcome.
 */
package com.valnetec.yunpian.app.sync;

import android.app.IntentService;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.dao.CardItemDao;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangServiceApi;
import com.valnetec.yunpian.app.message_channel.xmpp.XmppProtocol;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network.entity.CardBundleObject;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendManager;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.TimeUtil;
import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

/**
 * 服务器与客户端数据同步服务
 */
public class RemoteSyncService extends IntentService {

	private static final String TAG = RemoteSyncService.class.getSimpleName();
	/**
	 * Return codes of push, telling whether pending items should be sent again; handleActionSync
	 * does not read them.
	 */
	private static final int NEED_RETRY_PUSH = 1;
	private static final int NO_NEED_RETRY_PUSH = 2;
	/**
	 * Action of the local broadcast sent by sendResponse; its boolean extra under SYNC_RESSULT
	 * carries the outcome.
	 */
	public final static String ACTION_SYNC_FINISH  = "ACTION_SYNC_FINISH";
	private final static String SYNC_RESSULT = "sync_result";
    /**
     * Created on first use in updateLocalData and kept for later intents handled by this instance.
     */
    private CardItemDao mCardItemDao;
	private static final String ACTION_PUSH = "com.valnetec.yunpian.app.sync.action.push";
	private final static String ACTION_SYNC = "com.valnetec.yunpian.app.sync.action.sync";
	/**
	 * Extra key for the boolean that tells handleActionSync whether to broadcast
	 * ACTION_SYNC_FINISH.
	 */
	private final static String ACTION_NEED_RESPONSE = "need_response";

	public static void startActionSync(Context context)
	{
		LogUtil.i("startSync!");
		Intent intent = new Intent(context, RemoteSyncService.class);
		intent.setAction(ACTION_SYNC);
		intent.putExtra(ACTION_NEED_RESPONSE, false);
		context.startService(intent);
		// The new-friend sync is started alongside, whatever this sync's result is;
		// startActionSyncNeedResponse does not start it.
		NewFriendSyncService.startAction(context);
	}

	//broadcasts ACTION_SYNC_FINISH when the sync is done
	public static void startActionSyncNeedResponse(Context context)
	{
		Intent intent = new Intent(context, RemoteSyncService.class);
		intent.setAction(ACTION_SYNC);
		intent.putExtra(ACTION_NEED_RESPONSE, true);
		context.startService(intent);
	}

	public RemoteSyncService() {
		super("RemoteSyncService");
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the blocking network calls
	 * below never run on the UI thread. Intents with any other action are ignored, and a missing
	 * extra means no response.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			boolean need_response = intent.getBooleanExtra(ACTION_NEED_RESPONSE, false);

			if (ACTION_SYNC.equals(action)){
				handleActionSync(need_response);
			}
		}
	}

	//同步（只pull以及push未同步的卡片）
	private void handleActionSync(boolean need_response) {

		// Without a logged-in user there is no holder id to query by, so the sync stops and a
		// requested response reports false.
		boolean isLoggedIn = YunPianApplication.getApplication().getUser_2().isLoggedIn();
		if(!isLoggedIn)
		{
			if(need_response)
			{
				sendResponse(false);
			}
			return;
		}

		if (!CommonUtil.isNetworkAvailable())
		{
			if(need_response)
			{
				sendResponse(false);
			}
			return;
		}

		// Timestamps are only used for the duration logs below.
		long statrtPullTime = System.currentTimeMillis();
		boolean pullRet = pull();

		long endPullTime = System.currentTimeMillis();

		Log.d(TAG, "handleActionSync: pull finished waste time : " + (endPullTime - statrtPullTime));
		//push only after a successful pull
		if(pullRet)
		{
			push();
			long endPushTime = System.currentTimeMillis();
			Log.d(TAG, "handleActionSync: push finished waste time : " + (endPushTime - endPullTime));
			LogUtil.i("push finished time : " + TimeUtil.format(endPushTime, true));
		}

		// The response is true whenever the login and network checks passed, whatever pull
		// returned.
		if(need_response)
		{
			sendResponse(true);
		}

	}

	/**
	 * LocalBroadcastManager delivers only to receivers registered in this app's process.
	 */
	private void sendResponse(boolean result) {
		Intent localIntent = new Intent(ACTION_SYNC_FINISH).putExtra(SYNC_RESSULT, result);
		LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
	}


	//上传卡片栏目服务器
	public int push() {

		// Runs first because a successful avatar upload sets sync_status to 1, so the query below
		// picks that card up in this same push.
		uploadImages();

		// Selects this user's items marked as not yet synced (sync_status 1).
		String selectionClause = "holder = ? AND sync_status = ?";
		int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		String[] selectionArgs = { "" + userId, "1"};
		Cursor cursor = YunPianApplication
				.getApplication()
				.getContentResolver()
				.query(CardProvider.CONTENT_URI, CardItem.PROJECTION, selectionClause, selectionArgs, null);

		if (null == cursor)
			return NO_NEED_RETRY_PUSH;
		if (cursor.getCount() == 0) {
			cursor.close();
			return NO_NEED_RETRY_PUSH;
		}

		Log.d(TAG, "push: need sync card num is " + cursor.getCount() + "!");

		// Positions before the first row so the loop's moveToNext visits every row.
		cursor.moveToPosition(-1);
		ArrayList<CardBundleObject> cardBundle = new ArrayList<CardBundleObject>();
		while (cursor.moveToNext()) {
			CardBundleObject cardBundleObject = new CardBundleObject(cursor);
			cardBundle.add(cardBundleObject);
		}

		cursor.close();

		RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);

		ResponseBean.PushResultBundle result;
		try {
			// Synchronous Retrofit call; a null result or any RetrofitError, network or not,
			// yields NEED_RETRY_PUSH.
			result = cardInterface.push(cardBundle);
			if (result == null) {
				return NEED_RETRY_PUSH;
			}
		} catch (RetrofitError error) {
			if (RetrofitError.Kind.NETWORK == error.getKind()) {
				return NEED_RETRY_PUSH;
			}
			return NEED_RETRY_PUSH;
		}

		if(!CommonUtil.baseResultProc(result))
		{
			return  NEED_RETRY_PUSH;
		}

		if (result.result_code != 0) {
			return NEED_RETRY_PUSH;
		}

		int user_id = YunPianApplication.getApplication().getUser_2().getUserId();

		// Results for another holder are logged and skipped. Items with a nonzero result_code keep
		// their sync_status here, so the next push selects them again.
		for (ResponseBean.PushResult pushResult : result.pushResults) {
			if(pushResult.holder != user_id)
			{
				Log.e(TAG, "push: fatal error userid = " + user_id + "and holder = " + pushResult.holder);
				continue;
			}
			//上传错误直接放弃，只关注最终一致性
			if(pushResult.result_code == 0)
			{
				// Clears the pending mark using the server's last_modified for that item.
				CardItem.clearSyncStatus(user_id, pushResult.card_id, pushResult.item_id, pushResult.last_modified);
			}
		}

		return NO_NEED_RETRY_PUSH;
	}

	//从服务器下载卡片栏目
	public boolean pull() {
		int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		// Takes the CardProvider instance directly so raw SQL can run on its database handle.
		ContentProviderClient providerClient = YunPianApplication.getApplication().getContentResolver()
				.acquireContentProviderClient("com.valnetec.yunpian.app.provider");
		CardProvider cardProvider = (CardProvider)providerClient
				.getLocalContentProvider();
		SQLiteDatabase db = cardProvider.getDbHandle();
		// The largest last_modified of this user's items is sent as the pull watermark; for local
		// items at 100 and 250 it is 250.
		Cursor cursor = db
				.rawQuery("SELECT max(last_modified) AS max_last_modified FROM card_item WHERE holder=" + userId,
						null);

		// Stays 0 when the cursor has no rows.
		Long max_last_modified = 0L;
		if (null == cursor)
		{
			return false;
		}

		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			max_last_modified = cursor.getLong(cursor.getColumnIndex("max_last_modified"));
		}
		cursor.close();
		providerClient.release();
		//send pull request
		int user_id = YunPianApplication.getApplication().getUser_2().getUserId();
		RequestInterface.CardInterface cardInterface = RequestBuilder.build(RequestInterface.CardInterface.class);
		ResponseBean.PullResultBundle result;
		try {
			// Any failure from here on returns false, which makes handleActionSync skip push.
			result =  cardInterface.pull(user_id, max_last_modified);
			if (result == null) {
				return false;
			}
		} catch (RetrofitError error) {
			return false;
		}


		Log.d(TAG, "pull: result_code = "	 + result.result_code);
		if(!CommonUtil.baseResultProc(result))
		{
			return  false;
		}
		if (result.result_code != 0) {
			return false;
		}
		//step 1 filter card_items which need to delete
		//step 2 refresh db
		if((null == result.pullResults) || (result.pullResults.isEmpty()))
		{
			LogUtil.i("pullResults size is empty");
			return true;
		}

		// Sorted by CardBundleObject's own ordering before items are split into deletions and
		// updates.
		Collections.sort(result.pullResults);
		List<String> toBeDeletedCardIds = new ArrayList<String>();
		List<CardItem> cardItems = new ArrayList<CardItem>();
		for (CardBundleObject cardBundleObj : result.pullResults) {
			ContentValues contentValues = cardBundleObj.getCotentValues();
			int holder = contentValues.getAsInteger("holder");
			int owner = contentValues.getAsInteger("owner");

			// Items held by another user are logged and dropped.
			if(holder != user_id)
			{
				Log.e(TAG, "pull: fatal error userid = " + user_id + "and holder = " + holder);
				continue;
			}
			String card_id = contentValues.getAsString("card_id");
			int flag = contentValues.getAsInteger("flag");
			int type = contentValues.getAsInteger("type");

			//delete card friend whose flag equals 1
			//try to delete only if type is 1
			if(1 == flag && 1 == type )
			{
				//check if the card need to be delete
				//just delete friend cards(holder != owner)
				//but not yourself(owner != 0) who just hold yourself card
				if((holder != owner) && (owner != 0))
				{
					toBeDeletedCardIds.add(card_id);
					continue;
				}
			}
			LogUtil.i(cardBundleObj.toCardItem().toString());
			cardItems.add(cardBundleObj.toCardItem());

		}

		// Passes the watermark from before this pull so addRoster can tell a first pull (0) from
		// later ones.
		updateLocalData(toBeDeletedCardIds, cardItems,  max_last_modified);
		return true;
	}

	/**
	 * Deletes flagged cards from the new-friends store and from card_item first, then inserts or
	 * updates the pulled items; only the items the DAO reports as newly inserted are handed to
	 * addRoster.
	 */
	private void updateLocalData(List<String> toBeDeletedCardIds, List<CardItem> cardItems, long max_last_modified) {

		new NewFriendManager().newFriendsDb().bulkDelete(toBeDeletedCardIds);
        if (mCardItemDao == null)
            mCardItemDao = new CardItemDao();
        mCardItemDao.bulkReallyDeleteCardItem(toBeDeletedCardIds);
		List<CardItem> newInsertCardItems = mCardItemDao.bulkInsertOrUpdateItems(cardItems, "");
		LogUtil.i("newInsertCardItems size : " + (newInsertCardItems == null ? "null" : newInsertCardItems.size()));
		if (newInsertCardItems != null && !newInsertCardItems.isEmpty()) {
			addRoster(max_last_modified, newInsertCardItems);

		}
	}

	public static boolean isNeedUpload(String avatar)
	{
		if(avatar != null && !avatar.equals(""))
		{
			int index = avatar.lastIndexOf("http://www");
			if(-1 == index)
			{
				return true;
			}
		}
		return false;
	}
	//upload images
	private void uploadImages() {
		//step1 get the card need to be upload
		//step2 upload
		//step3 update image url
		String selectionClause = "holder = ? AND (owner =? OR owner =0 ) AND flag = 0 AND type = ?";

		// Selects the user's own cards (owner equal to the user or 0), flag 0 and type 1, whose
		// data0 holds the avatar.
		int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		String[] selectionArgs = { "" + userId, "" + userId, "1" };
		Cursor cursor = YunPianApplication
				.getApplication()
				.getContentResolver()
				.query(CardProvider.CONTENT_URI, CardItem.PROJECTION, selectionClause, selectionArgs, null);
		if(null == cursor)
		{
			return;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return;
		}

		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			String avatar = cursor.getString(cursor.getColumnIndex("data0"));
			String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
			// A local path means the image was never uploaded; values already holding a server URL
			// are skipped.
			boolean is_need_upload = isNeedUpload(avatar);
			Log.d(TAG, "uploadImages: avatar" + avatar + " is_need_upload" + is_need_upload);
			if(is_need_upload)
			{
				sendAvatar2Server(avatar, cardId);
			}
		}

		cursor.close();
	}

	//update card_item where card_id
	public static void updateCardImage(String card_id, ContentValues contentValues)
	{
		// Updates every type-1 row with this card_id; holder is not part of the selection.
		String mSelection = "card_id = ? AND type = ?";
		String[] mArgs = {card_id, "1"};

		Context context = YunPianApplication.getApplication();
		context.getContentResolver().update(CardProvider.CONTENT_URI,
				contentValues, mSelection, mArgs);
		return;
	}

	/**
	 * Uploads the file as application/octet-stream under its file name. On result_code 0 the
	 * returned URL replaces the path in data0 and the card is marked for push; then the user's
	 * profile name and head image are sent to the server.
	 */
	private void sendAvatar2Server(String local_photo_name, String cardId) {
		File newimgfile = new File(local_photo_name);
		// A missing file leaves data0 unchanged, so the card is selected again on every later
		// sync.
		if (!newimgfile.exists()) {
			Log.e(TAG, "sendAvatar2Server: file is not exists");
			return;
		}

		Map<String, String> conditions = new LinkedTreeMap<String, String>();
		conditions.put("image_name", newimgfile.getName());

		TypedFile photo = new TypedFile("application/octet-stream", newimgfile);
		RequestInterface.UploadInterface uploadInterface = RequestBuilder.build(RequestInterface.UploadInterface.class);
		ResponseBean.HeadImage uploadRetInfo;
		try {
			// Blocking upload; a null result or any RetrofitError returns with the local path
			// kept, so the upload is tried on the next sync.
			uploadRetInfo = uploadInterface.upload_head_image(conditions, photo);
			if (uploadRetInfo == null) {
				return;
			}
		} catch (RetrofitError error) {
			if (RetrofitError.Kind.NETWORK == error.getKind()) {
				Log.e(TAG, "push: no internet connection!");
			}
			return;
		}

		Log.e(TAG, "result_code " + uploadRetInfo.result_code + "url" + uploadRetInfo.ser_url);
		if (uploadRetInfo.result_code == 0) {
			//update the card image url
			String imgSrc = uploadRetInfo.ser_url;
			Log.e(TAG, "send avatar success, ser_url:" + uploadRetInfo.ser_url);
			ContentValues contentValues = new ContentValues();
			contentValues.put("data0", imgSrc);
			// Setting sync_status to 1 queues the card for the push query that runs right after
			// uploadImages.
			contentValues.put("sync_status", 1);
			updateCardImage(cardId, contentValues);

            //fetch card info and update header image
            Card card = Card.getSelfCardInfo();
            // Falls back to the card owned by the current user id; without any card the profile
            // update is skipped, but the stored URL stays.
            if (card == null) {
                card = Card.getOneCardByOwnerId(YunPianApplication.getApplication().getUser_2().getUserId()+"");
                if (card == null) {
                    return;
                }
            }
            String userHeadImageUrl = card.getHeadImgUrl();
            String userName = card.getName();
            if (TextUtils.isEmpty(userHeadImageUrl)) userHeadImageUrl = "";
            if (TextUtils.isEmpty(userName)) userName = "";

            //clear the image caches once the user info is updated
            YunMoFangServiceApi.requestUpdateUserInfo(this, userName, userHeadImageUrl, new OnReceiveListener<ReleaseDynamicStatusBean>() {
                @Override
                public void onSucceed(ReleaseDynamicStatusBean releaseDynamicStatusBean) {
                    ImageLoader.getInstance().clearDiscCache();
                    ImageLoader.getInstance().clearMemoryCache();
                }

                @Override
                public void onError(ErrorEnum errorEnum) {
                    return;
                }
            });
		}

		return;
	}

	//添加联系人大名册
	private void addRoster(long maxLastModified, List<CardItem> newInserCardItems) {
		//skip when nothing had been pulled before (maxLastModified == 0)
		if (maxLastModified != 0L) {
			// On a first pull (watermark 0) no roster entries are added even if type-10 items
			// arrive.
			XmppProtocol xmpp = new XmppProtocol();
			for (CardItem cardItem : newInserCardItems) {
				// For type-10 items data0 is used as the roster display name and owner is mapped
				// to a JID; owner 0 is skipped.
				if (cardItem.type == 10) {
					String name = cardItem.data0;
					int owner = cardItem.owner;
					if (owner != 0) {
						String userJid = ConfigUtil.getXmppJid(owner);
						xmpp.addRoster(userJid, name);
					}
				}
			}
		}
	}
}
