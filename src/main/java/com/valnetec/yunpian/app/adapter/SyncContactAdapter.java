/*
 * Backs a contact list split into three bands, shown in the order exchange, not registered, then
 * invited, and turns a tap on a row's button into an invitation. A tap changes the row's buttons
 * at once. inviteContact then runs inviteOneContact on a new thread. That method asks the server,
 * one mobile number at a time, whether a card exists. If one does, it sends an invitation SMS to
 * that number. If none does, it sends an SMS to the last mobile number, builds a local card from
 * the contacts provider's data rows and pushes it. The constructor keeps the caller's arrays and
 * counts them once, so later size changes do not reach getCount.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.CardHolderItem;
import com.valnetec.yunpian.app.cardholder.Entry;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.SyncContacts;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit.RetrofitError;

public class SyncContactAdapter extends BaseAdapter {
    private final static String TAG = SyncContactAdapter.class.getSimpleName();

    /**
     * getView looks rows up with get(key), so each band's keys are expected to run from 0 to size
     * minus one.
     */
    private SparseArray<ContactInfo> mExchangeContacts;
    private SparseArray<ContactInfo> mInvitedContacts;
    private SparseArray<ContactInfo> mNotRegContacts;
    /**
     * Used only by addContactAllInfo; when null, a created card gets no entries at all, not even
     * the company entry.
     */
    private ContentResolver mContentResolver;

    /**
     * Sum of the non-null band sizes, fixed at construction.
     */
    public int mCount = 0;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater;

    public SyncContactAdapter(Context context, ContentResolver contentResolver,
                              final SparseArray<ContactInfo> exchangeContactsArray,
                              final SparseArray<ContactInfo> invitedContactsArray,
                              final SparseArray<ContactInfo> notRegContactsArray) {
        mExchangeContacts = exchangeContactsArray;
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mInvitedContacts = invitedContactsArray;
        mContentResolver = contentResolver;
        mNotRegContacts = notRegContactsArray;
        mCount = 0;
        // A null band adds nothing to the count.
        if (exchangeContactsArray != null) {
            mCount += mExchangeContacts.size();
        }
        if (mInvitedContacts != null) {
            mCount += mInvitedContacts.size();
        }
        if (mNotRegContacts != null) {
            mCount += mNotRegContacts.size();
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null; rows are built from the bands directly in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is ignored, so its buttons
        // come from the band and the contact's state each time.
        RelativeLayout mLayoutSyncContacts = (RelativeLayout) mLayoutInflater.inflate(R.layout.layout_sync_contacts,
                parent, false);
        TextView iv_name = (TextView) mLayoutSyncContacts.findViewById(R.id.iv_name);
        TextView iv_mobile = (TextView) mLayoutSyncContacts.findViewById(R.id.iv_mobile);
        final FlatButton iv_invited_btn = (FlatButton) mLayoutSyncContacts.findViewById(R.id.iv_invited_btn);
        final FlatButton iv_not_invited_btn = (FlatButton) mLayoutSyncContacts.findViewById(R.id.iv_not_invited_btn);
        final FlatButton iv_exchange_btn = (FlatButton) mLayoutSyncContacts.findViewById(R.id.iv_exchange_btn);
        // Positions map onto the bands in order. With 2 exchange, 3 not registered and 1 invited
        // contact, position 1 is exchange key 1, position 4 is not-registered key 4-2=2, and
        // position 5 is invited key 5-2-3=0.
        ContactInfo contactInfo;
        if (position < mExchangeContacts.size()) {
            contactInfo = mExchangeContacts.get(position);
            iv_invited_btn.setVisibility(View.GONE);
            iv_not_invited_btn.setVisibility(View.GONE);
            iv_exchange_btn.setVisibility(View.VISIBLE);
        } else if (position < mExchangeContacts.size() + mNotRegContacts.size()) {
            final int POSITION = position - mExchangeContacts.size();
            contactInfo = mNotRegContacts.get(POSITION);
            iv_invited_btn.setVisibility(View.GONE);
            iv_not_invited_btn.setVisibility(View.VISIBLE);
            iv_exchange_btn.setVisibility(View.GONE);
        } else {
            final int POSITION = position - mExchangeContacts.size() - mNotRegContacts.size();
            contactInfo = mInvitedContacts.get(POSITION);
            iv_invited_btn.setVisibility(View.VISIBLE);
            iv_not_invited_btn.setVisibility(View.GONE);
            iv_exchange_btn.setVisibility(View.GONE);
        }

        iv_name.setText(contactInfo.getName());
        // Shows the phone stored under key 0 of the contact's phone array.
        iv_mobile.setText(contactInfo.getPhones().get(0));
        // Both listeners test this value as it was when the row was built; the info.state they set
        // takes effect the next time the row is built.
        final int state = contactInfo.getState();
        // A contact invited from this list stays in its band; its row shows it as invited.
        if (SyncContacts.INVITED == state) {
            iv_exchange_btn.setVisibility(View.GONE);
            iv_not_invited_btn.setVisibility(View.GONE);
            iv_invited_btn.setVisibility(View.VISIBLE);
        }
        final ContactInfo info = contactInfo;
        // A tap does nothing when the user has no primary card id. The buttons switch to invited
        // before the online check, so when offline the row shows invited while the stored state is
        // unchanged. The next rebuild then shows the band's button again.
        iv_not_invited_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String primaryCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);
                if (primaryCardId != null) {
                    if (SyncContacts.INVITED != state) {
                        iv_exchange_btn.setVisibility(View.GONE);
                        iv_not_invited_btn.setVisibility(View.GONE);
                        iv_invited_btn.setVisibility(View.VISIBLE);
                        SyncContactAdapter.this.inviteContact(primaryCardId, info);
                        // The state is stored only when online, which matches inviteContact
                        // starting the invitation only when online.
                        if (CommonUtil.isOnline()) {
                            SyncContacts.updateContactState(info.getPhones().get(0), SyncContacts.INVITED);
                            info.state = SyncContacts.INVITED;
                        }
                    }
                }
            }
        });

        // Same steps as the not-invited button, for rows in the exchange band.
        iv_exchange_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String primaryCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);
                if (primaryCardId != null) {
                    if (SyncContacts.INVITED != state) {
                        iv_exchange_btn.setVisibility(View.GONE);
                        iv_not_invited_btn.setVisibility(View.GONE);
                        iv_invited_btn.setVisibility(View.VISIBLE);
                        SyncContactAdapter.this.inviteContact(primaryCardId, info);
                        if (CommonUtil.isOnline()) {
                            SyncContacts.updateContactState(info.getPhones().get(0), SyncContacts.INVITED);
                            info.state = SyncContacts.INVITED;
                        }
                    }
                }
            }
        });

        return mLayoutSyncContacts;
    }

    /**
     * When offline, only a toast is shown. When online, each call starts its own thread, because
     * inviteOneContact makes blocking server calls through getCardInfobyMobile.
     */
    private void inviteContact(String cardId, ContactInfo contactInfo) {
        if (!CommonUtil.isOnline()) {
            CommonUtil.showToast(R.string.public_account_network_error, Toast.LENGTH_LONG);
        } else {
            final String finalCardId = cardId;
            final ContactInfo finalContactInfo = contactInfo;
            Thread inviteThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SyncContactAdapter.this.inviteOneContact(finalCardId, finalContactInfo);
                }
            });
            inviteThread.start();
        }
    }


    /**
     * Phones are read by key 0 up to size minus one, and only numbers that isMobile accepts are
     * tried. Example: keys {0: a number isMobile rejects, 1: mobile A, 2: mobile B}. If A has a
     * card, an SMS goes to A and the method returns without creating a card. If neither has one,
     * two lookups run, the SMS goes to B, and its returned value becomes the owner id of a new
     * card. With no mobile at all, mobile stays null when passed on.
     */
    public void inviteOneContact(String cardId, ContactInfo contactInfo) {
        int ownerId;
        String mobile = null;
        SparseArray<String> phones = contactInfo.getPhones();
        for (int i = 0; i < phones.size(); i++) {
            String phone = contactInfo.getPhones().get(i);
            if (CommonUtil.isMobile(phone)) {
                mobile = phone;
                String recvCardId = getCardInfobyMobile(phone);
                if (recvCardId != null) {
                    CommonUtil.sendPrivateInvateSms(cardId, phone);
                    return;
                }
            }
        }
        // No registered card found: invite the last mobile number and create a local card for the contact.
        ownerId = CommonUtil.sendPrivateInvateSms(cardId, mobile);
        Log.d(TAG, "ownerId:" + ownerId + "; phone:" + mobile);
        createOriginalCard(ownerId, contactInfo);
    }

    /**
     * Does nothing when data1 or card is null. The five head fields are copied into a new
     * CardHead, so each entry gets its own head object holding the card's ids.
     */
    public void addEntry(Card card, int mimeType, String data1) {
        if ((data1 != null) && (card != null)) {
            Log.d(TAG, "addEntry mimeType=" + mimeType + " lable=" + Entry.MimeTypeToLabel(mimeType));
            Entry entry;
            CardHead oldCardHead = card.getHead();
            String data2;
            String data3;
            CardHead h = new CardHead();
            h.mCardId = oldCardHead.mCardId;
            h.mMirrorCardId = oldCardHead.mMirrorCardId;
            h.mHolder = oldCardHead.mHolder;
            h.mOwner = oldCardHead.mOwner;
            h.mFace = oldCardHead.mFace;
            // The codes passed in by addContactAllInfo are: 10 name, 30 mobile, 31 other phone, 32
            // website, 33 email, 34 postal address and 36 IM. Any other code is logged and no
            // entry is added.
            switch (mimeType) {
                // name: pinyin is stored as second value
                case 10:
                    data2 = ChineseToPinyinHelper.getPinyin(data1);
                    data3 = "";
                    entry = Entry.create(h, mimeType, Entry.MimeTypeToLabel(mimeType), data1, data2, data3);
                    card.mAllEntries.add(entry);
                    break;
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    data2 = "";
                    data3 = "";
                    entry = Entry.create(h, mimeType, Entry.MimeTypeToLabel(mimeType), data1, data2, data3);
                    card.mAllEntries.add(entry);
                    break;
                default:
                    Log.d(TAG, "addEntry invalid mimeType=" + mimeType + " lable=" + Entry.MimeTypeToLabel(mimeType));
                    break;
            }

        }
    }

    /**
     * No null checks: the card and its head must be non-null. Each call adds exactly one entry,
     * and its values may be empty strings.
     */
    public void addCompanyEntry(Card card, String company, String department, String title) {
        String data1 = company;
        String data2 = department;
        String data3 = title;
        CardHead oldCardHead = card.getHead();
        // company mime type
        int mimeType = 11;
        Entry entry;
        CardHead h = new CardHead();
        h.mCardId = oldCardHead.mCardId;
        h.mMirrorCardId = oldCardHead.mMirrorCardId;
        h.mHolder = oldCardHead.mHolder;
        h.mOwner = oldCardHead.mOwner;
        h.mFace = oldCardHead.mFace;

        entry = Entry.create(h, mimeType, Entry.MimeTypeToLabel(mimeType), data1, data2, data3);
        card.mAllEntries.add(entry);
    }

    /**
     * Owner and holder share the id returned by the invitation SMS, and the card id is derived
     * from it. inviteOneContact ignores the returned card.
     */
    private Card createOriginalCard(int ownerId, ContactInfo contactInfo) {
        String card_id = Card.generate_card_id(ownerId);
        int holderId = ownerId;
        Card card = new Card(ownerId, holderId, "template_100_001", card_id, " ");
        addEntry2Card(card, contactInfo);
        return card;
    }

    private void addEntry2Card(Card card, ContactInfo contactInfo) {
        // mark the card as a temporary primary card before pushing it
        addContactAllInfo(card, contactInfo.getContactId());
        // The flag is set after all entries are filled and before the push.
        card.setTempPrimaryFlag(1);
        CommonUtil.pushOriginalCard(card);
    }

    /**
     * Makes a synchronous Retrofit call that blocks the calling thread. It returns null on any
     * RetrofitError (only network errors are logged), when baseResultProc fails, on a non-zero
     * result code, or when no card values are extracted. Otherwise it returns the id that
     * Card.receive gives for the first card.
     */
    public static String getCardInfobyMobile(String mobile) {
        BaseApiService.CardInterface service = RemoteApiService.getCardInterface();
        BaseApiService.CardsInfo cards_info;

        String recv_card_id = null;

        try {
            cards_info = service.get_card_info_by_mobile(mobile);
        } catch (RetrofitError e) {
            if (e.isNetworkError()) {
                Log.e(TAG, "getCardInfobyMobile: no internet connection!");
            }

            return recv_card_id;
        }

        if (!CommonUtil.baseResultProc(cards_info)) {
            Log.d(TAG, "getCardInfobyMobile: baseResultProc failed");
        } else if (cards_info.result_code == 0) {
            HashMap<String, ArrayList<ContentValues>> allCardValues = CardHolderItem.extract_card_values(cards_info.allCards);
            Log.d(TAG, "allCardValues size:" + allCardValues.size());
            Iterator<Map.Entry<String, ArrayList<ContentValues>>> iter = allCardValues.entrySet().iterator();
            // Only the first map entry is used. The map is a HashMap, so when several cards come
            // back, which one is received is not specified.
            if (iter.hasNext()) {
                Map.Entry<String, ArrayList<ContentValues>> cardValuesSet = iter.next();
                String mirror_card_id = cardValuesSet.getKey();
                recv_card_id = Card.receive(mirror_card_id, cardValuesSet.getValue());
            }
        } else {
            Log.d(TAG, "getCardInfobyMobile: result_code = " + cards_info.result_code);
        }

        return recv_card_id;
    }

    /**
     * contactId is concatenated straight into the selection, so it must be a plain numeric id
     * string. The cursor is used without a null check.
     */
    private void addContactAllInfo(Card card, String contactId) {
        String company = "";
        String deparment = "";
        String title = "";

        if (mContentResolver != null) {
            Cursor contactInfoCursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data.DATA1,
                            ContactsContract.Data.DATA2,
                            ContactsContract.Data.DATA3,
                            ContactsContract.Data.DATA4,
                            ContactsContract.Data.DATA5}, ContactsContract.Data.CONTACT_ID + "=" + contactId, null, null);
            while (contactInfoCursor.moveToNext()) {
                String mimetype = contactInfoCursor.getString(contactInfoCursor
                        .getColumnIndex(ContactsContract.Data.MIMETYPE));
                // Mime types are matched by substring, and the first matching branch wins.
                if (mimetype.contains("/name")) {
                    String display_name = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.StructuredName.DATA1));
                    addEntry(card, 10, display_name);
                } else if (mimetype.contains("/im")) {
                    String CUSTOM_PROTOCOL = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Im.DATA1));
                    addEntry(card, 36, CUSTOM_PROTOCOL);
                } else if (mimetype.contains("/email")) {
                    String email = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Email.DATA1));
                    addEntry(card, 33, email);
                } else if (mimetype.contains("/phone")) {
                    String mobile = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Phone.DATA1));
                    // A phone row becomes code 30 when isMobile accepts it, otherwise code 31.
                    if (CommonUtil.isMobile(mobile)) {
                        addEntry(card, 30, mobile);
                    } else {
                        addEntry(card, 31, mobile);
                    }
                } else if (mimetype.contains("/postal")) {
                    String address = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.StructuredPostal.DATA1));
                    addEntry(card, 34, address);
                } else if (mimetype.contains("/website")) {
                    String website = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Website.DATA1));
                    addEntry(card, 32, website);
                } else if (mimetype.contains("/organization")) {
                    // For Organization, DATA1 is the company, DATA4 the title and DATA5 the
                    // department. A later organization row overwrites an earlier one, so only the
                    // last is kept.
                    company = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Organization.DATA1));
                    title = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Organization.DATA4));
                    deparment = contactInfoCursor.getString(contactInfoCursor
                            .getColumnIndex(CommonDataKinds.Organization.DATA5));
                }

            }
            // Added once after the loop even when no organization row was found, in which case all
            // three values are empty strings.
            addCompanyEntry(card, company, deparment, title);
            contactInfoCursor.close();
        }
    }
}
