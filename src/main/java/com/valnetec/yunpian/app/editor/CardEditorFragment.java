/*
 * Provides the edit form for one card. The form's views go into an EditViewHolder handed to
 * CardEditor, which holds the edit state and does the save. Buttons add contact, company and
 * address entries. Saving first checks the name, mobile, company and address in that order, then
 * starts CardEditor's save, which reports back through mHandler. The host activity must implement
 * OnCardEditListener: it receives onInitFinish once the views exist, and then it calls setData.
 * Back with changes asks whether to save.
 */
package com.valnetec.yunpian.app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CardEditorFragment extends Fragment implements ISimpleDialogListener {

    /**
     * onInitFinish fires from onCreateView. onEditFinish ends the edit with the save flag or
     * false.
     */
    public interface OnCardEditListener{
    	public void onEditFinish(boolean rslt);
        public void onInitFinish();
    }
    
    private static final String TAG = CardEditorFragment.class.getSimpleName();
    /**
     * Request codes for SimpleDialogFragment callbacks. Only EDIT_BACK_DIALOGE is acted on; check
     * dialogs use EDIT_CHECK_DIALOGE and their button is ignored.
     */
    private static final int EDIT_BACK_DIALOGE = 1;
    private static final int EDIT_CHECK_DIALOGE = 2;
    
    private OnCardEditListener mListener;
    private EditViewHolder mEditViewHolder = null;
    private CardEditor mCardEditor;
    /**
     * Set true only once validation passes and startSave runs. While it is true, setData ignores
     * new cards.
     */
    private boolean mIsSaving = false;
    private Card mCard = null;
    private int mEditType;
    private int mEditTarget;
    private YunDialog mYunDialog;
    /**
     * Order in this list is the order shown in the popup menu.
     */
    private List<Integer> mAvailableContactMimeType = new ArrayList<Integer>() {{
        // These are type codes. The popup shows Entry.MimeTypeToLabel of each code and maps a
        // tapped title back with LabelToMimeType, so the labels must be distinct to map back.
        add(30);
        add(31);
        add(33);
        add(36);
        add(35);
        add(32);
    }};
    
    /**
     * @return the mEditType
     */
    public int getmEditType() {
        return mEditType;
    }

    /**
     * @param mEditType the mEditType to set
     */
    public void setmEditType(int mEditType) {
        this.mEditType = mEditType;
    }

    /**
     * @return the mEditTarget
     */
    public int getmEditTarget() {
        return mEditTarget;
    }

    /**
     * @param mEditTarget the mEditTarget to set
     */
    public void setmEditTarget(int mEditTarget) {
        this.mEditTarget = mEditTarget;
    }

    /**
     * Hack to find a frontInstance object.
     * It is set whenever an instance is constructed.
     * Note that this instance is not correct when multi objects are initialized and then
     * the first one of them is used.
     */
    private static CardEditorFragment frontInstance = null;
    public CardEditorFragment() {
        // Each construction overwrites the static reference. onDestroy clears it.
        frontInstance = this;
    }
    /**
     * Returns the last constructed fragment, or a new one that is not attached to any activity.
     */
    public static CardEditorFragment getInstance(){
        return frontInstance == null ? new CardEditorFragment() : frontInstance;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CardEditor needs the activity, which is available here because onAttach has already run.
        mCardEditor = new CardEditor(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	// Lets onCreateOptionsMenu add the card_editor menu with its save item.
    	setHasOptionsMenu(true);
    	
        LinearLayout rootView = (LinearLayout) inflater.inflate(
          R.layout.fragment_card_editor, container, false);
        mEditViewHolder = new EditViewHolder(rootView);
        mCardEditor.setEditViewHolder(mEditViewHolder);
        
        final ImageView ivAddContactBtn = (ImageView) rootView.findViewById(R.id.ivAddContactBtn);
        
        rootView.findViewById(R.id.llAddContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built again on each tap, anchored to the add icon, with one item per entry in
                // mAvailableContactMimeType in list order.
                PopupMenu popup = new PopupMenu(getActivity(), ivAddContactBtn);
                String label;
                for(int mimeType : mAvailableContactMimeType) {
                    label = Entry.MimeTypeToLabel(mimeType);
                    popup.getMenu().add(label);                    
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int mimeType = Entry.LabelToMimeType(item.getTitle().toString());
                        addEntry(mimeType);
                        Log.i(TAG, "onItemSelected= addEntry mimeType=" + mimeType);
                        return true;
                    }
                });
                popup.show();
            }
        });
        rootView.findViewById(R.id.llAddCompany).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEntry(11);
            }
        });
        rootView.findViewById(R.id.llAddAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEntry(34);
            }
        });
        mEditViewHolder = new EditViewHolder(rootView);
        mCardEditor.setEditViewHolder(mEditViewHolder);
        // mListener was set in onAttach, which runs before onCreateView. The host's setData then
        // finds mCardEditor and the views ready.
        mListener.onInitFinish();
        Log.i(TAG, "onCreateView");
        return rootView;
    }
    
    /**
     * With no changes, the screen ends with false, unless the card's head changed; a changed head
     * is saved instead. With changes, a dialog offers save, which runs the usual validation, or
     * cancel, which ends with false.
     */
    public void onBackPressed() {
        if (!mCardEditor.isChange()) {
            if(mCard == null){
                mListener.onEditFinish(false);
            } else if(mCard.isHeadChanged()){     	
                saveData(mHandler);
            }else{
                mListener.onEditFinish(false);
            }
        } else {
        	String tipInfo = getActivity().getResources().getString(R.string.card_edit_back_message_save);
        	mYunDialog = new YunDialog(getActivity(), R.string.card_edit_back_title_tips,
							R.string.card_edit_back_save,
							R.string.dialog_cancel, new YunDialog.OnClickListener() {

						@Override
						public void commitClick(String content) {
							mYunDialog.dismiss();
							saveData(mHandler);
						}

						@Override
						public void cancelClick() {
							mYunDialog.dismiss();
							// Cancel means nothing was saved, so the host gets false.
							mIsSaving = false;
							mListener.onEditFinish(mIsSaving);
						}
					});
				mYunDialog.show();
				mYunDialog.setTipInfo(tipInfo);
          
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnCardEditListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCardEditListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    
    // dispatch dialog button click event.
    @Override
    public void onPositiveButtonClicked(int requestCode) {
    	if (requestCode == EDIT_BACK_DIALOGE) {
    		saveData(mHandler);
    	}
    }
    @Override
    public void onNegativeButtonClicked(int requestCode) {
    	if (requestCode == EDIT_BACK_DIALOGE) {
    	    mIsSaving = false;
    	    mListener.onEditFinish(mIsSaving);
    	}
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
    }
    /**
     * handler message from mCardEditor when saving card finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CardEditor.MSG_SAVE_CONTACT_FAILED:
                Toast.makeText(getActivity(), "网络错误，保存名片失败!", Toast.LENGTH_LONG).show();
                mListener.onEditFinish(mIsSaving);
            	break;
            case CardEditor.MSG_SAVE_CONTACT_SUCCESS:
                Toast.makeText(getActivity(), R.string.card_saved, Toast.LENGTH_SHORT).show();
            	mListener.onEditFinish(mIsSaving);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.card_editor, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       
        if(isForbidEdit()){
            CommonUtil.showToast(R.string.saving_now, Toast.LENGTH_SHORT);
            return super.onOptionsItemSelected(item);
        }
    	    
        if (item.getItemId() == R.id.menu_save) {
            UserBehaviorCountService.recordUserBehavior(getActivity(), 321);
            saveData(mHandler);
        } 
      return super.onOptionsItemSelected(item);
    }

    /**
     * Skipped while a save runs, so a later call from the host cannot swap the card under
     * CardEditor mid-save.
     */
    public void setData(Card card){
    	if(mCardEditor == null){
    		Log.e(TAG,"setData cardData: mCardEditor is null");
    		return;
    	}if(mIsSaving){
    		Log.e(TAG, "is saving, will not set data");
    		return;
    	}
    	
    	mCard = card;
    	mCardEditor.setData(mCard);
    }
    
    /**
     * The dialog has only a negative button, under code EDIT_CHECK_DIALOGE, which
     * onNegativeButtonClicked ignores. Dismissing it just returns to editing.
     */
    public void showCheckDlg(int messageId) {
        SimpleDialogFragment.createBuilder(
                getActivity(), getActivity().getSupportFragmentManager())
                .setTargetFragment(this, EDIT_CHECK_DIALOGE)
                .setTitle(R.string.card_edit_check_title)
                .setMessage(messageId)
                .setNegativeButtonText(R.string.card_edit_check_negative)
                .show();
    }
    
    /**
     * Only the first failing check shows its dialog. For example, with a name filled in and a
     * single type-30 entry whose value fails isMobile, the mobile message shows and nothing is
     * saved. When every check passes, the given handler receives CardEditor's result.
     */
    public void saveData(Handler handler) {
    	if(mCard == null){
            Log.d(TAG, "saveData mCard is null");
    		return;
    	}
    	// The name is read from the view, not the card, and trimmed, so a name of only spaces
    	// fails.
    	String name = mEditViewHolder.mNameView.getText().toString().trim();
        if(name.length() == 0) {
            showCheckDlg(R.string.card_edit_check_name_message);
        } else if(!checkMobileValid(mCard.mContactEntries)) {
            showCheckDlg(R.string.card_edit_check_mobile_message);
        } else if(!checkAddressOrCompanyValid(mCard.mCompanyEntries)) {
            showCheckDlg(R.string.card_edit_check_company_message);
        } else if(!checkAddressOrCompanyValid(mCard.mAddressEntries)) {
            showCheckDlg(R.string.card_edit_check_address_message);
        } else {
        	mIsSaving = true;
            mCardEditor.startSave(handler);
        }
    }

    public void addEntry(int mimeType) {
        mCardEditor.addEntry(mimeType);
    }
    
    /**
     * True as soon as any non-deleted entry has a non-empty value. An empty list returns false, so
     * saving needs at least one company and one address.
     */
    private boolean checkAddressOrCompanyValid(ArrayList<Entry> entries) {
        for(Entry entry : entries) {
            if(!entry.mIsDeleted) {
                String value = entry.mValue;
                if(value != null && value.length() != 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * True only if some non-deleted type-30 entry has a non-empty value that passes
     * CommonUtil.isMobile. Other contact types never satisfy it.
     */
    private boolean checkMobileValid(ArrayList<Entry> entries) {
        for(Entry entry : entries) {
            int mimeType = entry.getType();
            if(!entry.mIsDeleted && 30 == mimeType) {
                String value = entry.mValue;
                if(value != null && value.length() != 0
                		&& CommonUtil.isMobile(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the name field and the three section containers that CardEditor fills with entry
     * views.
     */
    public class EditViewHolder {
        EditText mNameView = null;
        ViewGroup mCompanyInfoViewGroup;
        ViewGroup mContactInfoViewGroup;
        ViewGroup mAddressInfoViewGroup;
        
        EditViewHolder(ViewGroup rootView) {
            mNameView = (EditText) rootView.findViewById(R.id.name_value);
            mCompanyInfoViewGroup = (ViewGroup) rootView.findViewById(R.id.company_info_section);
            mContactInfoViewGroup = (ViewGroup) rootView.findViewById(R.id.contact_info_section);
            mAddressInfoViewGroup = (ViewGroup) rootView.findViewById(R.id.address_info_section);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cleared so that getInstance does not return a destroyed fragment.
        frontInstance = null;
        mCardEditor = null;
        mCard = null;
        if(mYunDialog != null){
        	mYunDialog.cancel();
        	mYunDialog = null;
        }
    }

    /**
     * Changed only through forbidEdit and allowEdit. It affects only onOptionsItemSelected; the
     * add buttons and back handling ignore it.
     */
    private boolean mIsForbid = false;
    public void forbidEdit(){
        mIsForbid = true;
    }
    public void allowEdit(){
        mIsForbid = false;
    }
    private boolean isForbidEdit(){
        return mIsForbid;
    }
}
