/*
 * Shows phone contacts as a list of rows, each with an initial-letter header, an avatar, the
 * contact's details and a button whose label and click action depend on the contact's state. A tap
 * runs the invite SMS call on a new thread. The worker stores the new state and posts a message to
 * a main-looper Handler. The Handler then updates the in-memory ContactInfo and redraws the list.
 * In the branch for any state other than INVITED or NOT_INVITED, a successful send also builds a
 * Card from the contact's Contacts provider rows and pushes it. mContactInfos is shared by
 * getView, getViewType and the listeners, which each read it by position.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.Entry;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.SyncContacts;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录适配器
 */
public class InviteContactAdapter extends BaseAdapter {

    private static final String TAG = InviteContactAdapter.class.getSimpleName();

    /**
     * Row types returned by getViewType; a VIEW_HEADER row shows the sort-key initial above
     * itself, a VIEW_ITEM row hides it.
     */
    private static final int VIEW_HEADER = 1;
    private static int VIEW_ITEM = 2;
    /**
     * Rows in display order; getViewType compares each row with the one before it, so headers
     * group correctly only when the list is ordered by sortKey.
     */
    private List<ContactInfo> mContactInfos = new ArrayList<ContactInfo>();


    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Used only by addContactAllInfo to read a contact's data rows from the Contacts provider.
     */
    private ContentResolver mContentResolver;

    /**
     * Codes for messages from the SMS worker threads to the handler. Success carries the row
     * position in arg1 and the contact in obj.
     */
    private static final int SEND_SMS_SUCC = 10086;
    private static final int SEND_SMS_FAIL = 10087;

    private Handler handler;

