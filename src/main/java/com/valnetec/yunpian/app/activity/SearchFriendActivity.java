/*
 * Friend search screen. On creation it requests the user's friend list and keeps it in
 * baseListData when a non-empty list arrives. Because canFast is on, it filters that list on every
 * text change. loadDataByKey rebuilds mFilterCardHolderItems from friends whose name, company,
 * mobile or position contains the key. It sorts the result and passes it with the key to
 * SearchFriendsAdapter. Tapping a result opens that user's card.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.MagicCube.BaseSearchActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.SearchFriendsAdapter;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.entity.SearchedItemEntity;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SearchFriendActivity extends BaseSearchActivity<Card>{

	private static final String TAG = SearchFriendActivity.class.getSimpleName();
	private static final String EVENT_GET_FRIEND_LIST = "onGetFriendList";

	/**
	 * The adapter is built on this list, and loadDataByKey clears and refills it on each search.
	 */
	protected ArrayList<SearchedItemEntity> mFilterCardHolderItems = new ArrayList<>();

	@Override
	protected void initView() {
		// super.initView binds searchEt and search_hint, so it must run before the lines below use
		// them.
		super.initView();
		// 注册事件
		EventBus.getDefault().register(this);
		// From here on, every edit runs a search.
		canFast = true;
        searchEt.setHint("商友搜索");
        String hintNone = getString(R.string.search_hint_friend_tv);
        SpannableString ss = new SpannableString(hintNone);
        // The span colors the text from the last "姓名" up to, but not including, the last "来" in
        // the hint string.
        int start = hintNone.lastIndexOf("姓名");
        int end = hintNone.lastIndexOf("来");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#93a8c0")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        search_hint.setText(ss);
        search_hint.setVisibility(View.VISIBLE);
        FriendManager mFriendMgr = new FriendManager();
        // The friend list comes back through onGetFriendList under EVENT_GET_FRIEND_LIST, so
        // searches typed before it arrives find nothing.
        mFriendMgr.getFriendList(this, EVENT_GET_FRIEND_LIST);
	}

	@Subscriber(tag = EVENT_GET_FRIEND_LIST)
    private void onGetFriendList(FriendManager.GetFriendListEvent event) {
        if (event.friendList != null && !event.friendList.isEmpty()) {
        	LogUtil.d("friendList size is " + event.friendList.size());
        	// baseListData is replaced only by a non-empty list; an empty or null reply keeps the
        	// previous one.
        	baseListData = event.friendList;
        } else {
            LogUtil.d("friendList is null!");
        }
    }

	@Override
	protected void initAdapter() {
		baseAdapter = new SearchFriendsAdapter(this, mFilterCardHolderItems, R.layout.listview_item_search_contact);
	}

	@Override
	protected void loadDataByKey() {
		LogUtil.d("loadDataByKey entered");
		mFilterCardHolderItems.clear();
        // With no friends loaded or an empty key, the filtered list stays empty, yet the adapter
        // and hint are still updated below.
        if (null != baseListData && !baseListData.isEmpty() && !TextUtils.isEmpty(searchKey)) {
        	LogUtil.d("loadDataByKey if");
            for (Object obj : baseListData) {
            	LogUtil.d("loadDataByKey for");
            	Friend friend = (Friend) obj;
                if (containSearchStr(friend)) {
                    SearchedItemEntity cardHolderItem = new SearchedItemEntity();
                    cardHolderItem.headImgUrl = friend.user.getAvatar();
                    cardHolderItem.uid = friend.user.getUid();
                    cardHolderItem.name = friend.user.getName();
                    if (TextUtils.isEmpty(friend.user.getSort_key())) {
                        // Without a stored sort_key, one is derived from the name in pinyin.
                        cardHolderItem.sort_key = ChineseToPinyinHelper.getPinyin(cardHolderItem.name);
                    } else {
                        cardHolderItem.sort_key = friend.user.getSort_key();
                    }
                    cardHolderItem.companyName = friend.user.getCompany();
                    cardHolderItem.position = friend.user.getPosition();
                    cardHolderItem.friend_num = friend.user.getFriend_num();
                    cardHolderItem.userPhone = friend.user.getMobile();
                    mFilterCardHolderItems.add(cardHolderItem);
                }
            }
        }
        // Sorts with SearchedItemEntity's own natural ordering.
        Collections.sort(mFilterCardHolderItems);
        ((SearchFriendsAdapter) baseAdapter).setCardHolderItems(mFilterCardHolderItems, searchKey);
        resetHint();
	}

	/** 是否存在过滤信息 */
    protected boolean containSearchStr(Friend friend) {
        // 查询字段 姓名、公司、手机、职位
        String beComparedName = friend.user.getName();
        String beComparedCom = friend.user.getCompany();
        String beComparedMobile = friend.user.getMobile();
        String beComparedPosition = friend.user.getPosition();
        // Each field is matched as a case-sensitive substring and skipped when empty; for the key
        // "138", a mobile of "13800001111" matches even if name, company and position do not.
        return (!TextUtils.isEmpty(beComparedName) && beComparedName.contains(searchKey))
                || (!TextUtils.isEmpty(beComparedCom) && beComparedCom.contains(searchKey))
                || (!TextUtils.isEmpty(beComparedMobile) && beComparedMobile.contains(searchKey))
                || (!TextUtils.isEmpty(beComparedPosition) && beComparedPosition.contains(searchKey));
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position indexes the adapter's items directly, and the uid of that item becomes the
		// user_id extra.
		SearchedItemEntity cardHolderItem = (SearchedItemEntity) baseAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("user_id", cardHolderItem.uid);
        intent.setClass(this, CardDetailActivity.class);
        startActivity(intent);
	}
}
