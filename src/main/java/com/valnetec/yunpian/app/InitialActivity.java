/*
 * Startup screen that waits two seconds and then routes by stored session state. A logged-out user
 * goes to SplashActivity, with this activity's launch extras copied over. A logged-in user whose
 * card integrity is CARD_INTEGRITY_NO goes to ChooseExistCardActivity, and any other logged-in
 * user goes to MainActivity after a further second. The login check runs in a delayed runnable,
 * the integrity check posts a message to the same handler, and handleMessage picks the target.
 * This activity finishes itself after each navigation, and onDestroy drops pending runnables and
 * messages so none fires afterwards.
 */
package com.valnetec.yunpian.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.yunpian.app.activity.loginandregist.ChooseExistCardActivity;
import com.valnetec.yunpian.app.common.BaseActivity;

public class InitialActivity extends BaseActivity{

    private String TAG = InitialActivity.class.getName();
    
    // 闪屏界面持续时间
    private final int SPLASH_DISPLAY_LENGHT = 1000;
    
    /**
     * Message codes for the handler; COMPLETED_INFO covers every integrity value except
     * CARD_INTEGRITY_NO, including the default returned when no value was ever stored.
     */
    private static final int COMPLETED_INFO = 1;
    private static final int NOT_COMPLETED_INFO = 2;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == COMPLETED_INFO) {
                jumpDelay();
            }
            else if (msg.what == NOT_COMPLETED_INFO) {
                Intent intent = new Intent(
                        InitialActivity.this, ChooseExistCardActivity.class);
                startActivity(intent);
                InitialActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 启动另一个activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initail);
        // A logged-in user with complete card info sees this screen for 2000 ms plus
        // SPLASH_DISPLAY_LENGHT, which is 3000 ms in total.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!YunPianApplication.getApplication().getUser_2().isLoggedIn()) {
                    Bundle bundle = getIntent().getExtras();
                    Intent splash = new Intent(InitialActivity.this, SplashActivity.class);
                    splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Extras are copied only when the launching intent carried any, since
                    // getExtras returns null otherwise.
                    if (bundle != null)
                    {
                        splash.putExtras(bundle);
                    }
                    startActivity(splash);
                    InitialActivity.this.finish();
                }
                else {
                    checkUserCompleteInfo();
                }
            }
        }, 2000);
    }
    
    /** 检查用户信息是否不完整 */
    private void checkUserCompleteInfo() {
         User user = YunPianApplication.getApplication().getUser_2();
        int cardIntegrity = user.getCardIntegrity();
        Log.i(TAG, "iscardIntegrity : " + cardIntegrity);
        if(cardIntegrity == User.CARD_INTEGRITY_NO) {
            handler.sendEmptyMessage(NOT_COMPLETED_INFO);
        }
        else {
            handler.sendEmptyMessage(COMPLETED_INFO);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    private void jumpDelay() {
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent mainScreen = new Intent(InitialActivity.this,
                        MainActivity.class);
                startActivity(mainScreen);
                InitialActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }
}
