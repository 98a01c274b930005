/*
 * Splash view contract: isUserLogin picks which of the two navigation methods gets called.
 */
package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

/**
 * 闪屏页View
 */
public interface SplashView extends MvpView {

    boolean isUserLogin();
    /**
     * 跳转到主页
     */
    void navToHome();

    /**
     * 跳转到登录页
     */
    void navToLogin();
}
