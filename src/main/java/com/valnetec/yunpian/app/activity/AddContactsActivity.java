/*
 * Shows the phone's address-book contacts, minus those already saved as friends, in two sorted
 * groups: contacts whose mobile the server reports as registered, and the rest. onCreate starts
 * two loads, the address book and the stored friend list, and their results arrive as EventBus
 * events in either order. Both handlers call filterMobile, which acts only once contacts are
 * present and drops any whose mobile matches a friend. The remaining mobiles go to the server, and
 * its reply event flags the matching contacts and builds the groups for the adapter. The loading
 * dialog shown at start is hidden on that reply or on an empty result.
 */
package com.valnetec.yunpian.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.adapter.AddContactsAdapter;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.ContactsManager;
import com.valnetec.yunpian.app.controller.FriendManager;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.entity.ContactsEntity;
import com.valnetec.yunpian.app.entity.ContactsGroup;
import com.valnetec.yunpian.app.network.entity.RegisteredUserObject;
import com.valnetec.yunpian.app.network2.UserRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;
import com.valnetec.yunpian.app.view.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 添加亲友界面 选择通讯录添加亲友联系人
 */
public class AddContactsActivity extends BaseActivity{

    /**
     * Passed to getFriendList and used as the subscriber tag, so the friend-list result requested
     * here reaches onLoadFriendListFinish.
     */
    public static final String TAG = "AddContactsActivity";

    @Id
    private FloatingGroupExpandableListView flContacts;
    private AddContactsAdapter mAdapter;

    /**
     * Address-book contacts; filterMobile replaces this with the filtered list, and updateData
     * later flags entries in place.
     */
    private List<ContactsEntity> mContactsEntities;
    private List<Friend> friendList;
    /**
     * Mobiles of friends already added. It stays null until the friend list arrives, and
     * filterMobile treats null like an empty set.
     */
    private Set<String> mobileSet;
    private List<ContactsGroup> mContactsGroups;

