package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

/**
 * 群管理界面view接口
 */
public interface GroupManageView {

}
