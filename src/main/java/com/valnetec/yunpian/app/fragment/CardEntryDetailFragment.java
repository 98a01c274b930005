/*
 * Shows a Card's company, contact and address entries as labelled rows in three sections, and
 * turns rows of some types into actions: opening a browser, an email chooser, a map screen, or a
 * dialog that chooses between calling and texting. A card can arrive before or after the view
 * exists. bindData stores the card and binds, onCreateView binds if a card is already stored, and
 * onActivityCreated binds only while isSetData is still false. Every bind empties the three
 * sections first, so binding twice does not duplicate rows. The call, SMS and email actions also
 * record an interaction for the card's owner through one InteractionManager that is created on
 * first use.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.GeoMapActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;

public class CardEntryDetailFragment extends Fragment {

    private Card mCard = null;
    private LayoutInflater mInflater = null;
    private ViewGroup mRootView = null;
    private TextView mNameView = null;
    private LinearLayout mCompanyInfoWrapper = null;
    private LinearLayout mContactInfoWrapper = null;
    private LinearLayout mAddressInfoWrapper = null;

    private ViewGroup mCompanyInfoViewGroup = null;
    private ViewGroup mContactInfoViewGroup = null;
    private ViewGroup mAddressInfoViewGroup = null;
    /**
     * Holds the number from the last phone-row click; both dialog buttons read it and then null
     * it, so one choice starts at most one call or SMS intent.
     */
    private String mClickMobileValue = null;
    /**
     * Set to true by bindData so that onActivityCreated does not bind the same card again.
     */
    private boolean isSetData = false;
    
    public static final String ARG_SHOW_CONTATC_INTO = "show_contact_info";
    private static final String TAG = CardEntryDetailFragment.class.getSimpleName();
    private InteractionManager mInteractionCon;
    
    /**
     * Read from the arguments in onCreate; when it is false, onCreateView hides the contact
     * wrapper before any card is bound.
     */
    private boolean isShowContactInfo;
    private YunDialog mYunDialog;

    /**
     * The flag travels in the arguments Bundle, so the system can restore it when it re-creates
     * the fragment.
     */
    public static CardEntryDetailFragment newInstance(boolean isShowContactInfo) {
        CardEntryDetailFragment fragment = new CardEntryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_CONTATC_INTO, isShowContactInfo);
        fragment.setArguments(bundle);
        return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	isShowContactInfo = getArguments().getBoolean(ARG_SHOW_CONTATC_INTO);
        }
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_card_entry_detail,
                container, false);
        mInflater = inflater;
        mNameView = (TextView)mRootView.findViewById(R.id.detail_name);
        mCompanyInfoWrapper = (LinearLayout)mRootView.findViewById(R.id.detail_company_info_wrapper);
        mContactInfoWrapper = (LinearLayout)mRootView.findViewById(R.id.detail_contact_info_wrapper);
        
        if(!isShowContactInfo) {
        	mContactInfoWrapper.setVisibility(View.GONE);
        }
        
        mAddressInfoWrapper = (LinearLayout)mRootView.findViewById(R.id.detail_address_info_wrapper);
        
        mCompanyInfoViewGroup  = 
                (ViewGroup)mRootView.findViewById(R.id.detail_company_info_section);
        mContactInfoViewGroup  = 
                (ViewGroup)mRootView.findViewById(R.id.detail_contact_info_section);
        mAddressInfoViewGroup  = 
                (ViewGroup)mRootView.findViewById(R.id.detail_address_info_section);
        
        // When bindData has not run yet, mCard is null and this call returns at once; rows are
        // then built when bindData is called.
        bindDataToView();
        return mRootView;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(mCard != null && !isSetData) {
			bindDataToView();
			isSetData = true;
		}
	}
    

	/**
	 * The data must be non-null because it is dereferenced right away; if the view does not exist
	 * yet, bindDataToView returns early and onCreateView binds later.
	 */
	public void bindData(final Card data) {
        mCard = data;
        mCard.assembleData(false);
        bindDataToView();
        isSetData = true;
    }

    private void bindDataToView() {
        Log.i(TAG, "bindDataToView entered");
        // Both the card and the inflated view are needed, because the section ViewGroups below
        // only exist after onCreateView.
        if (mCard == null || mRootView == null) {
            return;
        }

        // Clearing first keeps repeated binds from stacking copies of the same rows.
        mCompanyInfoViewGroup.removeAllViews();
        mContactInfoViewGroup.removeAllViews();
        mAddressInfoViewGroup.removeAllViews();
        
        /* setup card title */
        mNameView.setText(mCard.getName());
        
        /* setup company info */
        boolean isHasCompanyEntry = false;
        // One company entry can yield up to three rows, one for each non-empty value, and each row
        // gets a fixed label code. For example, mValue "X", an empty mSecondValue and mThirdValue
        // "Y" give two rows.
        for (Entry entry : mCard.mCompanyEntries) {
            if (entry.mValue.length() != 0) { // Company Name
                isHasCompanyEntry = true;
                String label = Entry.MimeTypeToLabel(11);
                bindEntry(entry, label, entry.mValue, mCompanyInfoViewGroup);
            }
            // TextUtils.isEmpty skips both null and empty department values.
            if(!TextUtils.isEmpty(entry.mSecondValue) && entry.mSecondValue.length() != 0) { // Department Name
                isHasCompanyEntry = true;
                String label = Entry.MimeTypeToLabel(12);
                bindEntry(entry, label, entry.mSecondValue, mCompanyInfoViewGroup);
            }
            if(!TextUtils.isEmpty(entry.mThirdValue) && entry.mThirdValue.length() != 0) { // Title Name
                isHasCompanyEntry = true;
                String label = Entry.MimeTypeToLabel(13);
                bindEntry(entry, label, entry.mThirdValue, mCompanyInfoViewGroup);
            }
        }
        // The wrapper is hidden only when the loop added no row at all.
        if(!isHasCompanyEntry) {
        	mCompanyInfoWrapper.setVisibility(View.GONE);
        }

        /* setup contact info */
        boolean isHasContactEntry = false;
        // Contact rows take their label from the entry's own type, and bindEntry also uses that
        // type for colour and click behaviour, so the label and the action stay matched.
        for (Entry entry : mCard.mContactEntries) {
            if (entry.mValue.length() != 0) { // Phone, Mobile Phone, Fax, E-mail, Web
            	isHasContactEntry = true;
                String label = Entry.MimeTypeToLabel(entry.getType());
                bindEntry(entry, label, entry.mValue, mContactInfoViewGroup);
            }
        }
        if(!isHasContactEntry) {
        	mContactInfoWrapper.setVisibility(View.GONE);
        }
        
        /* setup address info */
        boolean isHasAddressEntry = false;
        // Each address entry can give two rows. The second row still carries the entry's type, so
        // clicking it goes to the same branch as the first row; for type 34 that opens the map
        // with entry.mValue rather than the shown mSecondValue.
        for (Entry entry : mCard.mAddressEntries) {
            if (entry.mValue.length() != 0) { // Free text Address
            	isHasAddressEntry = true;
                String label = Entry.MimeTypeToLabel(34);
                bindEntry(entry, label, entry.mValue, mAddressInfoViewGroup);
            }
            if (entry.mSecondValue.length() != 0) { // Postcode
            	isHasAddressEntry = true;
                String label = Entry.MimeTypeToLabel(37);
                bindEntry(entry, label, entry.mSecondValue, mAddressInfoViewGroup);
            }            
        }
        if(!isHasAddressEntry) {
        	mAddressInfoWrapper.setVisibility(View.GONE);
        }

    }

    private void bindEntry(final Entry entry, String label, final String value,
            ViewGroup viewGroup) {

        // The rows use the activity for colours, strings and intents, so nothing is added once it
        // is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        final int mimeType = entry.getType();

        View entryView = mInflater.inflate(R.layout.entry_detail, null);
        TextView labelView = (TextView)entryView.findViewById(R.id.entry_label);
        TextView valueView = (TextView)entryView.findViewById(R.id.entry_value);
        
        // clickable types: web, e-mail, address and phone numbers
        if(32 == mimeType || 33 == mimeType || 34 == mimeType
        		|| 31 == mimeType || 30 == mimeType) {
        	valueView.setTextColor(getActivity().getResources().getColor(R.color.detail_clickable_text_color));
        }

        labelView.setText(label);
        valueView.setText(value);
        viewGroup.addView(entryView);

        // The listener captures value and mimeType as finals, so each row keeps acting on its own
        // data after later binds.
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (32 == mimeType) { // Web
                    exploreWeb(value);
                } else if (33 == mimeType) { // E-mail
                	UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_CONTACT_INFO);
                	sendEmail(value);
                } else if (34 == mimeType) { // Address
                	Log.d(TAG, "CLICK_TYPE_MAP");
                	UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_ADDR_INFO);
                	Intent mapIntent = new Intent();
                	mapIntent.setClass(getActivity(),GeoMapActivity.class);
                	Bundle bundle = new Bundle();
                	// The map receives the entry's first value, whichever of its rows was clicked.
                	bundle.putString(GeoMapActivity.ADDR_INFO, entry.mValue);
                	mapIntent.putExtras(bundle);
                	getActivity().startActivity(mapIntent);
                }else if (31 == mimeType || 30 == mimeType){ // Phone numbers
                	// The number is stored in a field because the dialog callbacks are created
                	// once per click and read it from there.
                	mClickMobileValue = value;
                	String tipInfo = getActivity().getResources().getString(R.string.mobile_click_message);
                	
                	UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_DETAIL_CONTACT_INFO);
                    // The confirm button calls the number and the cancel button sends an SMS to
                    // it; both dismiss the dialog first.
                    mYunDialog = new YunDialog(getActivity(),R.string.please_select,
                    		R.string.mobile_click_type_call,R.string.mobile_click_type_sms,
							new YunDialog.OnClickListener() {
								@Override
								public void cancelClick() {
									mYunDialog.dismiss();
									if(!TextUtils.isEmpty(mClickMobileValue)) {
										sendSMSByOs(mClickMobileValue);
										mClickMobileValue = null;
									}
								}

								@Override
								public void commitClick(String content) {
									mYunDialog.dismiss();
									if(!TextUtils.isEmpty(mClickMobileValue)) {
										callPhone(mClickMobileValue);
										mClickMobileValue = null;
									}
								}
							});
                    mYunDialog.show();
                    mYunDialog.setTipInfo(tipInfo);
                } else {
                    // Rows of any other type still get a listener, but a click on them only logs.
                    Log.e(TAG, "error: invalid click mimeType=" + mimeType
                            + " value=" + value);
                }
            }
        });
    }

    /**
     * ACTION_CALL dials without a confirmation screen. The interaction is recorded after the
     * intent starts, and mCard is non-null here because rows only exist after a card was bound.
     */
    public void callPhone(String mobile) {
    	if(null != mobile) {
	        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ mobile));
	        startActivity(intent);
	        
	        // The same lazily created manager is shared by callPhone, sendSMSByOs and sendEmail.
	        if(mInteractionCon == null) {
	        	mInteractionCon = new InteractionManager(getActivity());
	        }
	        mInteractionCon.adddInteractionByType(mCard.getOwner(), 3);
    	}
    }

    public void sendSMSByOs(String mobile) {
    	if(null != mobile) {
	        // An ACTION_SENDTO intent with an smsto: URI opens a messaging app addressed to the
	        // number.
	        Uri smsToUri = Uri.parse("smsto:"+ mobile);
	        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
	        startActivity(intent);
	        
	        if(mInteractionCon == null) {
	        	mInteractionCon = new InteractionManager(getActivity());
	        }
	        mInteractionCon.adddInteractionByType(mCard.getOwner(), 2);
    	}
    }


    public void exploreWeb(String url) {
    	if(null != url) {
	    	Log.d(TAG,"init url" + url);
	    	String header = "http://";
	    	if((url.length() < header.length() || !url.substring(0, header.length()).equals(header))
	    			&& !url.startsWith("https://"))
	    		url = header + url;
	    	try
	    	{
		    	Log.d(TAG,"url" + url);
		        Intent intent= new Intent();       
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse(url);
		        intent.setData(content_url);  
		        startActivity(intent);
	    	} catch(ActivityNotFoundException e) {
	    		Log.d(TAG,"url not supported");
	    	}
    	}
    }    
    
    public void sendEmail(String mailAddress) {
    	if(null != mailAddress) {
	    	Intent email = new Intent(android.content.Intent.ACTION_SEND); 
	    	 //设置邮件格式   
	    	email.setType("message/rfc822"); 
	    	//设置邮件地址   
	    	email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{   
	    	      mailAddress  
	    	     });   
	    	//调用系统的邮件系统            
	    	startActivity(Intent.createChooser(email, "请选择邮件发送软件"));  
	    	
	        if(mInteractionCon == null) {
	        	mInteractionCon = new InteractionManager(getActivity());
	        }
	        mInteractionCon.adddInteractionByType(mCard.getOwner(), 4);
	    	
    	}
    }    

}
