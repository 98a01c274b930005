/*
 * Records interactions sent from the signed-in user to another user in local storage through
 * InteractionDao, and syncs them with the server through InteractionRequest. The constructor
 * captures the application context, the current user id and the resource array of predefined
 * contents once, so an instance stays bound to that user. Adds and deletes push to the server
 * right after the local change; pullFromServer needs a listener set through setListener first.
 * Most storage failures are caught and logged instead of thrown, while bad arguments are rejected
 * with exceptions before any storage is touched.
 */
package com.valnetec.yunpian.app.controller;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dao.InteractionDao;
import com.valnetec.yunpian.app.database.interaction.StateFlag;
import com.valnetec.yunpian.app.entity.InteractionEntity;
import com.valnetec.yunpian.app.network2.InteractionRequest;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.UuidGenerator;

import java.util.List;

public class InteractionManager {
    /**
     * Each manager has its own DAO instance.
     */
    private InteractionDao mInteractionDao = new InteractionDao();
    private Context mContext;
    private int mUserId;
    private String[] contents;
    private SyncInteractionListener listener;

    public InteractionManager(Context context) {
        // Only the application context is kept, so the manager does not hold on to the activity
        // that created it.
        mContext = context.getApplicationContext();
        // The user id is read once here; an account change later is not picked up by this
        // instance.
        mUserId = YunPianApplication.getApplication().getAccount().getUserId();
        contents = mContext.getResources().getStringArray(R.array.interaction_type_predefine_contents);
    }

    public void adddInteractionByType(int toUid, int type) {
        // Types 0 to 5 are accepted, and the type is used directly as an index into the predefined
        // contents; for example, type 3 stores contents[3].
        if (type < 0 || type > 5) {
            throw new IllegalArgumentException("type is not right, type is :" + type);
        }

        // These checks throw to the caller, unlike the storage errors below, which are only
        // logged.
        if (mUserId <= 0) {
            throw new IllegalArgumentException("userId is not exist, userId is : " + mUserId);
        }
        if (toUid <= 0) {
            throw new IllegalArgumentException("toCardId is null or empty");
        }

        String content = contents[type];
        addInteractionByType(toUid, type, content);
    }

    /**
     * This overload does no validation, so callers passing their own content bypass the type and
     * id checks.
     */
    public void addInteractionByType(int toUid, int type, String content) {
        try {
            InteractionEntity entity = new InteractionEntity();
            entity.setUserId(mUserId);
            entity.setToUid(toUid);
            entity.setType(type);
            entity.setContent(content);
            // A fresh UUID is made on every call, so two identical calls store two separate
            // entries.
            String entityId = UuidGenerator.getUUID();
            entity.setEntityId(entityId);
            mInteractionDao.addInteraction(entity);
            // The push only runs after the DAO add returns; if the add throws, nothing is pushed
            // and the error is just logged.
            push2Server(toUid);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
    }

    public void updateInteraction(int _id, int toUid, int type, String content) {
        if (_id <= 0) {
            throw new IllegalArgumentException("_id is not right, _id is : " + _id);
        }

        // 1 为自定义内容类型
        if (type != 1) {
            throw new IllegalStateException("只有自定义内容类型才能被编辑！type is :" + type);
        }
        try {
            // The new content is stored with the DIRTY state flag.
            mInteractionDao.updateInteraction(_id, type, StateFlag.DIRTY.getFlag(), content);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    public List<InteractionEntity> getInteractInfosByToUid(int toUid) {
        // Stays null when the DAO throws, so callers get null rather than an exception.
        List<InteractionEntity> interactionEntities = null;
        if (mUserId <= 0) {
            throw new IllegalArgumentException("userId is not right, userId : " + mUserId);
        }
        if (toUid <= 0) {
            throw new IllegalArgumentException("toCardId is null or empty");
        }

        try {
            interactionEntities = mInteractionDao.getInteractInfosByToUid(mUserId, toUid);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
        return interactionEntities;
    }

    /**
     * 更新脏标记和同步时间
     */
    public synchronized void updateDirty(String entityId, int syncTime, int flag) {
        // The method is synchronized on this manager, so concurrent updateDirty calls on one
        // instance run one at a time; no other method here is synchronized.
        try {
            mInteractionDao.updateDirty(entityId, syncTime, flag);
        } catch (Exception e) {
            LogUtil.d(e.getMessage());
        }
    }

    public int getFirstSyncTime(int userId, int toUid) {
        // Unlike the other DAO calls, exceptions here reach the caller.
        return mInteractionDao.getFirstSyncTime(userId, toUid);
    }

    public void deleteInteractionById(int _id, int toUid) {
        try {
            mInteractionDao.deleteInteractionById(_id);
            // Runs only if the local delete succeeded, so the server is told after the local
            // change.
            push2Server(toUid);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }

    public void deleteInteractionReally(String entityId, int flag) {
        // Only the INVALID flag is accepted; any other value throws before the DAO is called.
        if (flag != StateFlag.INVALID.getFlag()) {
            throw new IllegalArgumentException("the flag can only be invalid ! flag is : " + StateFlag.valueOf(flag));
        }
        try {
            mInteractionDao.deleteInteractionReally(entityId, flag);
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }

    }

    public void pullFromServer(int toUid) {
        // Fails fast when no listener is registered, before any request is made.
        if (listener == null) {
            throw new NullPointerException("listener is null ,do you forget registering SyncInteractionLister ?");
        }
        InteractionRequest.pullFromServer(mUserId, toUid, this, listener);

    }

    public void push2Server(int toUid) {
        // There is no listener check here, so the pushes started by add and delete run whether or
        // not setListener was called.
        InteractionRequest.push2Server(mUserId, toUid, this, listener);
    }

    public SyncInteractionListener getListener() {
        return listener;
    }

    public void setListener(SyncInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * InteractionInfo相关回调
     */
    public interface SyncInteractionListener {
        public void pushFinish();

        public void pullFiinsh();
    }
}
