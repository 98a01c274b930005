/*
 * View contract that receives a list of detailed group infos to display.
 */
package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

/**
 * 群资料界面view接口
 */
public interface GroupInfoView {

    void showGroupInfo(List<TIMGroupDetailInfo> info);


}
