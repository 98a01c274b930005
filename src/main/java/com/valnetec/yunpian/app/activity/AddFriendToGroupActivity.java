/*
 * Lets the user pick friends to move into the group whose id arrives as the GROUP_ID extra. init
 * reads all groups synchronously, then requests the friend list. The tagged friend-list event
 * fills cardList with category-1 friends outside that group, labels each with its group's name and
 * sorts the rows by a pinyin key. Taps toggle a row's check, and onItemSelect rebuilds
 * selectedUserIds from the checked rows and shows the count on the right toolbar button. Clicking
 * that button sends the ids to the server, whose result event closes the screen on success or
 * shows a toast.
 */
package com.valnetec.yunpian.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.adapter.AddFriendToGroupAdapter;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.entity.CardListChildSortEntity;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;
import com.valnetec.yunpian.app.network2.FriendGroupRequest;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddFriendToGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,ItemSelectCallBack{

    /**
     * Sent with the friend-list request so that only its result reaches onLoadFriendListFinish.
     */
    private static final String EVENTTAG = "AddFriendToGroupActivity";
    public static final String GROUP_ID = "GROUP_ID";
    /**
     * Target group; friends already in it are left out of the list, and it is the group sent with
     * the selected ids.
     */
    @Extra(name = "GROUP_ID")
    private int groupId = 0;

    @Id
    private TextView tvRightBtn;
    @Id
    private ListView lvMyFriendsList;
    @Id(R.id.sb_abc)
    private SideBar mSideBar;
    @Id
    private TextView tvSelected;

    private FriendGroupManager mFriendGroupManager;
    private FriendManager mFriendManager;
    private AddFriendToGroupAdapter mAdapter;
    private List<Friend> friendList;
    private List<FriendGroupEntity> friendGroupEntities;

    /**
     * Rows shown by the adapter; onItemClick indexes this list directly with the list-view
     * position.
     */
    private List<CardListChildSortEntity> cardList;
    /**
     * Rebuilt from scratch in onItemSelect from the checked rows.
     */
    private List<Integer> selectedUserIds;
    private String complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_to_group);
        ToolBarUtil.setToolBar(this,true, R.string.complete, 1);
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mFriendGroupManager.destroy();
    }

    private void init(){
        mFriendManager = new FriendManager();
        mFriendGroupManager = FriendGroupManager.getInstance();
        mAdapter = new AddFriendToGroupAdapter(this,this);
        lvMyFriendsList.setAdapter(mAdapter);

        float mDensity = getResources().getDisplayMetrics().density;
        float mScaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Side bar width is 25 dp converted to pixels, e.g. 50 px at density 2.0.
        mSideBar.getLayoutParams().width = (int)(mDensity * 25);
        mSideBar.setTextView(tvSelected, mDensity, mScaledDensity);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
        {

            @Override
            public void onTouchingLetterChanged(String s)
            {
                // A result of -1 means no entry starts with the touched letter, so the list is not
                // scrolled.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1)
                {
                    lvMyFriendsList.setSelection(position);
                }

            }
        });

        cardList = new ArrayList<>();
        selectedUserIds = new ArrayList<>();

        lvMyFriendsList.setOnItemClickListener(this);
        complete = getString(R.string.complete);

        showLoadingProgress();
        loadData();
    }

    private void loadData(){
        // Groups are read before the friend request, so their names are available when the friend
        // event labels each row.
        friendGroupEntities = mFriendGroupManager.getAllGroupsSync(this);
        mFriendManager.getFriendList(this, EVENTTAG);
    }


    /**
     * 从数据库中获取好友数据事件回调
     * @param event
     */
    @Subscriber(tag = EVENTTAG)
    private void onLoadFriendListFinish(FriendManager.GetFriendListEvent event) {

        hideLoadingProgress();
        // Cleared first so that a repeated event replaces the rows instead of duplicating them.
        cardList.clear();
        if(event.friendList != null && !event.friendList.isEmpty()) {
            for (Friend friend : event.friendList) {
                if (friend != null) {
                    // Only category-1 friends not already in the target group are offered. The
                    // inner loop has no break, so if several groups share an id, the last match
                    // names the row.
                    if(friend.getCategory() == 1 && friend.getGroupId() != groupId) {
                        CardListChildSortEntity child = new CardListChildSortEntity(friend);
                        for (FriendGroupEntity friendGroupEntity : friendGroupEntities) {
                            if (child.groupId == friendGroupEntity.getGroupId()) {
                                child.groupName = friendGroupEntity.getGroupName();
                            }
                        }
                        cardList.add(child);
                    }
                }
            }
        }

        upDateAdapter();
    }

    @Subscriber
    private void onReqOperGroupMembersFinish(FriendGroupRequest.OperGroupMembersEvent event) {
        // Result codes other than 0, 1 and 2 give no feedback.
        if(event.resultCode == 0)
        {
            finish();
        }else if(event.resultCode == 1){
            CommonUtil.showToast("操作失败", Toast.LENGTH_LONG);
        }else if(event.resultCode == 2) {
            CommonUtil.showToast("分组不存在，请重新选择分组", Toast.LENGTH_LONG);
        }
    }

    private void upDateAdapter(){
        for(CardListChildSortEntity entity : cardList) {
            // Every row's pinyin key is filled before Collections.sort runs on the whole list.
            entity.sort_key = ChineseToPinyinHelper.getPinyin(entity.name);
        }

        Collections.sort(cardList);
        mAdapter.setCardData(cardList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardListChildSortEntity entity = cardList.get(position);
        // Only the check flag changes here; selectedUserIds and the button label are updated in
        // onItemSelect.
        entity.mIsChecked = !entity.mIsChecked;

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvRightBtn){
            // With nothing selected, a toast is shown and no request is sent. Otherwise operation
            // code 1 goes out with the target group and the selected ids.
            if(selectedUserIds.isEmpty()){
                CommonUtil.showToast(R.string.tip_not_select_friends, Toast.LENGTH_SHORT);
            }else{
                //添加好友运行网络
                FriendGroupRequest.operGroupMembers(groupId, 1, selectedUserIds);
            }
        }
    }

    @Override
    public void onItemSelect() {
        selectedUserIds.clear();
        for(CardListChildSortEntity entity : cardList) {
            if(entity.mIsChecked){
                selectedUserIds.add(entity.user_id);
            }
        }

        // The label is the complete text with the count appended, e.g. the complete text followed
        // by 3 for three checked rows; zero shows the plain text.
        int size = selectedUserIds.size();
        if(size == 0){
            tvRightBtn.setText(complete);
        }else{
            tvRightBtn.setText(complete + size);
        }
    }

}
