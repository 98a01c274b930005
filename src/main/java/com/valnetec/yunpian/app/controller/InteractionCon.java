/*
 * Manages the signed-in user's "interactions" with a card: it validates arguments, stores changes
 * through InteractionDao and asks InteractionRequest to sync them with the server. Adding or
 * deleting an interaction writes locally and then calls push2Server; push2Server and
 * pullFromServer both need a SyncInteractionListener set with setListener. Most DAO and network
 * failures are caught and logged instead of being thrown.
 */
package com.valnetec.yunpian.app.controller;

import android.content.Context;
import android.text.TextUtils;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dao.InteractionDao;
import com.valnetec.yunpian.app.database.interaction.StateFlag;
import com.valnetec.yunpian.app.entity.InteractionEntity;
import com.valnetec.yunpian.app.network.InteractionRequest;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.xmpp.entity.UuidGenerator;

import java.util.List;

/**
 * 类描述 : 关系互动 Controller
 */
public class InteractionCon {
	/**
	 * mContext keeps the application context rather than the caller's context; it is used only to
	 * load the predefined contents.
	 */
	private InteractionDao mInteractionDao;
	private Context mContext;
	private int mUserId;
	private SyncInteractionListener listener;
	/**
	 * Predefined interaction texts, loaded once; the type passed to adddInteractionByType indexes
	 * this array.
	 */
	private String[] contents;

	public InteractionCon(Context context) {
		mInteractionDao = new InteractionDao();
		mContext = context.getApplicationContext();
		mUserId = YunPianApplication.getApplication().getUser_2().getUserId();
		contents = mContext.getResources().getStringArray(
				R.array.interaction_type_predefine_contents);
	}

	/**
	 * 方法描述：通过类型快速添加 type in [0,5]
	 * 
	 * @param toCardId
	 *            来自哪张名片的互动
	 * @param type
	 *            互动种类
	 */
	public void adddInteractionByType(String toCardId, int type) {
		// Only types 0 to 5 are accepted; the resource array must hold at least six entries or the
		// lookup below throws.
		if (type < 0 || type > 5) {
			throw new IllegalArgumentException("type is not right, type is :"
					+ type);
		}
		if (mUserId <= 0) {
			throw new IllegalArgumentException(
					"userId is not exist, userId is : " + mUserId);
		}
		if (TextUtils.isEmpty(toCardId)) {
			throw new IllegalArgumentException("toCardId is null or empty");
		}
		String content = contents[type];
		// Delegates to the three-argument overload, which does no argument checks of its own.
		addInteractionByType(toCardId, type, content);
	}

	/**
	 * 方法描述：通过类型快速添加
	 * 
	 * @param toCardId
	 *            来自哪张名片的互动
	 * @param type
	 *            互动种类
	 * @param content
	 *            互动内容
	 */
	public void addInteractionByType(String toCardId, int type, String content) {
		// The whole sequence runs inside the try, so a missing listener makes push2Server throw a
		// NullPointerException that is only logged: the row stays saved locally but no push
		// starts.
		try {
			InteractionEntity entity = new InteractionEntity();
			entity.setUserId(mUserId);
			entity.setToCardId(toCardId);
			entity.setType(type);
			entity.setContent(content);
			// A fresh UUID gives each interaction an id independent of its local database row id.
			String entityId = UuidGenerator.getUUID();
			entity.setEntityId(entityId);
			// 生成互动，存本地
			mInteractionDao.addInteraction(entity);

			// 触发向服务器Push数据的流程
			push2Server(toCardId);
		} catch (Exception e) {
			LogUtil.d(e.getMessage());
		}
	}

