/*
 * Feeds an expandable contact list with floating group headers, and turns button taps into card
 * exchanges or SMS invitations. Group rows show the group name and an arrow, and toggle expansion
 * when tapped. A registered contact's child row shows labels and an exchange button; an
 * unregistered contact's row shows an invite button and, at the first contact of each initial, a
 * letter header. A tap stores the contact in mTempEntity and sends a network request. The response
 * comes back through the EventBus subscribers, which read that same field, so the adapter must be
 * registered on the bus before the tap.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.entity.ContactsEntity;
import com.valnetec.yunpian.app.entity.ContactsGroup;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.UtilityRequest;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DeviceUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.SMSUtil;
import com.valnetec.yunpian.app.view.fgelv.FloatingGroupExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddContactsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ContactsGroup> mContactsGroups = new ArrayList<>();
    private FloatingGroupExpandableListView flContacts;
    private Handler mHandler;
    /**
     * Stays true until the user taps a group row; while true, each drawn group row posts an
     * expandGroup call, so every group opens on first display.
     */
    private boolean isFirstShow = true;
    /**
     * Set when a short-URL request is sent and cleared only by the invite dialog's dismiss
     * listener, so repeated taps send no second request while one invitation is pending.
     */
    private boolean isShowingDialog = false;
    /**
     * Contact from the most recent button tap; both subscribers build their messages from it.
     */
    ContactsEntity mTempEntity;
    YunDialog inviteDialog;

    /**
     * Tag that routes short-URL responses to onGetShortUrl.
     */
    private final static String EVENT_TAG = "invite_contacts";
    private final static int VIEW_HEADER = 1;
    private static int VIEW_ITEM = 2;

    public AddContactsAdapter(Context ctx, FloatingGroupExpandableListView floatingGroup, Handler handler) {
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
        flContacts = floatingGroup;
        mHandler = handler;
    }

    /* load new data */
    public void setContactEntities(List<ContactsGroup> contactGroups) {
        mContactsGroups = contactGroups;
        notifyDataSetChanged();

        // Every data load subscribes this adapter to the default EventBus; the owner undoes this
        // with unRegisterEventBus.
        registerEventBus();
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getGroupCount() {
        return mContactsGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group position past the end of the list reports no children instead of throwing.
        if (groupPosition < mContactsGroups.size()) {
            return mContactsGroups.get(groupPosition).getChildEntities().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mContactsGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < getGroupCount()) {
            return mContactsGroups.get(groupPosition).getChildEntities().get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which the list view accepts because hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_add_contacts_group, parent, false);
            holder = new GroupHolder();
            convertView.setTag(holder);

            holder.tvGroupName = ((TextView) convertView.findViewById(R.id.tvGroupName));
            holder.ivIndicator = ((ImageView) convertView.findViewById(R.id.ivIndicator));
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        if (groupPosition < mContactsGroups.size()) {
            /* 第一次要全开 */
            if (isFirstShow) {
                // Expansion is posted to the Handler rather than done while this row is being
                // built, because expanding a group changes the list that is currently laying out
                // its rows.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flContacts.expandGroup(groupPosition);
                    }
                });
            }
            holder.tvGroupName.setText(mContactsGroups.get(groupPosition).getGroupName());
            // A down arrow marks an expanded group and an up arrow a collapsed one.
            if (isExpanded) {
                holder.ivIndicator.setImageResource(R.drawable.ic_arrow_down);
            } else {
                holder.ivIndicator.setImageResource(R.drawable.ic_arrow_up);
            }

            // The listener captures isExpanded from this draw; after a toggle the list redraws the
            // row and installs a listener with the new state.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any manual toggle ends the automatic expand-all, so a group the user
                    // collapses is not reopened on the next redraw.
                    isFirstShow = false;
                    if (isExpanded) { /*利用已展开组的状态*/
                        flContacts.collapseGroup(groupPosition);
                    } else {
                        flContacts.expandGroup(groupPosition);
                    }
                }
            });
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_add_contacts_child, parent, false);
            childHolder = new ChildHolder();

            childHolder.tvHeadName = (TextView) convertView.findViewById(R.id.tvHeadName);
            childHolder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
            childHolder.llLabelContainer = (LinearLayout) convertView.findViewById(R.id.llLabelContainer);
            childHolder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            childHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
            childHolder.fbExchange = (FlatButton) convertView.findViewById(R.id.fbExchange);

            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        if (groupPosition < mContactsGroups.size()) {
            ContactsGroup selectedGroup = mContactsGroups.get(groupPosition);
            if (selectedGroup != null) {
                // The child position is not checked here; it is expected to lie within
                // getChildrenCount for this group.
                final ContactsEntity entity = mContactsGroups.get(groupPosition).getChildEntities().get(childPosition);

                if (entity != null) {
                    int viewType = 0;
                    // Registered users hide the letter header and show the label container with
                    // the exchange text; unregistered contacts hide the labels and use the invite
                    // text.
                    if (entity.getIsRegistered()) {
                        childHolder.tvHeadName.setVisibility(View.GONE);
                        childHolder.llLabelContainer.setVisibility(View.VISIBLE);
                        childHolder.fbExchange.setText(mContext.getResources().getString(R.string.btn_exchange));
                    } else {
                        childHolder.llLabelContainer.setVisibility(View.GONE);
                        childHolder.fbExchange.setText(mContext.getResources().getString(R.string.btn_invite));

                        viewType = getViewType(entity, childPosition);
                        // Sort keys of length 0 or 1 show "*"; longer keys show their first
                        // character, so the key "zhang" gives the header "z".
                        String HeadIndex = "*";
                        if (entity.getSortkey().length() > 1) {
                            HeadIndex = entity.getSortkey().substring(0, 1);
                        }

                        if (viewType == VIEW_HEADER) {
                            childHolder.tvHeadName.setText(HeadIndex);
                            childHolder.tvHeadName.setVisibility(View.VISIBLE);
                        } else {
                            childHolder.tvHeadName.setVisibility(View.GONE);
                        }
                    }
                    // Null fields become empty text so that a recycled row does not keep the
                    // previous contact's values.
                    childHolder.tvContactName.setText(entity.getContacName() == null ? "" : entity.getContacName());
                    childHolder.tvNickName.setText(entity.getNickName() == null ? "" : entity.getNickName());
                    childHolder.tvMobile.setText(entity.getMobile() == null ? "" : entity.getMobile());

                    // Listeners are set again on every bind because recycled views would otherwise
                    // act on the entity they were first built for.
                    childHolder.fbExchange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBtnClick(entity);
                        }
                    });

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only registered contacts open the card detail screen, which receives
                            // their id as user_id.
                            if (entity.getIsRegistered()) {
                                Intent intent = new Intent();
                                intent.putExtra("user_id", entity.getUserId());
                                intent.setClass(mContext, CardDetailActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Registered contacts get an exchange request with the caller's id and primary card.
     * Unregistered contacts get an SMS invitation, which needs a SIM and first fetches a short
     * link to the caller's card share URL.
     */
    private void onBtnClick(ContactsEntity entity) {
        mTempEntity = entity;

        int myId = YunPianApplication.getApplication().getAccount().getUserId();
        String cardJson = YunPianApplication.getApplication().getAccount().getPrimaryCardId(mContext);

        if (entity.getIsRegistered()) {
            CardRequest.exchangeWithRegisteredUsers(myId, cardJson, entity.getUserId(), entity.getCardId());
        } else {
            if (!DeviceUtil.isSimExisted()) {
                CommonUtil.showToast(mContext.getString(R.string.tip_not_exist_sms), Toast.LENGTH_LONG);

                // Without a SIM the tap ends at the toast, so isShowingDialog stays false and a
                // later tap can try again.
                return;
            }

            if (!isShowingDialog) {
                isShowingDialog = true;
                UtilityRequest.toShortUrl(ShareUtil.getCardShareUrl(cardJson), EVENT_TAG);
            }
        }
    }

    @Subscriber
    private void onExchangeCardFinish(ResponseBean.BaseResultEvent event) {
        if (event.resultCode == 0) {
            CommonUtil.showToast(mTempEntity.getContacName() + "已收到你的名片", Toast.LENGTH_SHORT);
        } else if (event.resultCode == 3) {
            CommonUtil.showToast("不能添加自己为好友", Toast.LENGTH_SHORT);
        }
    }

    @Subscriber(tag = EVENT_TAG)
    private void onGetShortUrl(UtilityRequest.ShortUrlEvent event) {
        // A failed lookup is only logged, and the invitation is still built with whatever shortUrl
        // the event carries.
        if (event.resultCode != 0) {
            LogUtil.d("shareCard resultCode:" + event.resultCode + "; short_url:" + event.shortUrl);
        }
        String content = mTempEntity.getContacName() + ",最近我用云魔方来整合资源，特好用，和你分享！" + event.shortUrl;

        showInviteDialog(mTempEntity, content);
    }

    /**
     * The dialog's editable text starts as content and is filled in after show; the Send button
     * passes on the edited text, not the original content.
     */
    private void showInviteDialog(final ContactsEntity entity, final String content) {
        inviteDialog = new YunDialog(mContext, R.string.invite_mail, R.string.dialog_send, R.string.dialog_cancel, new YunDialog.OnClickListener() {
            @Override
            public void cancelClick() {
                inviteDialog.dismiss();
            }

            @Override
            public void commitClick(String str) {
                // The SMS carries the text as edited in the dialog.
                inviteDialog.dismiss();

                SMSUtil.sendSMSDirectly(entity.getMobile(), str);
            }
        });
        inviteDialog.show();
        inviteDialog.setEditInfo(content);
        // Dismissing the dialog by either button, or in any other way, clears the flag so the next
        // invite tap can send a new short-URL request.
        inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingDialog = false;
            }
        });
    }

    /**
     * Returns VIEW_HEADER when this contact's initial differs from the previous entry's initial,
     * so only the first contact of each letter gets a header. The previous entry is read from the
     * second group's list. For example, the keys "li", "liu" and "ma" give header, item and
     * header. A key of length 0 or 1 has the initial "", so at position 0 such a key yields
     * VIEW_ITEM.
     */
    private int getViewType(ContactsEntity entity, int position) {
        String sortKey = entity.getSortkey();
        String initial = "";
        if (sortKey.length() > 1) {
            initial = sortKey.substring(0, 1);
        }

        String p_initial = "";
        if (position != 0) {
            String p_sortKey = mContactsGroups.get(1).getChildEntities().get(position - 1).getSortkey();
            if (p_sortKey.length() > 1) {
                p_initial = p_sortKey.substring(0, 1);
            }
        }

        if (initial.compareTo(p_initial) != 0) {
            return VIEW_HEADER;
        }

        return VIEW_ITEM;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable; taps are handled by the row and button listeners set in
        // getChildView.
        return false;
    }

    /**
     * Holds the row's views on its tag so that recycled rows skip findViewById.
     */
    static class GroupHolder {
        public TextView tvGroupName;
        public ImageView ivIndicator;
    }

    static class ChildHolder {
        public TextView tvHeadName;
        public TextView tvContactName;
        public LinearLayout llLabelContainer;
        public TextView tvNickName;
        public TextView tvMobile;
        public FlatButton fbExchange;
    }
}
