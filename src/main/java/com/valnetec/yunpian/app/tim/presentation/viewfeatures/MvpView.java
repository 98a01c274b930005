package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

/**
 * 界面Mvp接口定义
 */

public interface MvpView {

}
