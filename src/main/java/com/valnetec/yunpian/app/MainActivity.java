/*
 * Hosts the four-tab main screen shown after login and ties it to account, instant-messaging, sync
 * and Weibo share callbacks. onCreate first checks the stored account and logs out without
 * building any UI if it is not logged in or its key is not the reconstructed form. Otherwise it
 * builds the tabs, logs in to IM, starts the login sync and shows a loading dialog that the
 * sync-finish local broadcast dismisses. Tab clicks and state restore both go through
 * setSelectedIndex, which relies on parallel four-slot arrays of icons, labels and new-message
 * dots. IM state is watched through the callback pair, a user-status listener and a re-login check
 * in onResume.
 */
package com.valnetec.yunpian.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.adapter.MainAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;
import com.valnetec.yunpian.app.information.YYNewSManager;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.sync.LoginSyncService;
import com.valnetec.yunpian.app.tim.ImManager;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.view.MyViewPager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements IWeiboHandler.Response, TIMCallBack {
    private static final String TAG = "MainActivity";

    // Views
    private ImageView ivIcons[];
    /**
     * New-message dot per tab, indexed like the icons (0 card holder, 1 message, 2 dynamic, 3
     * myself), and toggled by newMsgPointOn and newMsgPointOff.
     */
    private ImageView imageViews[];
    /**
     * Tab labels; setSelectedIndex colours the chosen one green and the rest dark gray.
     */
    private TextView tvTabs[];
    private RelativeLayout llCardHolder;
    private RelativeLayout llMessage;
    private RelativeLayout llDynamic;
    private RelativeLayout llMyself;

    /**
     * Bottom tab bar that other code can hide or show through hideBottomTabs and showBottomTabs.
     */
    private LinearLayout llBottom;

    // ViewPage
    private MainAdapter mAdapter;
    private MyViewPager vpContent;

    // Members
    private Account mAccount;
    /**
     * Full display size in pixels, filled in initViews from the default display metrics.
     */
    private int mScrWidth;
    private int mScrHeight;

    private String mCardId;

    /**
     * Read only in onNewIntent, where a null value skips Weibo response handling.
     */
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * All three tab arrays have four slots that initViews fills, so any index outside 0 to 3
     * passed to the tab methods throws ArrayIndexOutOfBoundsException.
     */
    public MainActivity() {
        ivIcons = new ImageView[4];
        imageViews = new ImageView[4];
        tvTabs = new TextView[4];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mAccount = YunPianApplication.getApplication().getAccount();

        // An account that is not logged in, or whose key is not the reconstructed form, is logged
        // out, and onCreate returns before any view, IM login or sync receiver is set up.
        if (!mAccount.isLoggedIn()) {
            LogUtil.d("logout because not login");
            AccountManager.logout(mAccount, null);
            return;
        } else if (!mAccount.getKeyIsReconstructedVersion()) {
            LogUtil.d("logout because old version");
            AccountManager.logout(mAccount, null);
            return;
        } else {
            // The server-side login check runs only with a network; offline starts go straight to
            // the UI.
            if (CommonUtil.isNetworkAvailable()) {
                AccountManager.checkLoginAsync();
            }
        }

        initViews();

        initIm();
        // start sync service
        LoginSyncService.startActionSyncNeedResponse(this);

        //获取我的所有的分组
        getMyAllFriendGroups();
        // Registered before the loading dialog is shown so that the sync-finish broadcast can
        // dismiss it; onDestroy unregisters it.
        resumeSyncReceiver();

        UserBehaviorCountManager manager = new UserBehaviorCountManager();
        // Reports the same-day first-login event for the current account's user id.
        manager.reportOperEvent(YunPianApplication.getApplication().getAccount().getUserId(), AppUtil.OPER_TYPE_FIRST_LOGIN_SAME_DAY);
        //添加异步同步loading菊花
        this.showLoadingDialog(R.string.cube_info_loading);
    }

    private void initIm() {
        // The permission request is asynchronous, so IM login goes ahead without waiting for the
        // user's answer.
        checkPermission();
        ImManager.login(this);
        setTimListener();
    }

    private void checkPermission() {
        List<String> permissionsList = new ArrayList<>();
        // Runtime permissions exist only from API 23; older devices skip the check entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.READ_PHONE_STATE");
            }

            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }

            // Both missing permissions go into one request; nothing is requested when both are
            // already granted.
            if (permissionsList.size() != 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        }
    }

    /**
     * Request code 0, matched in onRequestPermissionsResult; as an instance field it can be used
     * in checkPermission even though it is declared later.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grandResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS: {
                // Only the first result is checked. If both permissions were requested and only
                // the second was denied, no toast is shown, and an empty result array also shows
                // nothing.
                if (grandResults.length > 0 && grandResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.need_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                // Other request codes go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grandResults);
        }
    }

    /**
     * TIMCallBack failure path for ImManager.login(this); only code 6208 leads to a logout, with
     * an empty message, and any other code is only logged.
     */
    public void onError(int code, String arg1) {
        Log.e(TAG, "login error : code " + code + " " + arg1);
        switch (code) {
            case 6208:
                LogUtil.d("logout because im kickout");
                AccountManager.logout(YunPianApplication.getApplication().getAccount(), "");
                break;
        }
    }

    /**
     * TIMCallBack success path; notifies ImManager through onloginSuccess.
     */
    public void onSuccess() {
        Log.d(TAG, "im login success");
        ImManager.onloginSuccess();
    }

    private void setTimListener() {
        // The listener covers events after login: a forced offline logs out, and an expired
        // signature logs in again.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
                Log.d(TAG, "receive force offline message");
                // The kick_logout string is passed as the logout message.
                AccountManager.logout(mAccount, getString(R.string.kick_logout));
            }

            @Override
            public void onUserSigExpired() {
                // Logs in again with this activity as the callback, so the result arrives again in
                // onSuccess or onError.
                ImManager.login(MainActivity.this);
            }
        });
    }

    public void setMsgUnread(boolean isCheck) {
    }

    private void initViews() {

        Point point = DisplayUtil.getScreenMetrics(this);
        int sWidth = point.x;
        // The width is written under key sWidth in YYNewSManager's obscured preferences; commit
        // writes synchronously.
        YYNewSManager.getObscuredSf().edit().putInt("sWidth", sWidth).commit();

        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        vpContent = (MyViewPager) findViewById(R.id.vpContent);
        imageViews[0] = (ImageView) findViewById(R.id.ivCardHolderNewMsg);
        imageViews[1] = (ImageView) findViewById(R.id.ivMessageNewMsg);
        imageViews[2] = (ImageView) findViewById(R.id.ivDynamicNewMsg);
        imageViews[3] = (ImageView) findViewById(R.id.ivMyselfNewMsg);
        llCardHolder = (RelativeLayout) findViewById(R.id.rlCardHolder);
        llMessage = (RelativeLayout) findViewById(R.id.rlMessage);
        llDynamic = (RelativeLayout) findViewById(R.id.rlDynamic);
        llMyself = (RelativeLayout) findViewById(R.id.rlMyself);

        ivIcons[0] = (ImageView) findViewById(R.id.ivCardHolder);
        ivIcons[1] = (ImageView) findViewById(R.id.ivMessage);
        ivIcons[2] = (ImageView) findViewById(R.id.ivDynamic);
        ivIcons[3] = (ImageView) findViewById(R.id.ivMySelf);

        tvTabs[0] = (TextView) findViewById(R.id.tvCardHolder);
        tvTabs[1] = (TextView) findViewById(R.id.tvMessage);
        tvTabs[2] = (TextView) findViewById(R.id.tvDynamic);
        tvTabs[3] = (TextView) findViewById(R.id.tvMySelf);

        // These metrics are read separately from the point above and stored in mScrWidth and
        // mScrHeight.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScrWidth = dm.widthPixels;
        mScrHeight = dm.heightPixels;

        mAdapter = new MainAdapter(getSupportFragmentManager());

        // A limit of 4 covers every other page from any tab, so no tab fragment is destroyed when
        // switching.
        vpContent.setOffscreenPageLimit(4);
        vpContent.setAdapter(mAdapter);

        // Highlight and page are set together, without smooth scrolling, so the first tab is shown
        // and styled before the click listeners are attached.
        setSelectedIndex(0);
        vpContent.setCurrentItem(0, false);

        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
        if (mWeiboShareAPI != null) {
            // Results come back through onResponse below.
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Success, cancel and failure each show a long toast, with failure including errMsg; any
        // other code shows nothing.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "你取消了分享", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this,
                        "分享失败，错误信息: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // vpContent is null when onCreate returned early after a logout, so nothing is restored
        // then.
        if (vpContent == null) {
            return;
        }
        // The pager keeps its current page across a restore, so the tab styling is reapplied to
        // match it.
        vpContent.setOffscreenPageLimit(4);
        int position = this.vpContent.getCurrentItem();
        if (position < 0 || 4 < position) {
            return;
        }
        setSelectedIndex(vpContent.getCurrentItem());

    }

    /**
     * Each tab records its own behaviour constant, then selects the tab and jumps to its page
     * without animation, keeping the arrays' index order 0 to 3.
     */
    private void setListener() {
        llCardHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(MainActivity.this, UserBehaviorTypeConstant.M_CUBE_CLICK);
                setSelectedIndex(0);
                vpContent.setCurrentItem(0, false);
            }
        });

        llMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(MainActivity.this, UserBehaviorTypeConstant.M_SAYSAY_CLICK);
                setSelectedIndex(1);
                vpContent.setCurrentItem(1, false);
            }
        });

        llDynamic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(MainActivity.this, UserBehaviorTypeConstant.M_DYNAMIC_CLICK);
                setSelectedIndex(2);
                vpContent.setCurrentItem(2, false);
            }
        });

        llMyself.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(MainActivity.this, UserBehaviorTypeConstant.M_MINE);
                setSelectedIndex(3);
                vpContent.setCurrentItem(3, false);

            }
        });

    }

    private void getMyAllFriendGroups() {
        FriendGroupManager friendGroupManager = FriendGroupManager.getInstance();
        // Fetches the user's friend groups from the network at startup.
        friendGroupManager.getAllGroupsFromNet();
    }

    private void setSelectedIndex(int index) {

        // Resets every tab to gray and unselected before marking index, so exactly one tab is
        // highlighted.
        for (TextView view : tvTabs) {
            view.setTextColor(getResources().getColor(R.color.app_font_gray_dark));
        }
        tvTabs[index].setTextColor(getResources().getColor(R.color.app_font_green));
        for (ImageView view : ivIcons) {
            view.setSelected(false);
        }
        ivIcons[index].setSelected(true);

    }

    // 点击back键切换到手机桌面
    @Override
    public void onBackPressed() {
        // fragmentBackPress returns true, so back launches the home screen rather than finishing
        // this activity, which stays in the background.
        if (fragmentBackPress()) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }
    }

    protected void onResume() {
        super.onResume();
        // The push and analytics SDKs get resume calls here, paired with the pause calls in
        // onPause.
        JPushInterface.onResume(this);
        TCAgent.onResume(this);

        // An empty IM login user id means there is no IM session, so each resume retries login
        // until one is set.
        if (TIMManager.getInstance().getLoginUser().length() == 0) {
            ImManager.login(this);
        }
    }

    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        TCAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; an exception from unregistering is logged rather
        // than escaping onDestroy.
        pauseSyncReceiver();
    }

    /**
     * 监听同步完成结束dialog
     */
    private final BroadcastReceiver sync_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any sync-finish broadcast dismisses the loading dialog opened at the end of
            // onCreate.
            hideLoadingDialog();
        }
    };

    public void resumeSyncReceiver() {
        // Listens only for the local ACTION_SYNC_FINISH action.
        IntentFilter filter = new IntentFilter();
        // 添加广播action
        filter.addAction("ACTION_SYNC_FINISH");
        // 注册广播
        LocalBroadcastManager local_manager = LocalBroadcastManager.getInstance(this);
        local_manager.registerReceiver(sync_receiver, filter);
    }

    public void pauseSyncReceiver() {
        LocalBroadcastManager local_manager = LocalBroadcastManager.getInstance(this);
        try {
            local_manager.unregisterReceiver(sync_receiver);
        } catch (Exception e) {
            Log.e(TAG, "unregisterReceiver exception");
        }
    }

    /**
     * position follows the tab order 0 to 3.
     */
    public void newMsgPointOn(int position) {
        imageViews[position].setVisibility(View.VISIBLE);
    }

    public void newMsgPointOff(int position) {
        imageViews[position].setVisibility(View.GONE);
    }

    /**
     * GONE also frees the bar's layout space, unlike INVISIBLE.
     */
    public void hideBottomTabs() {
        llBottom.setVisibility(View.GONE);
    }

    public void showBottomTabs() {
        llBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true in every case; onBackPressed treats true as leaving to the home screen.
     */
    public boolean fragmentBackPress() {

        int currentItem = vpContent.getCurrentItem();

        return true;
    }

}
