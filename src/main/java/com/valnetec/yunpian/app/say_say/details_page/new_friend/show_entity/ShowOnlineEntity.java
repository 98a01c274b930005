package com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.database.new_friends.ExchangeCard;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsDb;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendManager;
import com.valnetec.yunpian.app.say_say.recent_contact.work_flow.OnlineNewFriends;

public class ShowOnlineEntity extends ShowEntity {
    /*
     * 数据库管理类
     */
	private NewFriendManager mDbManager;
    /*
     * 在线互传处理临时类
     */
	private OnlineNewFriends mOnlineNewFriends;
    /*
     * 互传ID
     */
	private int mExchangeId;

	/**
	 * card must be non-null. adjust turns null or empty text into "", so these four fields never
	 * hold null.
	 */
	public ShowOnlineEntity(NewFriendManager dbManager, ExchangeCard card) {
		setShowUserId(card.peerUserId());
		setShowCardId(card.peerCardId());
		setExchangeId(card.exchangeId());
		setName(adjust(card.name()));
		setCompany(adjust(card.company()));
		setMobile(adjust(card.mobile()));
		setAvatar(adjust(card.avatar()));
        /*
         * 记录数据库管理类
         */
		mDbManager = dbManager;
        /*
         * 在线互传处理临时类
         */
		mOnlineNewFriends = new OnlineNewFriends();
	}

    /**
     * 取消在线互传按钮处理
     */
	public void onDiscardClick() {
		// Sends reply 2 for this exchange, then deletes the local row by peer card ID whatever the
		// reply call does.
		mOnlineNewFriends.replyOnlineExchange(exchangeId(), 2);
		mDbManager.newFriendsDb().deleteByPeerCardId(showCardId());
	}

    /**
     * 接受在线互传按钮处理
     */
	public void onAcceptClick() {
		// Same as discard but with reply 1. The row is removed either way, so it leaves the list
		// after one click.
		mOnlineNewFriends.replyOnlineExchange(exchangeId(), 1);
		mDbManager.newFriendsDb().deleteByPeerCardId(showCardId());
	}

    /**
     * 保存互传ID
     */
	public void setExchangeId(int id) {
		mExchangeId = id;
	}

    /**
     * 返回互传ID
     */
	public int exchangeId() {
		return mExchangeId;
	}

	@Override
	public int getState() {
		return NewFriendsDb.ONLINE_TYPE;
	}

	/**
	 * Maps null and "" to "", so callers can use the text without null checks.
	 */
	private String adjust(String inString) {
		if (TextUtils.isEmpty(inString)) {
			return "";
		}

		return inString;
	}

	/**
	 * Unlike showCardInfo, this passes show_bottom false and no friend_type, and leaves the stored
	 * row unchanged.
	 */
	public void onShowClick(Context ctx) {
		Intent intent = new Intent();
		intent.putExtra("user_id", getShowUserId());
		intent.putExtra("show_bottom", false);
		intent.setClass(ctx, CardDetailActivity.class);
		ctx.startActivity(intent);
	}
}
