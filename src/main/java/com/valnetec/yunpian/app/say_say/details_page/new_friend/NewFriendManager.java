/*
 * Connects the new-friends table and the exchange-card table. It records an incoming online
 * exchange in both, supplies the loader the activity uses, and turns that loader's rows into
 * display entities. In showList, rows of the sync type become sync entities built from the card
 * id. Every other row has its exchange card looked up by peer card id and user id. Entities that
 * report themselves invalid are dropped, and online entities are returned ahead of sync ones.
 */
package com.valnetec.yunpian.app.say_say.details_page.new_friend;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.valnetec.yunpian.app.database.new_friends.ExchangeCard;
import com.valnetec.yunpian.app.database.new_friends.ExchangeCardDb;
import com.valnetec.yunpian.app.database.new_friends.NewFriendsDb;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowEntity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowOnlineEntity;
import com.valnetec.yunpian.app.say_say.details_page.new_friend.show_entity.ShowSyncEntity;

import java.util.LinkedList;
import java.util.List;

public class NewFriendManager {

    private NewFriendsDb mNewFriendDb;
    private ExchangeCardDb mExchangeCardDb;

    public NewFriendManager() {
        mNewFriendDb = new NewFriendsDb();
        mExchangeCardDb = new ExchangeCardDb();
    }

    public NewFriendsDb newFriendsDb() {
        return mNewFriendDb;
    }


    public void addOnlineNewFriend(ResponseBean.OnlineExchangeItem item) {
        // Adds the new-friend row through a static call, then stores the card details that
        // showList later finds by the same card and user ids.
        NewFriendsDb.addOnlineNewFriend(item.from_card_id, item.from_user_id);
        mExchangeCardDb.addExchangeCardInfo(item.from_card_id, item.from_user_id,
                item.exchange_id, item.name, item.avatar, item.company, item.mobile);
    }

    public int getNewFriendSize() {
        return mNewFriendDb.newFirendSize();
    }

    public CursorLoader getFriendLoader(Context context) {
        return mNewFriendDb.friendLoader(context);
    }

    /**
     * The cursor must not be null. It runs on the activity's worker thread and makes one
     * exchange-card query for each row that is not of the sync type. An empty cursor gives an
     * empty list.
     */
    public List<ShowEntity> showList(Cursor cursor) {
        List<ShowEntity> syncEntities = new LinkedList<ShowEntity>();
        List<ShowEntity> onlineEntities = new LinkedList<ShowEntity>();


        // Rewinds so that every row is read, wherever the caller left the cursor.
        cursor.moveToPosition(-1);

        while(cursor.moveToNext()) {
            NewFriendsDb dbItem = new NewFriendsDb(cursor);
            boolean isNew = dbItem.isNew();
            // Any type other than SYNC_TYPE is handled as an online exchange.
            if(NewFriendsDb.SYNC_TYPE == dbItem.type()) {
                ShowEntity item = new ShowSyncEntity(dbItem.cardId());
                if(item.isValid()) {
                    item.setIsNew(isNew);
                    syncEntities.add(item);
                }
            } else {
                ExchangeCard card = mExchangeCardDb.query(dbItem.peerCardId(),
                        dbItem.userId());
                ShowOnlineEntity item = new ShowOnlineEntity(this, card);
                if(item.isValid()) {
                    item.setIsNew(isNew);
                    onlineEntities.add(item);
                }
            }
        }



        // online entries first, followed by sync entries
        onlineEntities.addAll(syncEntities);
        // Example: rows online A, sync B, online C give [A, C, B], because each group keeps its
        // cursor order.
        return onlineEntities;
    }
}