	/**
	 * 方法描述：更新互动 _id : 互动在本地数据库中的标识号 toCardId : 联系人Id type：更新的类型
	 * content：更新的内容
	 */
	public void updateInteraction(int _id, String toCardId, int type,
			String content) {
		if (_id <= 0) {
			throw new IllegalArgumentException(
					"_id is not right, _id is : " + _id);
		}
		// Only type 1, the custom-content type, may be edited; any other type throws before the
		// database is touched.
		if (type != 1) {
			throw new IllegalStateException("只有自定义内容类型才能被编辑！type is :"
					+ type);
		}
		try {
			// Marks the row DIRTY so that a later sync picks it up; this method does not call
			// push2Server itself.
			mInteractionDao.updateInteraction(_id, type,
					StateFlag.DIRTY.getFlag(), content);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	public List<InteractionEntity> getInteractInfosByToCardId(String toCardId) {
		List<InteractionEntity> interactionEntities = null;
		if (mUserId <= 0) {
			throw new IllegalArgumentException("userId is not right, userId : "
					+ mUserId);
		}
		if (TextUtils.isEmpty(toCardId)) {
			throw new IllegalArgumentException(
					"toCardId is not right, toCardId : " + toCardId);
		}
		try {
			interactionEntities = mInteractionDao.getInteractInfosByToCardId(
					mUserId, toCardId);
		} catch (Exception e) {
			LogUtil.d(e.getMessage());
		}
		// Returns null if the DAO call throws.
		return interactionEntities;
	}

	/**
	 * 方法描述：更新互动的同步时间和状态
	 * 
	 * @param entityId
	 *            互动id
	 * @param syncTime
	 *            同步时间
	 * @param flag
	 *            状态码
	 */
	public synchronized void updateDirty(String entityId, int syncTime,
			int flag) {
		// synchronized on this controller, so calls to updateDirty on the same instance run one
		// after another.
		try {
			mInteractionDao.updateDirty(entityId, syncTime, flag);
		} catch (Exception e) {
			LogUtil.d(e.getMessage());
		}
	}

	public int getFirstSyncTime(int userId, String toCardId) {
		return mInteractionDao.getFirstSyncTime(userId, toCardId);
	}

	/**
	 * 方法描述：通过互动在数据库中的id删除互动
	 * 
	 * @param _id
	 *            标识
	 * @param toCardId
	 *            联系人id
	 */
	public void deleteInteractionById(int _id, String toCardId) {
		try {
			mInteractionDao.deleteInteractionById(_id);
			// 触发向服务器Push数据的流程
			push2Server(toCardId);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	/**
	 * 方法描述：在从服务器获取完数据后，去删除那些失效的数据
	 * 
	 * @param entityId
	 * @param flag
	 */
	public void deleteInteractionReally(String entityId, int flag) {
		// Only the INVALID flag is accepted; any other value throws with the flag's name in the
		// message.
		if (flag != StateFlag.INVALID.getFlag()) {
			throw new IllegalArgumentException(
					"the flag can only be invalid ! flag is : "
							+ StateFlag.valueOf(flag));
		}
		try {
			mInteractionDao.deleteInteractionReally(entityId, flag);
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
	}

	/**
	 * 方法描述：从服务器获取Interaction， 仅仅只是获取！
	 * 
	 * @param toCardId
	 *            联系人Id
	 */
	public void pullFromServer(String toCardId) {
		if (listener == null) {
			throw new NullPointerException(
					"listener is null ,do you forget registering SyncInteractionLister ?");
		}
		// Passes this controller and the registered listener to InteractionRequest.
		InteractionRequest.pullFromServer(mUserId, toCardId, this, listener);
	}

	/**
	 * 方法描述：向服务器请求同步互动
	 * 
	 * @param toCardId
	 *            联系人ID
	 */
	public void push2Server(String toCardId) {
		// Throws instead of syncing when no listener has been registered.
		if (listener == null) {
			throw new NullPointerException(
					"listener is null ,do you forget registering SyncInteractionLister ?");
		}
		InteractionRequest.push2Server(mUserId, toCardId, this, listener);
	}

	public SyncInteractionListener getListener() {
		return listener;
	}

	public void setListener(SyncInteractionListener listener) {
		this.listener = listener;
	}

	public interface SyncInteractionListener {
		/** 方法描述：从服务器获取数据完成 */
		public void pullFiinsh();

		/** 方法描述：向服务器推送完成 */
		public void pushFinish();
	}
}
