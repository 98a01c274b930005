package com.valnetec.yunpian.app.tim.presentation.viewfeatures;

import com.tencent.TIMConversation;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * Conversation list contract. initView takes the full list, and later changes arrive through
 * updateMessage, updateGroupInfo and removeConversation, keyed by identify.
 */
public interface ConversationView extends MvpView {

    /**
     * 初始化界面
     * @param conversations 会话列表
     */
    void initView(List<TIMConversation> conversations);

    /**
     * 更新最新消息显示
     * @param message  最后一条消息
     */
    void updateMessage(TIMMessage message);


    /**
     * 更新群资料
     * @param info
     */
    void updateGroupInfo(TIMGroupCacheInfo info);

    /**
     * 删除会话
     * @param identify
     */
    void removeConversation(String identify);

    /**
     * 收到新的好友请求
     */
    void updateFriendshipMessage();

    /**
     * 刷新
     */
    void refresh();


}
