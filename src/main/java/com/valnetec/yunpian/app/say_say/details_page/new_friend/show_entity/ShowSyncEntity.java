package com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity;

import android.content.Context;

import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsDb;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.NewFriendManager;

public class ShowSyncEntity extends ShowEntity {
    /*
     * 数据库管理指针
     */
	private NewFriendManager mDbManager;

	/**
	 * mDbManager is set only when a card is found, so onShowClick may be called only in that case.
	 * With no card, every text field stays "" and isValid returns false.
	 */
	public ShowSyncEntity(String cardId) {
		Card card = Card.getCardInfo(cardId);

		if (card != null) {
			setShowCardId(card.getCardId());
			setShowUserId(card.getOwner());
			setName(card.getName());
			setCompany(card.getCompany());

			// Only the first phone is shown. With no phones the mobile stays "".
			if (card.getPhones() != null && card.getPhones().size() > 0) {
				setMobile(card.getPhones().get(0));
			}

			setAvatar(card.getHeadImgUrl());

			mDbManager = new NewFriendManager();
		}
	}

	@Override
	public int getState() {
		return NewFriendsDb.SYNC_TYPE;
	}

	public void onShowClick(Context context) {
		// Marks the row old before the detail page opens.
		mDbManager.newFriendsDb().updateOld(showCardId());
		showCardInfo(context);
	}
}
