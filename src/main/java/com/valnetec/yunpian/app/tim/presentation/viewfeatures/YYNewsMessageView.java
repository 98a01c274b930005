package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.valnetec.yunpian.app.entity.NewsDataEntity;

/**
 * 资讯消息界面View接口
 */
public interface YYNewsMessageView {


    /**
     * 获取资讯最后一条消息
     *
     * @param message 资讯最后一条消息
     * @param unRead  未读消息条数
     */
    void onGetYYNewsLastMessage(NewsDataEntity message, long unRead);

}