    public InviteContactAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mContentResolver = context.getContentResolver();
        // Bound to the context's main looper, so handleMessage runs on the UI thread even though
        // the messages come from worker threads.
        handler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SEND_SMS_SUCC) {
                    Toast.makeText(mContext, "添加好友成功！", Toast.LENGTH_SHORT).show();
                    // The clicked button was disabled on click. The rebind triggered below then
                    // draws it in the invited style.
                    ContactInfo contactInfo = (ContactInfo) (msg.obj);
                    int position = msg.arg1;
                    // Marks the contact invited in memory so getView draws it disabled. The worker
                    // has already stored the new state before posting.
                    contactInfo.state = SyncContacts.INVITED;
                    InviteContactAdapter.this.notifyDataSetChanged();
                }

                // Failure leaves the state as it was, so the rebind calls setEnabled(true) again
                // on the button disabled at click time and the user can retry.
                if (msg.what == SEND_SMS_FAIL) {
                    Toast.makeText(mContext, "添加好友失败，请打开短信权限！", Toast.LENGTH_SHORT).show();
                    InviteContactAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Keeps the caller's list itself, not a copy. Listeners built before this call still hold the
     * ContactInfo objects they captured.
     */
    public void setContactInfos(List<ContactInfo> contactInfoList) {
        mContactInfos = contactInfoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContactInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return mContactInfos.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup arg2) {

        ViewHolder viewHolder;
        // Reuses the recycled row and its cached ViewHolder; every field below is set on each bind
        // so nothing carries over from the previous row.
        if (view == null) {
            view = mInflater.inflate(R.layout.listview_item_contact, arg2, false);
            viewHolder = new ViewHolder();
            viewHolder.tvCardItemHeader = (TextView) view.findViewById(R.id.tvCardItemHeader);
            viewHolder.ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
            viewHolder.tvUserPhone = (TextView) view.findViewById(R.id.tvUserPhone);
            viewHolder.btnAddContact = (Button) view.findViewById(R.id.btnAddContact);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final ContactInfo contactInfo = mContactInfos.get(i);

        String head_img_url = contactInfo.photoUri;
        // A URI of at least 5 characters is loaded only while the network is up; otherwise a
        // 100x100 bitmap of the name's last character is drawn, e.g. a two-character name yields
        // its second character, and an empty name yields 无.
        if (head_img_url != null
                && head_img_url.length() >= 5
                && CommonUtil.isNetworkAvailable(mContext, null)) {
            //加载服务器头像
            CommonUtil.setHeadImage(viewHolder.ivUserPhoto, head_img_url, null);
        } else {
            //获取联系人通讯录名字最后一个字
            String lastName = "无";
            // name must be non-null here, since length() is called on it directly.
            int nameLen = contactInfo.name.length();

            if (nameLen > 0) {
                lastName = contactInfo.name.substring(nameLen - 1);
            }
            Log.d(TAG, "lastName:" + lastName);
            Bitmap nameBitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND, lastName);
            viewHolder.ivUserPhoto.setImageBitmap(nameBitmap);
        }

        viewHolder.tvUserName.setText(contactInfo.name);

        if (contactInfo.companyName != null) {
            viewHolder.tvCompanyName.setText(contactInfo.companyName);
        } else {
            viewHolder.tvCompanyName.setText("");
        }

        // phones must hold at least one element, because get(0) is called before the null check.
        if (contactInfo.phones.get(0) != null) {
            viewHolder.tvUserPhone.setText(contactInfo.phones.get(0));
        } else {
            viewHolder.tvUserPhone.setText("");
        }

        Log.i(TAG, "" + contactInfo.state);

        // Each of the three branches sets text, colour, background and enabled state, because a
        // recycled button still carries the previous row's style. The INVITED branch sets no
        // listener, but the button is disabled.
        if (contactInfo.state == SyncContacts.INVITED) {
            viewHolder.btnAddContact.setText("已添加");
            viewHolder.btnAddContact.setTextColor(mContext.getResources().getColor(R.color.domain_color_gray));
            viewHolder.btnAddContact.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            viewHolder.btnAddContact.setEnabled(false);
        } else if (contactInfo.state == SyncContacts.NOT_INVITED) {
            viewHolder.btnAddContact.setText("添加");
            viewHolder.btnAddContact.setTextColor(Color.WHITE);
            viewHolder.btnAddContact.setBackgroundColor(mContext.getResources().getColor(R.color.domain_color));
            viewHolder.btnAddContact.setEnabled(true);
            // The listener is built with this position and reads the ContactInfo at that position
            // when constructed.
            viewHolder.btnAddContact.setOnClickListener(new AddOneContactListener(i));
        } else {
            viewHolder.btnAddContact.setText("添加");
            viewHolder.btnAddContact.setTextColor(Color.WHITE);
            viewHolder.btnAddContact.setBackgroundColor(mContext.getResources().getColor(R.color.domain_color));
            viewHolder.btnAddContact.setEnabled(true);
            // Any state that is neither INVITED nor NOT_INVITED gets the listener that also
            // creates and pushes a card after a successful send.
            viewHolder.btnAddContact.setOnClickListener(new InviteOneContactListener(i));
        }

        int viewType = getViewType(contactInfo, i);
        String initial = "";
        // Only a sortKey longer than one character gives an initial, e.g. "li si" gives "l"; a
        // one-character key gives "", the same as getViewType computes.
        if (contactInfo.sortKey.length() > 1) {
            initial = contactInfo.sortKey.substring(0, 1);
        }
        if (viewType == VIEW_HEADER) {
            viewHolder.tvCardItemHeader.setText(initial);
            viewHolder.tvCardItemHeader.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvCardItemHeader.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Handles the button for NOT_INVITED contacts: sends the invite SMS off the UI thread and, if
     * it succeeds, stores and shows the INVITED state.
     */
    private class AddOneContactListener implements View.OnClickListener {

        /**
         * Captured when the row is bound, so the click acts on that object even if setContactInfos
         * swaps the list afterwards.
         */
        private ContactInfo contactInfo;
        private int position;

        public AddOneContactListener(int position) {
            this.contactInfo = mContactInfos.get(position);
            this.position = position;
        }

        @Override
        public void onClick(final View view) {
            // The primary card id is read on the UI thread before the worker starts, and the
            // worker uses this captured value.
            final String cardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);
            // When offline only a toast is shown, and the button stays enabled.
            if (!CommonUtil.isOnline()) {
                CommonUtil.showToast(R.string.public_account_network_error,
                        Toast.LENGTH_LONG);
            } else {

                // Disabling at once blocks a second tap from starting a duplicate send while the
                // first is still running.
                view.setEnabled(false);
                // The SMS call runs on its own thread so the UI thread is not blocked; results
                // come back only through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int ownerId = CommonUtil.sendPrivateInvateSms(cardId, contactInfo.getPhones().get(0));
                        Log.i(TAG, "" + ownerId);
                        // An owner id of 0 counts as failure. The state is then left unchanged, so
                        // the rebind in handler enables the button again for another try.
                        if (ownerId == 0) {
                            Log.i(TAG, "sendsms failed");
                            handler.sendEmptyMessage(SEND_SMS_FAIL);
                        } else {
                            // The state is stored before the message is posted, so the handler's
                            // in-memory change matches what is stored.
                            SyncContacts.updateContactState(contactInfo.getPhones().get(0), SyncContacts.INVITED);
                            Message message = Message.obtain();
                            message.what = SEND_SMS_SUCC;
                            message.arg1 = position;
                            message.obj = contactInfo;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Handles the button for contacts in any other state. It follows the same send-and-post flow
     * as AddOneContactListener, but also builds a card for the contact when the send succeeds.
     */
    private class InviteOneContactListener implements View.OnClickListener {

        private ContactInfo contactInfo;
        private int position;

        public InviteOneContactListener(int position) {
            this.contactInfo = mContactInfos.get(position);
            this.position = position;
        }

        @Override
        public void onClick(final View view) {
            final String cardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);
            if (!CommonUtil.isOnline()) {
                CommonUtil.showToast(R.string.public_account_network_error,
                        Toast.LENGTH_LONG);
            } else {
                view.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int ownerId = CommonUtil.sendPrivateInvateSms(cardId, contactInfo.getPhones().get(0));
                        Log.i(TAG, "ownerId" + ownerId);
                        if (ownerId == 0) {
                            Log.i(TAG, "sendsms failed");
                            handler.sendEmptyMessage(SEND_SMS_FAIL);
                        } else {
                            // Builds and pushes the card on this worker thread, using the id
                            // returned by the send. The stored state changes only after that push.
                            createOriginalCard(ownerId, contactInfo);
                            SyncContacts.updateContactState(contactInfo.getPhones().get(0), SyncContacts.INVITED);
                            Message message = Message.obtain();
                            message.what = SEND_SMS_SUCC;
                            message.arg1 = position;
                            message.obj = contactInfo;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Returns VIEW_HEADER when this row's initial differs from the previous row's. For example,
     * previous "li si" ("l") and current "liu" ("l") give VIEW_ITEM, while current "ma" gives
     * VIEW_HEADER. Row 0 compares against "", so it is a header unless its own sortKey is too
     * short to give an initial.
     */
    private int getViewType(ContactInfo item, int position) {
        String initial = "";
        String sortKey = item.sortKey;
        if (sortKey.length() > 1) {
            initial = sortKey.substring(0, 1);
        }
        String p_initial = "";
        if (position != 0) {
            String p_sortKey = mContactInfos.get(position - 1).sortKey;
            if (p_sortKey.length() > 1) {
                p_initial = p_sortKey.substring(0, 1);
            }
        }
        return initial.compareTo(p_initial) != 0 ? VIEW_HEADER : VIEW_ITEM;
    }


    /**
     * The card id is generated from ownerId, and ownerId is passed as both of the first two Card
     * constructor arguments. The returned card has already been filled and pushed.
     */
    private Card createOriginalCard(int ownerId, ContactInfo contactInfo) {
        String cardId = Card.generate_card_id(ownerId);
        Card originalCard = new Card(ownerId, ownerId, "template_100_001", cardId, " ");
        addEntry2Card(originalCard, contactInfo);
        return originalCard;
    }

    //将用户数据放进卡片
    private void addEntry2Card(Card originalCard, ContactInfo contactInfo) {
        // All entries are added and the flag is set before the push, so the pushed card is
        // complete.
        addContactAllInfo(originalCard, contactInfo.getContactId());
        originalCard.setTempPrimaryFlag(1);
        CommonUtil.pushOriginalCard(originalCard);
    }

    /**
     * Picks an entry code for each data row of the contact by matching a substring of its
     * mimetype. Organization rows are only remembered, so the last one wins. A single company
     * entry is always added after the loop, with empty strings if the contact has no organization
     * row. Nothing happens without a ContentResolver.
     */
    private void addContactAllInfo(Card card, String contactId) {
        if (mContentResolver != null) {
            String company = "";
            String deparment = "";
            String title = "";


            Cursor contactInfoCursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{"contact_id",
                            "mimetype",
                            "data1",
                            "data2",
                            "data3",
                            "data4",
                            "data5"}
                    , "contact_id=?", new String[]{contactId}, null);

            while (contactInfoCursor.moveToNext()) {
                String mimetype = contactInfoCursor.getString(contactInfoCursor
                        .getColumnIndex("mimetype"));
                if (mimetype.contains("/name")) {
                    String display_name = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    addEntry(card, 10, display_name);
                } else if (mimetype.contains("/im")) {
                    String CUSTOM_PROTOCOL = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    addEntry(card, 36, CUSTOM_PROTOCOL);
                } else if (mimetype.contains("/email")) {
                    String email = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    addEntry(card, 33, email);
                } else if (mimetype.contains("/phone")) {
                    String mobile = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    // Dashes are removed before the mobile check, e.g. "138-1234-5678" becomes
                    // "13812345678".
                    mobile = mobile.replaceAll("-", "");
                    Log.i(TAG, "mobile:" + mobile);
                    // A number that passes isMobile gets code 30; any other number gets 31.
                    if (CommonUtil.isMobile(mobile)) {
                        addEntry(card, 30, mobile);
                    } else {
                        addEntry(card, 31, mobile);
                    }
                } else if (mimetype.contains("/postal")) {
                    String address = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    addEntry(card, 34, address);
                } else if (mimetype.contains("/website")) {
                    String website = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    addEntry(card, 32, website);
                } else if (mimetype.contains("/organization")) {
                    // In the Contacts provider's organization kind, data1 is the company, data4
                    // the title and data5 the department.
                    company = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data1"));
                    title = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data4"));
                    deparment = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex("data5"));
                }

            }
            // Called once after all rows are read, so only the last organization row's values are
            // used; the cursor is closed afterwards.
            addCompanyEntry(card, company, deparment, title);
            contactInfoCursor.close();
        }
    }

    /**
     * Adds one entry to the card, or nothing when content or card is null. A new CardHead is
     * copied from the card's head for each entry, so entries do not share one head object. Code 10
     * gets the pinyin of the content as its second value. Codes 30 to 36 get empty extra values,
     * and any other code is only logged.
     */
    public void addEntry(Card card, int mimeType, String content) {
        if (content == null || card == null) {
            return;
        }
        Log.d(TAG, "addEntry mimeType=" + mimeType + " lable=" + Entry.MimeTypeToLabel(mimeType));

        CardHead oldCardHead = card.getHead();
        CardHead cardHead = new CardHead();
        cardHead.mCardId = oldCardHead.mCardId;
        cardHead.mMirrorCardId = oldCardHead.mMirrorCardId;
        cardHead.mHolder = oldCardHead.mHolder;
        cardHead.mOwner = oldCardHead.mOwner;
        cardHead.mFace = oldCardHead.mFace;

        Entry entry;
        switch (mimeType) {
            case 10:
                entry = Entry.create(cardHead, mimeType, Entry.MimeTypeToLabel(mimeType), content,
                        ChineseToPinyinHelper.getPinyin(content), "");
                card.mAllEntries.add(entry);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                entry = Entry.create(cardHead, mimeType, Entry.MimeTypeToLabel(mimeType), content,
                        "", "");
                card.mAllEntries.add(entry);
                break;
            default:
                Log.d(TAG, "addEntry invalid mimeType=" + mimeType + " lable=" + Entry.MimeTypeToLabel(mimeType));
                break;
        }
    }

    /**
     * Adds the company entry with code 11. The three values are passed in this order: company,
     * department, title. They are not null-checked and may be null if the cursor held nulls.
     */
    public void addCompanyEntry(Card card, String value, String secondValue, String thridValue) {
        CardHead oldCardHead = card.getHead();
        CardHead cardHead = new CardHead();
        int mimeType = 11;
        cardHead.mCardId = oldCardHead.mCardId;
        cardHead.mMirrorCardId = oldCardHead.mMirrorCardId;
        cardHead.mHolder = oldCardHead.mHolder;
        cardHead.mOwner = oldCardHead.mOwner;
        cardHead.mFace = oldCardHead.mFace;

        Entry companyEntry = Entry.create(cardHead, mimeType, Entry.MimeTypeToLabel(mimeType), value,
                secondValue, thridValue);
        card.mAllEntries.add(companyEntry);
    }


    /**
     * Caches a row's child views in the row's tag so getView skips findViewById when it reuses a
     * row.
     */
    public final class ViewHolder {
        public
        TextView tvCardItemHeader;
        public
        ImageView ivUserPhoto;
        public
        TextView tvUserName;
        public
        TextView tvCompanyName;
        public
        TextView tvUserPhone;
        public
        Button btnAddContact;
    }
}
