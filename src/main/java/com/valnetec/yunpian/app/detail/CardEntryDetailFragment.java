/*
 * Renders a card's entries into four sections (company, contact, address, other), one inflated row
 * per entry, and wires taps on rows to calls, messages, the browser, email or a map screen. The
 * card arrives through bindData and the views through onCreateView; bindDataToView works only once
 * both exist, so either may come first. Each pass clears the sections and rebuilds them, hiding a
 * section's wrapper when its list is empty. When the card's holder and owner compare equal, row
 * actions are hidden and no tap listeners are set.
 */
package com.valnetec.yunpian.app.detail;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.GeoMapActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.cardholder.Entry;
import com.valnetec.yunpian.app.util.CommonUtil;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CardEntryDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CardEntryDetailFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = CardEntryDetailFragment.class.getSimpleName();
    private int MOBILE_CLICK_DIALOG = 1;

    /**
     * Set by the host through setOnMobileClickListener; a tap on the call control of a mobile
     * number is handed to it instead of dialling.
     */
    private OnMobileClickListener mOnMobileClick;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Set only by bindData; while null, bindDataToView returns at once.
     */
    private Card mCard = null;
    /**
     * Kept from onCreateView so the bind methods can inflate entry rows later, for example when
     * bindData arrives after the view exists.
     */
    private LayoutInflater mInflater = null;
    private ViewGroup mRootView = null;

    private TextView mNameView = null;
    private TextView mIndustryView = null;

    /**
     * A wrapper is shown or hidden as a whole per section; the section view groups below are the
     * containers that receive the rows.
     */
    private LinearLayout mCompanyInfoWrapper = null;
    private LinearLayout mContactInfoWrapper = null;
    private LinearLayout mAddressInfoWrapper = null;
    private LinearLayout mOtherInfoWrapper = null;

    private ViewGroup mCompanyInfoViewGroup = null;
    private ViewGroup mContactInfoViewGroup = null;
    private ViewGroup mAddressInfoViewGroup = null;
    private ViewGroup mOtherInfoViewGroup = null;

    private TextView mCompanyInfoLabel = null;
    private TextView mContactInfoLabel = null;
    private TextView mAddressInfoLabel = null;
    private TextView mOtherInfoLabel = null;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CardEntryDetailFragment.
     */
    public static CardEntryDetailFragment newInstance(String param1, String param2) {
        CardEntryDetailFragment fragment = new CardEntryDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CardEntryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Must be called before someone else's card is shown, because tapping call on a mobile number
     * there goes straight to this listener.
     */
    public void setOnMobileClickListener(OnMobileClickListener onMobileClick){
        mOnMobileClick = onMobileClick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Bind information from card owned by our user to the layout:
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_card_entry_detail, container, false);

        mInflater = inflater;

        // Basic Info
        mNameView = (TextView) mRootView.findViewById(R.id.detail_name);
        mIndustryView = (TextView) mRootView.findViewById(R.id.detail_industry);

        mCompanyInfoWrapper = (LinearLayout) mRootView.findViewById(R.id.detail_company_info_wrapper);
        mContactInfoWrapper = (LinearLayout) mRootView.findViewById(R.id.detail_contact_info_wrapper);
        mAddressInfoWrapper = (LinearLayout) mRootView.findViewById(R.id.detail_address_info_wrapper);
        mOtherInfoWrapper = (LinearLayout) mRootView.findViewById(R.id.detail_other_info_wrapper);

        mCompanyInfoViewGroup = (ViewGroup) mRootView.findViewById(R.id.detail_company_info_section);
        mCompanyInfoLabel = (TextView) mRootView.findViewById(R.id.detail_company_info_label);

        mContactInfoViewGroup = (ViewGroup) mRootView.findViewById(R.id.detail_contact_info_section);
        mContactInfoLabel = (TextView) mRootView.findViewById(R.id.detail_contact_info_label);

        mAddressInfoViewGroup = (ViewGroup) mRootView.findViewById(R.id.detail_address_info_section);
        mAddressInfoLabel = (TextView) mRootView.findViewById(R.id.detail_address_info_label);

        mOtherInfoViewGroup = (ViewGroup) mRootView.findViewById(R.id.detail_other_info_section);
        mOtherInfoLabel = (TextView) mRootView.findViewById(R.id.detail_other_info_label);

        // Binds at once if bindData already supplied a card; otherwise this returns early and the
        // later bindData call does the binding.
        bindDataToView();

        return mRootView;
    }


    /**
     * This is where the card data actually gets loaded.
     * @param data card to display
     */
    public void bindData(Card data) {
        mCard = data;
        // Assemble card for display
        mCard.assembleData(false);
        // Does nothing until onCreateView has set mRootView; view creation then binds this card.
        bindDataToView();
    }

    /**
     * Bind information from the current card to the layout.
     * This push the card info, with its all entries, onto the layout.
     * NOTE: The view should be inflated before we could successfully bind any
     *       data to it.
     */
    private void bindDataToView()
    {
        Log.i(TAG, "bindDataToView entered");

        // No data, no view :-)
        if(mCard == null || mRootView == null)
        {
            return;
        }

        // Clear all the views before we insert a new
        mCompanyInfoViewGroup.removeAllViews();
        mContactInfoViewGroup.removeAllViews();
        mAddressInfoViewGroup.removeAllViews();
        mOtherInfoViewGroup.removeAllViews();

        // Binding card name
        mNameView.setText(mCard.getName());

        // Company information
        {
            // An empty list hides the whole company section, and the loop below then adds no rows.
            if (mCard.mCompanyEntries.size() == 0) {
                mCompanyInfoWrapper.setVisibility(View.GONE);
            } else {
                mCompanyInfoWrapper.setVisibility(View.VISIBLE);
            }

            for (Entry entry : mCard.mCompanyEntries) {
                // Parts are joined with single spaces, and a null second or third part is skipped.
                // Example: "X", "Y", null gives "X Y".
                String tmp_value = entry.mValue
                        + (entry.mSecondValue != null ? " " + entry.mSecondValue : "")
                        + (entry.mThirdValue != null ? " " + entry.mThirdValue : "");
                bindEntry(entry, tmp_value, mCompanyInfoViewGroup);
            }
        }

        // Contact information
        {
            // Same visibility rule as the company section.
            if (mCard.mContactEntries.size() == 0) {
                mContactInfoWrapper.setVisibility(View.GONE);
            } else {
                mContactInfoWrapper.setVisibility(View.VISIBLE);
            }

            // Types 30 and 31 get the phone row with call and SMS controls; every other contact
            // type, including 32 and 33, goes through bindEntry.
            for (Entry entry : mCard.mContactEntries) {
                int mimeType = entry.getType();
                // phone number types
                if (31 == mimeType
                        || 30 == mimeType) {
                    // Only the type and main value are passed, so a phone entry's second and third
                    // parts are not displayed.
                    bindPhoneEntry(entry.getType(),
                            entry.mValue,
                            mContactInfoViewGroup);
                } else {
                    bindEntry(entry,
                            entry.mValue,
                            mContactInfoViewGroup);
                }
            }
        }

        // Address information
        {
            // Same visibility rule as the company section.
            if (mCard.mAddressEntries.size() == 0) {
                mAddressInfoWrapper.setVisibility(View.GONE);
            } else {
                mAddressInfoWrapper.setVisibility(View.VISIBLE);
            }

            for (Entry entry : mCard.mAddressEntries) {
               // Main and second values are joined with one space, e.g. "A" and "B" give "A B"; a
               // map tap in bindEntry still uses mValue alone.
               String tmpData = entry.mValue + " " + entry.mSecondValue;
                bindEntry(entry, tmpData, mAddressInfoViewGroup);
            }
        }

        // Other information
        {
            if (mCard.mOtherEntries.size() == 0) {
                mOtherInfoWrapper.setVisibility(View.GONE);
            } else {
                mOtherInfoWrapper.setVisibility(View.VISIBLE);
            }

            // Other entries show only their main value.
            for (Entry entry : mCard.mOtherEntries) {
                bindEntry(entry, entry.mValue,
                        mOtherInfoViewGroup);
            }
        }

    }

    private void bindPhoneEntry(int mimeType, final String value, ViewGroup viewGroup) {
        // Inflated without a parent and added to the section afterwards, so addView gives the row
        // the section's default layout parameters.
        View entryView = mInflater.inflate(R.layout.entry_phone_detail, null);

        TextView labelView = (TextView) entryView.findViewById(R.id.entry_label);
        TextView valueView = (TextView) entryView.findViewById(R.id.entry_value);
        ViewGroup operCall = (ViewGroup) entryView.findViewById(R.id.oper_call);
        ViewGroup operSms = (ViewGroup) entryView.findViewById(R.id.oper_sms);

        // MimeTypeToLabel supplies label text for the type, but the label is hidden next, so the
        // row shows only the value.
        labelView.setText(Entry.MimeTypeToLabel(mimeType));
        labelView.setVisibility(View.GONE);
        valueView.setText(value);

        // Each new entry view is appended after the last child of the section
        int childNum;

        // Example: for an empty section, rows A, B, C end up as [A, B, C], keeping their
        // original order.
        childNum = viewGroup.getChildCount();
        // Both branches append: adding at index getChildCount is the same as the plain addView.
        if (0 == childNum) {
            viewGroup.addView(entryView);
        } else {
            viewGroup.addView(entryView, childNum);
        }

        // On a card whose holder and owner compare equal, the call icon, divider and SMS control
        // are hidden and neither control gets a listener, so taps do nothing.
        if (mCard.getHolder() == mCard.getOwner()) {
            entryView.findViewById(R.id.call_icon).setVisibility(View.INVISIBLE);
            entryView.findViewById(R.id.divide_line).setVisibility(View.INVISIBLE);

            operSms.setVisibility(View.INVISIBLE);
        } else {
            // Mobile numbers go to mOnMobileClick, leaving the next step to the host; any other
            // number is dialled directly through callPhone.
            operCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isMobile(value)) {
                        mOnMobileClick.onMobileClick(value);
                    } else {
                        callPhone(value);
                    }
                }
            });

            // SMS is offered only for numbers CommonUtil.isMobile accepts; a tap with any other
            // number does nothing.
            operSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtil.isMobile(value)) {
                        sendSMSByOs(value);
                    }
                }
            });
        }

    }

    /**
     * Adds one generic row for entry to viewGroup; value is the display text the caller assembled,
     * which may differ from entry.mValue.
     */
    private void bindEntry(final Entry entry, String value, ViewGroup viewGroup) {
        final int mimeType = entry.getType();
        // Final copy so the click listener below can use the displayed text.
        final String tmp_value = value;
        View entryView = mInflater.inflate(R.layout.entry_detail, null);
        TextView labelView = (TextView) entryView.findViewById(R.id.entry_label);
        TextView valueView = (TextView) entryView.findViewById(R.id.entry_value);
        ImageView operIcon = (ImageView) entryView.findViewById(R.id.oper_icon);
        labelView.setText(Entry.MimeTypeToLabel(mimeType));

        valueView.setText(value);
        labelView.setVisibility(View.GONE);
        // 32: website, 33: email
        if (32 == mimeType) {
            operIcon.setImageResource(R.drawable.ic_website_enabled);
        } else if (33 == mimeType) {
            operIcon.setImageResource(R.drawable.ic_email_enabled);
        } else {
            // Types without an action keep the icon's space as INVISIBLE; on the holder's own card
            // it becomes GONE instead, see below.
            operIcon.setVisibility(View.INVISIBLE);
        }

        // Each new entry view is appended after the last child of the section
        int childNum;

        childNum = viewGroup.getChildCount();
        if (0 == childNum) {
            viewGroup.addView(entryView);
        } else {
            viewGroup.addView(entryView, childNum);
        }

        // Here the icon is removed from the layout and no click listener is set, so the row is
        // display only.
        if (mCard.getHolder() == mCard.getOwner()) {
            operIcon.setVisibility(View.GONE);
        } else {
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatches on the type captured at bind time; the browser and email handlers
                    // get the displayed text.
                    if (32 == mimeType) {
                        exploreWeb(tmp_value);
                    } else if (33 == mimeType) {
                        sendEmail(tmp_value);
                    }  else if(34 == mimeType) {
                        // address: show it on the map
                        Log.d(TAG, "CLICK_TYPE_MAP");
                        // The map screen receives the raw main value under ADDR_INFO, not the
                        // joined text shown in the row.
                        Intent mapIntent = new Intent();
                        mapIntent.setClass(getActivity(), GeoMapActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString(GeoMapActivity.ADDR_INFO, entry.mValue);
                        mapIntent.putExtras(bundle);

                        getActivity().startActivity(mapIntent);
                    } else {
                        Log.e(TAG, "error: invalid click mimeType=" + mimeType + " value=" + tmp_value);
                    }
                }
            });
        }


    }

    /**
     * ACTION_CALL places the call without showing the dialer, which on Android needs the
     * CALL_PHONE permission; a null number does nothing.
     */
    public void callPhone(String mobile) {
        if (null != mobile) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
            startActivity(intent);
        }

    }

    /**
     * The smsto: scheme with ACTION_SENDTO opens a messaging app at a new message addressed to the
     * number; a null number does nothing.
     */
    public void sendSMSByOs(String mobile) {
        if (null != mobile) {
            Uri uri = Uri.parse("smsto:" + mobile);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        }
    }

    public void exploreWeb(String url) {
        if (null != url) {
            Log.d(TAG, "init url" + url);
            String http_addr = new String("http://");
            if (!url.startsWith(http_addr) && !url.startsWith("https://")) {
                url = http_addr + url;
            }
            try {
                Log.d(TAG, "url" + url);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } catch (ActivityNotFoundException ne) {
                Log.d(TAG, "url not supported");
            }
        }
    }

    public void sendEmail(String to) {
        if (null != to) {
            Intent email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type targets email apps, and createChooser always shows the app
            // picker titled with the given text.
            email.setType("message/rfc822");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            startActivity(Intent.createChooser(email, "请选择邮件发送软件"));
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Interface for passing interactions in this fragment to the
     * containing activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }


    /**
     * Implemented by the host to act on a mobile number tapped for calling; the number arrives as
     * the entry's main value.
     */
    public interface OnMobileClickListener{
        public void onMobileClick(final String mobile);
    }
}
