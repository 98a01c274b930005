/*
 * One second after start, asks the splash view whether a user is logged in and sends it home or to
 * login.
 */
package com.valnetec.yunpian.app.tim.presentation.presenter;

import android.os.Handler;

import com.valnetec.yunpian.app.tim.presentation.viewfeatures.SplashView;

/**
 * 闪屏Presenter
 */
public class SplashPresenter {
    private static final String TAG = SplashPresenter.class.getSimpleName();
    SplashView view;

    public SplashPresenter(SplashView view) {
        this.view = view;
    }

    public void start() {
        // new Handler() uses the calling thread's looper, so start needs a looper thread such as
        // the main one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.isUserLogin()){
                    view.navToHome();
                }else{
                    view.navToLogin();
                }
            }
        }, 1000);
    }
}
