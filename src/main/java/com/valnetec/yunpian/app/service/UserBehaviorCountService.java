/*
 * Runs user-behavior recording and uploading on a background worker. The static helpers put an
 * action code, plus a click type for recording, into an Intent and start the service.
 * onHandleIntent then handles the queued intents one at a time on the IntentService worker thread.
 * For each intent it reads the current account's user id and passes the work to the shared
 * UserBehaviorCountManager.
 */
package com.valnetec.yunpian.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;

/**
 * Records user behavior clicks and uploads the recorded behaviors in the background.
 */
public class UserBehaviorCountService extends IntentService {
    
    private static final int ACTION_USER_BEHAVIOR_RECORD = 1;
    
    private static final int ACTION_USER_BEHAVIOR_UPLOAD = 2;
    
    private static final String ACTION_TYPE = "action_type";
    
    private static final String CLICK_TYPE = "click_type";
    
    private UserBehaviorCountManager countManagerCtrl;
    
    public UserBehaviorCountService() {
        super("UserBehaviorCountService");
        // The manager is fetched once, when the service instance is created, and reused for every
        // intent it handles.
        countManagerCtrl = UserBehaviorCountManager.getInstance();
    }

    public static void recordUserBehavior(Context context, int clickType) {
        Intent intent = new Intent(context, UserBehaviorCountService.class);
        intent.putExtra(ACTION_TYPE, ACTION_USER_BEHAVIOR_RECORD);
        intent.putExtra(CLICK_TYPE, clickType);
        context.startService(intent);
    }
    
    public static void uploadUserBehavior(Context context) {
        Intent intent = new Intent(context, UserBehaviorCountService.class);
        intent.putExtra(ACTION_TYPE, ACTION_USER_BEHAVIOR_UPLOAD);
        context.startService(intent);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // The user id is read when the intent is handled, not when it was queued, so work uses the
        // account logged in at that moment.
        int currentUserIc = YunPianApplication.getApplication().getAccount().getUserId();
        // The default of 0 matches neither action code, so an intent without a valid action is
        // ignored.
        int actionType = intent.getIntExtra(ACTION_TYPE, 0);
        if (actionType == ACTION_USER_BEHAVIOR_RECORD) {
            int clickType = intent.getIntExtra(CLICK_TYPE, 0);
            // Zero is the missing-extra default, so a record request without a real click type
            // fails on the worker thread.
            if (clickType == 0) {
                throw new IllegalArgumentException("clickType can not be zero!");
            }
            countManagerCtrl.recordUserBehavior(currentUserIc, clickType);
        } else if (actionType == ACTION_USER_BEHAVIOR_UPLOAD) {
            countManagerCtrl.uploadUserBehaviorRecords(currentUserIc);
        }
    }
}