    private ContactsManager mContactManagerCtrl;
    private FriendManager mFriendManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);
        ToolBarUtil.setToolBar(this);

        showLoadingDialog(R.string.tip_reading_contacts);

        flContacts = (FloatingGroupExpandableListView)findViewById(R.id.flContacts);

        mAdapter = new AddContactsAdapter(this, flContacts, new Handler());
        WrapperExpandableListAdapter wrapAdpater = new WrapperExpandableListAdapter(mAdapter);
        flContacts.setAdapter(wrapAdpater);

        mContactManagerCtrl = new ContactsManager();
        mContactManagerCtrl.getAllContacts(this);
        mFriendManager = new FriendManager();
        mFriendManager.getFriendList(this, TAG);
        EventBus.getDefault().register(this);
    }

    /**
     * 从事件总线获取 从通讯录 读取到的 联系人列表
     * @param event
     */
    @Subscriber
    private void onGetContactsFinish(ContactsManager.GetAllContactsEvent event) {
        // A null or empty contact list ends loading here with a toast. When the friend list
        // arrives later, filterMobile finds no contacts and does nothing.
        if(event.contactsEntities != null && !event.contactsEntities.isEmpty()) {
            mContactsEntities = event.contactsEntities;
            filterMobile();
        }else {
            CommonUtil.showToast(R.string.tip_not_read_contact_info,Toast.LENGTH_LONG);
            hideLoadingDialog();
        }
    }

    /**
     * 从数据库中得到已经添加的亲友列表
     * @param event
     */
    @Subscriber(tag = TAG)
    private void onLoadFriendListFinish(FriendManager.GetFriendListEvent event) {
        LogUtil.i("getData!");
        Log.e(TAG, "friendList=" + event.friendList);
        friendList = event.friendList;
        // A null result counts as no friends, so mobileSet is empty and filterMobile passes every
        // contact through.
        if ( null == friendList) {
            friendList = new ArrayList<>();
        }
        mobileSet = new HashSet<>();
        for (Friend friend : friendList) {
            mobileSet.add(friend.user.getMobile());
        }

        filterMobile();
    }

    /**
     * 过滤掉我已经添加的联系人
     */
    private void filterMobile() {
        // Runs from both load handlers. Nothing happens until contacts exist. If the friend set is
        // still null or empty, all contacts are sent unfiltered, so each handler that finds
        // contacts present sends its own request.
        if(mContactsEntities != null && !mContactsEntities.isEmpty()) {
            if(mobileSet != null && !mobileSet.isEmpty()) {
                List<ContactsEntity> tempContactEntities = new ArrayList<ContactsEntity>();
                // Keeps a contact only if no friend mobile equals its mobile. For example,
                // contacts A, B and C with A's number in mobileSet leave B and C.
                for(ContactsEntity entity : mContactsEntities) {
                    boolean isContain = false;
                    for(String mobile : mobileSet) {
                        if (mobile.equals(entity.getMobile())) {
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain) {
                        tempContactEntities.add(entity);
                    }
                }
                mContactsEntities = tempContactEntities;
                getResisteredUsers();

            }else {
                getResisteredUsers();
            }
        }
    }

    /**
     * 获取注册用户列表
     */
    private void getResisteredUsers() {
        // The list is empty here when every contact was already a friend; that case shows the same
        // no-contacts toast and closes the loading dialog.
        if(mContactsEntities != null && !mContactsEntities.isEmpty()) {
            // Each contact becomes a one-entry map under the key "mobile", sent together with the
            // current account's user id.
            List<Map<String, String>> params = new ArrayList<Map<String, String>>();
            for (ContactsEntity entity : mContactsEntities) {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", entity.getMobile());
                params.add(map);
            }

            int userId = YunPianApplication.getApplication().getAccount().getUserId();
            UserRequest.getRegisteredUsers(userId, params);
        }else {
            CommonUtil.showToast(R.string.tip_not_read_contact_info,Toast.LENGTH_LONG);
            hideLoadingDialog();
        }
    }


    @Subscriber
    private void onGetRegisteredUsersFinish(UserRequest.GetRegisteredUsersEvent event) {
        // The dialog is hidden before the groups are built, whatever the reply holds.
        hideLoadingDialog();
        updateData(event.registeredUserEntities);
    }

    /**
     * 更新数据适配器
     */
    private void updateData(List<RegisteredUserObject> registeredUserObjects) {

        // Server entries are matched by mobile. A match marks the contact registered and copies
        // its card id, name and user id. A null or empty reply leaves every contact in the
        // not-registered group.
        if(registeredUserObjects != null && !registeredUserObjects.isEmpty()) {
            for (ContactsEntity entity : mContactsEntities) {
                for (RegisteredUserObject object : registeredUserObjects) {
                    if (entity.getMobile().equals(object.mobile)) {
                        entity.setIsRegistered(true);
                        entity.setCardId(object.card_id);
                        entity.setNickName(object.name);
                        entity.setUserId(object.id);
                    }
                }
            }
        }

        // Worked case: with B and C left and the server returning only B, group 0 holds B and
        // group 1 holds C.
        List<ContactsEntity> haveRegisteredEntities = new ArrayList<ContactsEntity>();
        List<ContactsEntity> notRegisterEntities = new ArrayList<ContactsEntity>();
        for(ContactsEntity entity : mContactsEntities) {
            if(entity.getIsRegistered()) {
                haveRegisteredEntities.add(entity);
            }else {
                notRegisterEntities.add(entity);
            }
        }

        mContactsGroups = new ArrayList<>();
        String registeredGrpName = getResources().getString(R.string.lable_have_registered);
        String notRegisterGrpName = getResources().getString(R.string.lable_not_register);
        ContactsGroup registeredGroup = new ContactsGroup(0, registeredGrpName, haveRegisteredEntities);
        ContactsGroup notRegisterGrp = new ContactsGroup(1, notRegisterGrpName, notRegisterEntities);

        // Both lists are sorted by ContactsEntity's own ordering before the groups reach the
        // adapter.
        Collections.sort(haveRegisteredEntities);
        Collections.sort(notRegisterEntities);
        mContactsGroups.add(registeredGroup);
        mContactsGroups.add(notRegisterGrp);
        mAdapter.setContactEntities(mContactsGroups);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this screen's bus registration and the adapter's own one.
        EventBus.getDefault().unregister(this);
        mAdapter.unRegisterEventBus();
    }
}
