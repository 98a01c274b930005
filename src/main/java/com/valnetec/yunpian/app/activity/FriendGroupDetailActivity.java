/*
 * Shows the members of one friend group, chosen by the GROUP_ID extra, and lets the user open a
 * member's card, enter a batch mode to select and remove members, add friends, rename the group or
 * delete it. init asks FriendManager for the whole friend list under EVENT_TAG. onLoadDataFinish
 * keeps this group's category-1 friends, and upDataAdapter sorts them and hands them to the
 * adapter. Batch mode runs on isManager and isSelectAll, and onItemSelect, the ItemSelectCallBack
 * given to the adapter, rebuilds selectedUserIds from the checked rows for the remove request.
 * Removal, delete and rename results come back through untagged EventBus subscribers, which leave
 * batch mode, update the title and group cache, or close the screen.
 */
package com.valnetec.yunpian.app.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.adapter.FriendGroupListAdapter;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.FriendGroupManager;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.dao.CardItemDao;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.dialog.CreateGroupDialog;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;
import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.FriendGroupEntity;
import com.valnetec.yunpian.app.network2.FriendGroupRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FriendGroupDetailActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener, OnClickListener, ItemSelectCallBack {

    /**
     * Tag that pairs the getFriendList request made in init with onLoadDataFinish, so friend lists
     * loaded under other tags do not reach this screen.
     */
    private static final String EVENT_TAG = "FriendGroupDetailActivity";
    /**
     * Intent extra key for the group id; it is read into groupId here and also used when starting
     * AddFriendToGroupActivity and by the group list screen.
     */
    public static final String GROUP_ID = "GROUP_ID";
    private Dialog deleteDialog;
    private FriendGroupListAdapter mAdapter;

    @Id
    private ListView lvMyFriendsList;
    /**
     * Rows of this group currently shown, kept sorted; the same list is handed to the adapter and
     * indexed by list positions in onItemClick.
     */
    private List<CardListChildEntity> childEntities;
    /**
     * True while batch mode is on, when item taps toggle a row's check instead of opening a card.
     */
    private boolean isManager;

    @Id
    private TextView tvSelectAll, tv_all_num, tv_batchManager, tv_manager_cancel, tv_remove, tvSelected_num, tv_addFriend;
    private boolean isSelectAll;
    @Id
    private ImageView iv_select_all;
    @Id
    private LinearLayout ll_select_all, default_layout, ll_manager;
    @Id
    private FrameLayout fl_manager_select;
    @Id
    private RelativeLayout rl_bottom_layout;
    private FriendGroupEntity friendGroupEntity;
    private Dialog editDialog;
    private int screenWidth;
    /**
     * Filled from the GROUP_ID extra; keeps 0 unless that extra is injected.
     */
    @Extra(name = "GROUP_ID")
    private int groupId = 0;
    private static final int LOAD_ID = 111;
    @Id
    private TextView tvTitle;
    private CardItemDao cardItemDao = new CardItemDao();
    private CreateGroupDialog mDialog;
    private FriendGroupManager friendGroupManager;

    /**
     * User ids of the checked rows, rebuilt by onItemSelect and sent as they stand by the remove
     * button.
     */
    private List<Integer> selectedUserIds;

    /**
     * Name shown in the title; a rename stores the new name here before its request so
     * onReqUpdateGroupFinish can apply it on success.
     */
    private String friendGroupName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_group_detail);

        ToolBarUtil.setToolBar(this, true, R.drawable.ic_action_more, 2);
        // Registration comes before init, whose getFriendList call posts its result to the tagged
        // subscriber below.
        EventBus.getDefault().register(this);
        init();
    }

    private void init() {

        mAdapter = new FriendGroupListAdapter(FriendGroupDetailActivity.this, this);
        lvMyFriendsList.setAdapter(mAdapter);
        childEntities = new ArrayList<CardListChildEntity>();
        selectedUserIds = new ArrayList<Integer>();
        lvMyFriendsList.setOnItemClickListener(this);
        lvMyFriendsList.setOnItemLongClickListener(this);
        tv_batchManager.setOnClickListener(this);
        ll_select_all.setOnClickListener(this);

        tv_manager_cancel.setOnClickListener(this);
        tv_addFriend.setOnClickListener(this);
        tv_remove.setOnClickListener(this);

        screenWidth = DisplayUtil.getScreenMetrics(this).x;

        friendGroupManager = FriendGroupManager.getInstance();
        // Group details come from FriendGroupManager's cache, looked up by the id from the intent.
        friendGroupEntity = friendGroupManager.getEntityByGId(groupId);

        friendGroupName = friendGroupEntity.getGroupName();
        ToolBarUtil.setTitle(FriendGroupDetailActivity.this, friendGroupName);

        new FriendManager().getFriendList(this, EVENT_TAG);
    }

    @Subscriber(tag = EVENT_TAG)
    private void onLoadDataFinish(FriendManager.GetFriendListEvent event) {

        // A null or empty list skips the whole update, leaving the earlier rows and views as they
        // were; the empty view appears only through upDataAdapter.
        if (event.friendList != null && !event.friendList.isEmpty()) {

            childEntities.clear();
            for (Friend friend : event.friendList) {
                // Only category-1 friends whose group id equals this screen's groupId are kept; of
                // friends in groups 4, 7 and 7 on a screen for group 7, two rows remain.
                if (friend.getCategory() == 1 && friend.getGroupId() == groupId) {
                    CardListChildEntity childEntity = new CardListChildEntity(friend);
                    childEntities.add(childEntity);
                }
            }

            upDataAdapter();
        }

    }

    private void upDataAdapter() {
        if (!childEntities.isEmpty()) {
            default_layout.setVisibility(View.GONE);
            lvMyFriendsList.setVisibility(View.VISIBLE);
            // Sorting uses CardListChildEntity's own ordering and works in place on the list the
            // adapter and onItemClick share, so row positions stay aligned.
            Collections.sort(childEntities);
            // With 3 rows this reads "总共3位商友".
            tv_all_num.setText("总共" + childEntities.size() + "位商友");

            mAdapter.setUserData(childEntities);

        } else {
            // 如果没有数据
            showNoFriendView();
            // Simulating a cancel tap leaves batch mode, since an empty group has nothing to
            // select.
            tv_manager_cancel.performClick();
        }
    }

    private void showNoFriendView() {
        lvMyFriendsList.setVisibility(View.GONE);
        default_layout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position is used directly as an index into childEntities, which works because this
        // ListView has no header row.
        CardListChildEntity entity = childEntities.get(position);
        if (isManager) {
            // In batch mode a tap flips the row's check and notifyDataSetChanged redraws the rows.
            entity.setIsChecked(!entity.getIsChecked());
            mAdapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(this, CardDetailActivity.class);
            intent.putExtra("user_id", entity.getUserId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Entering batch mode hides the normal action row and shows the select-all header and
            // the bottom bar that holds the remove button.
            case R.id.tv_batchManager:// 批量管理按钮,开启批量
                isManager = true;
                mAdapter.setIsManager(isManager);
                ll_manager.setVisibility(View.GONE);
                fl_manager_select.setVisibility(View.VISIBLE);
                rl_bottom_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_select_all:
                // Each tap flips the select-all state; the adapter applies it and the icon follows
                // it.
                isSelectAll = !isSelectAll;
                mAdapter.setSelectAll(isSelectAll);
                if (isSelectAll) {
                    iv_select_all.setImageResource(R.drawable.icon_group_selected);
                } else {
                    iv_select_all.setImageResource(R.drawable.icon_group_select);
                }
                break;
            case R.id.tv_manager_cancel:// 取消批量操作，关闭批量
                // Cancel restores the normal views and resets both flags and the select-all icon,
                // so a later batch session starts with select-all off.
                ll_manager.setVisibility(View.VISIBLE);
                fl_manager_select.setVisibility(View.GONE);
                rl_bottom_layout.setVisibility(View.GONE);
                iv_select_all.setImageResource(R.drawable.icon_group_select);
                isManager = false;
                isSelectAll = false;
                mAdapter.setIsManager(isManager);
                break;
            case R.id.tv_remove:
                // Operation code 2 is sent with whatever onItemSelect last collected. On success
                // batch mode closes; codes 1 and 2 show a message.
                FriendGroupRequest.operGroupMembers(groupId, 2, selectedUserIds);
                break;
            case R.id.tv_addFriend: {
                Intent intent = new Intent(this, AddFriendToGroupActivity.class);
                intent.putExtra(FriendGroupDetailActivity.GROUP_ID, groupId);
                startActivity(intent);
            }
            break;
            // The toolbar's right button, set up with the more icon in onCreate, opens the edit
            // sheet.
            case R.id.ivRightBtn:
                showDialogEdit();
                break;
            default:
                break;
        }
    }

    /**
     * This subscriber has no tag, so it receives every OperGroupMembersEvent. Code 0 leaves batch
     * mode; the member list reloads by itself once FriendGroupRequest has regrouped the rows.
     */
    @Subscriber
    private void onReqOperGroupMembersFinish(FriendGroupRequest.OperGroupMembersEvent event) {
        if (event.resultCode == 0) {
            tv_manager_cancel.performClick();
        } else if (event.resultCode == 1) {
            CommonUtil.showToast("操作失败", Toast.LENGTH_LONG);
        } else if (event.resultCode == 2) {
            CommonUtil.showToast("分组不存在，请重新选择分组", Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside batch mode a long press enters it through the batch button and returns true,
        // consuming the press; inside batch mode it returns false and leaves the press unconsumed.
        if (!isManager) {
            tv_batchManager.performClick();
            return true;
        }
        return false;
    }

    private void showDialogEdit() {
        // A new dialog is built on each call, anchored to the bottom at full screen width and
        // content height.
        editDialog = new Dialog(this, R.style.FullHeightDialog);
        editDialog.setContentView(R.layout.dialog_edit_friend_group_layout);
        Window dialogWindow = editDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        // Each of the four sheet options dismisses the sheet before acting, so it is gone before
        // the next screen or dialog appears.
        View addFriends = editDialog.findViewById(R.id.dialog_add_friend);
        addFriends.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(FriendGroupDetailActivity.this, AddFriendToGroupActivity.class);
                intent.putExtra(FriendGroupDetailActivity.GROUP_ID, groupId);
                startActivity(intent);
            }
        });

        View rename = editDialog.findViewById(R.id.dialog_rename);
        rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                showRenameDialog();
            }
        });

        View deleteGroup = editDialog.findViewById(R.id.dialog_delete_group);
        deleteGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                showDialogDelete();
            }
        });

        editDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
    }

    private void showDialogDelete() {
        deleteDialog = new Dialog(FriendGroupDetailActivity.this, R.style.FullHeightDialog);
        deleteDialog.setContentView(R.layout.dialog_delete_friend_group);
        Window dialogWindow = deleteDialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width is the screen width divided by 1.1; on a 1080-pixel screen that is 981.8, cut to
        // 981.
        layoutParams.width = (int) (screenWidth / 1.1);
        dialogWindow.setAttributes(layoutParams);
        deleteDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.findViewById(R.id.dialog_confim).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent; its outcome arrives in
                // onReqDeleteGroupFinish.
                deleteDialog.dismiss();
                // 删除某一个分组
                FriendGroupRequest.delOneFriendGroup(groupId);
            }
        });
        deleteDialog.show();
    }

    private void showRenameDialog() {
        // The rename dialog is built once and reused; its dismiss listener calls reSetEt, and
        // every later call refills the field with the group's current name.
        if (mDialog == null) {
            mDialog = CreateGroupDialog.showDialog(FriendGroupDetailActivity.this, new CreateGroupDialog.OnClickListener() {

                @Override
                public void onConfirmClick(View v, final String inputGroupName) {
                    // An empty name shows a tip and keeps the dialog open.
                    if (TextUtils.isEmpty(inputGroupName)) {
                        CommonUtil.showToast(R.string.tip_group_name_not_empty, Toast.LENGTH_SHORT);
                    } else {
                        mDialog.dismiss();

                        // Stored before the request so the success handler can set the title and
                        // the cache from it.
                        friendGroupName = inputGroupName;
                        FriendGroupRequest.updateFriendGroup(groupId, inputGroupName);
                    }
                }

                @Override
                public void onCancelClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setTitle(getString(R.string.rename));
            mDialog.setEditText(friendGroupEntity.getGroupName());
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog.reSetEt();
                }
            });
        } else {
            mDialog.setEditText(friendGroupEntity.getGroupName());
        }
        // The isShowing check avoids calling show on a dialog already on screen.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    @Subscriber
    private void onReqDeleteGroupFinish(FriendGroupRequest.DeleteGroupEvent event) {
        if (event.resultCode == 0) {
            friendGroupManager.deleteOneGroup(groupId);
            finish();
        } else if (event.resultCode == 1) {
            CommonUtil.showToast("删除失败", Toast.LENGTH_LONG);
        }
    }

    @Subscriber
    private void onReqUpdateGroupFinish(FriendGroupRequest.UpdateGroupEvent event) {
        // On success friendGroupEntity is re-read after the cache update, so the next rename
        // dialog is prefilled with the new name; code 2 means the name is already in use.
        if (event.resultCode == 0) {
            ToolBarUtil.setTitle(FriendGroupDetailActivity.this, friendGroupName);
            friendGroupManager.updateOneGroup(groupId, friendGroupName);
            friendGroupEntity = friendGroupManager.getEntityByGId(groupId);
        } else if (event.resultCode == 2) {
            ToastUtil.showToast(this, getString(R.string.tip_rename_exist_group_name));
        }
    }

    @Override
    public void onItemSelect() {

        // Rebuilt from scratch on each call, so it mirrors the checked rows exactly and keeps no
        // ids from earlier calls.
        selectedUserIds.clear();

        for (CardListChildEntity entity : childEntities) {
            if (entity.getIsChecked()) {
                selectedUserIds.add(Integer.valueOf(entity.getUserId()));
            }
        }

        int size = selectedUserIds.size();
        this.tvSelected_num.setText(size + "位");
        // With nothing checked the remove button is drawn at half opacity; only its look changes.
        if (size == 0) {
            tv_remove.setAlpha(0.5F);
        } else {
            tv_remove.setAlpha(1F);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops both tagged and untagged events reaching this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        friendGroupManager.destroy();
    }
}
