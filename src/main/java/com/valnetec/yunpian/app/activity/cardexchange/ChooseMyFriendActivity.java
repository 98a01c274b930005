/*
 * Lets the user pick one friend from the card list, with a letter side bar for jumping through the
 * list. init asks CardManager for the card list. The result arrives later as a GetMyCardListEvent
 * through EventBus. onGetCardList filters it, turns it into MyFriendEntity items, sorts them and
 * gives them to the adapter. The activity stays registered with EventBus from onCreate until
 * onDestroy.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.ChooseMyFriendAdapter;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.entity.CardEntity;
import com.valnetec.yunpian.app.entity.MyFriendEntity;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ChooseMyFriendActivity extends BaseActivity {

    public static final String ARG_USER_ID = "user_id";
    @Id
    private ListView lvMyFriendsList;
    @Id(R.id.sb_abc)
    private SideBar mSideBar;
    @Id
    private TextView tvSelected;

    /**
     * Read from the ARG_USER_ID intent extra. Cards owned by this user are left out of the list,
     * and the id is also passed to the adapter.
     */
    @Extra(name = ARG_USER_ID)
    private int mUserId;
    private CardManager cardManager;
    private List<MyFriendEntity> myFriendEntities;
    private ChooseMyFriendAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_myself_friend);
        ToolBarUtil.setToolBar(this);

        init();
        EventBus.getDefault().register(this);
    }

    private void init() {
        mAdapter = new ChooseMyFriendAdapter(this);
        lvMyFriendsList.setAdapter(mAdapter);

        cardManager = new CardManager(this);
        cardManager.getMyCardList(ChooseMyFriendActivity.this);

        float mDensity = getResources().getDisplayMetrics().density;
        final float mScaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // 设置右侧SideBar触摸监听
        mSideBar.getLayoutParams().width = (int) (25 * mDensity);
        mSideBar.setTextView(tvSelected, mDensity, mScaledDensity);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used. The adapter returns -1
                // when it has no entry for that letter, and the list then stays where it is.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    lvMyFriendsList.setSelection(position);
                }
            }
        });
    }

    @Subscriber
    private void onGetCardList(CardManager.GetMyCardListEvent event) {
        // A null or empty card list is ignored without any message, and the adapter keeps its
        // earlier items.
        if (event.cardEntities != null && !event.cardEntities.isEmpty()) {
            List<CardEntity> cards = event.cardEntities;

            myFriendEntities = new ArrayList<>();
            for (CardEntity card : cards) {
                // Keeps only cards of category 1 whose owner is not mUserId.
                if (card.getCategory() == 1 && card.getCardHead().mOwner != mUserId) {
                    MyFriendEntity myFriendEntity = new MyFriendEntity();
                    myFriendEntity.setCardId(card.getCardHead().mCardId);
                    myFriendEntity.setName(card.getName());
                    myFriendEntity.setUserId(card.getCardHead().mOwner);
                    myFriendEntity.setCompany(card.getCompanyName());
                    myFriendEntity.setUserPhoto(card.getUserPhotoUrl());
                    myFriendEntity.setPosition(card.getJob());

                    // Entities without a name get no pinyin sort key, so their position after
                    // sorting depends on MyFriendEntity's compareTo.
                    if (card.getName() != null){
                        myFriendEntity.setSortKey(ChineseToPinyinHelper.getPinyin(card.getName()));
                    }

                    myFriendEntities.add(myFriendEntity);
                }
            }

            // If filtering removed every card, a toast is shown and the adapter is not updated.
            if (myFriendEntities.isEmpty()){
                CommonUtil.showToast("没有可介绍的商友", Toast.LENGTH_LONG);
            }else {
                Collections.sort(myFriendEntities);
                mAdapter.setMyFriendEntities(myFriendEntities, mUserId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
