/*
 * Runs the card editor screen. It reads from the intent whether the card is the user's own or
 * someone else's and whether it is an existing card or a new OCR card, then adds
 * CardEditorFragment and, for the user's own card, the head image and multimedia fragments. The
 * Card comes either from a CursorLoader or is built on the spot. Two flags gate delivery: the card
 * reaches the editor only after the data is ready and the fragment has reported onInitFinish, and
 * both paths call setData because either may happen first. The fragment ends the screen through
 * onEditFinish, which sets the activity result.
 */
package com.valnetec.yunpian.app.editor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.fragment.MultimediaInfoFragment;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CardEditorActivity extends BaseActivity implements CardEditorFragment.OnCardEditListener, HeadImageFragment.OnHeadImageEditListener {

    private static final String TAG = CardEditorActivity.class.getSimpleName();

    public static final String ARG_EDIT_TARGET = "edit_target";
    public static final String ARG_EDIT_TYPE = "edit_type";
    public static final String ARG_CARD_ID = "card_id";
    public static final String ARG_TEMPLATE = "template";
    private static final String LOADER_ARG_CARD_ID = "card_id";

    private static final int LOADER_CARD_DATA = 2;

    public static int EDIT_TYPE_ONLINE_CREATE = 1;	// from a template, create a new card.
    public static int EDIT_TYPE_OCR_CREATE = 2;	// from ocr, create a new card.
    public static int EDIT_TYPE_EXIST_EDIT = 3;	// from cardlist, edit an existing card.
    
    /**
     * Compared against the ARG_EDIT_TARGET extra. A missing extra reads as 0, which matches
     * neither target.
     */
    public static int EDIT_SELF = 10;
    public static int EDIT_OTHER = 11;
    private Card mCard = null;
    private int mEditTarget;
    private int mEditType;
    /**
     * File name inside AppConstant.APP_ROOT_DIR reported by HeadImageFragment. setHeadImageToCard
     * renames that file to the card's own head image name.
     */
    private String mEditedHeadImgName = "";
    private boolean mIsHeadImgEdited = false;
    
    // flags to tell whether card data load finished and editor init finished. Must start edit after these flags all set to true.
    private boolean mIsDataLoadFinished = false;
    private boolean mIsEditorInitFinished = false;

    private CardEditorFragment mEditorFragment;
    private HeadImageFragment mHeadImageFragment;
    private MultimediaInfoFragment mMultimediaInfoFragment;
    
    private static final int REQUEST_SELECT_CARD_TEMPLATE_ONLY = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_card_editor);
        
        // Set toolbar as the actionBar.
        ToolBarUtil.setToolBar(this);
        
        Intent intent = getIntent();
        mEditTarget = intent.getIntExtra(ARG_EDIT_TARGET, 0);
        // The fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, and onAttachFragment captures them again.
        if (savedInstanceState == null) {
            if(EDIT_SELF == mEditTarget){
            	getSupportFragmentManager()
            	.beginTransaction()
            	.add(R.id.head_img_container, new HeadImageFragment())
            	.commit();
                MultimediaInfoFragment multimediaInfoFragment = MultimediaInfoFragment.newInstance(MultimediaInfoFragment.EDIT);
                getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.llMultiMediaContainer, multimediaInfoFragment)
                .commit();
            	//自己名片的时候不需要添加名片的选项
            	findViewById(R.id.llAddContact).setVisibility(View.GONE);
            }else {
            	findViewById(R.id.head_img_wrapper).setVisibility(View.GONE);
            }
            
            Fragment frag = new CardEditorFragment();
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, frag)
                .commit();
        }
        // commit() runs later, so the editor fragment attaches after this line. onAttachFragment
        // therefore forwards the final mEditType.
        mEditType = intent.getIntExtra(ARG_EDIT_TYPE, 0);

        if (EDIT_TYPE_EXIST_EDIT == mEditType) {
    		Bundle args = new Bundle();
    		args.putString(LOADER_ARG_CARD_ID, intent.getStringExtra(ARG_CARD_ID));
        	
        	// Existing cards load asynchronously. mIsDataLoadFinished stays false until
        	// onLoadFinished has set mCard.
        	getSupportLoaderManager().initLoader(LOADER_CARD_DATA, args, mCardDataLoaderListener);
        } else if (EDIT_TYPE_OCR_CREATE == mEditType) {        
            // A new OCR card needs no query, so the data counts as ready at once. The
            // invalid-target branch below sets the flag back to false.
            mIsDataLoadFinished = true;
        	if(EDIT_SELF == mEditTarget){
        		mCard = new Card(YunPianApplication.getApplication().getUser_2().getUserId());
        		//自己的名片自动添加自己的手机号
        		String value = YunPianApplication.getApplication().getUser_2().getName();
        		boolean hasMyNum = false;
                //先看是否有自己的手机号了
                for(Entry entry : mCard.mAllEntries){
                	if(entry.getType() == 30 && value != null && value.equals(entry.mValue)){
                		hasMyNum = true;
                		break;
                	}
                }
                if(!hasMyNum){
                	Entry newEntry = Entry.create(mCard.getHead(), 30, Entry.MimeTypeToLabel(30),
                			value, "", "");
                	// Index 0 puts the added entry first in the entry list.
                	mCard.mAllEntries.add(0,newEntry);
                }
        	}else if(EDIT_OTHER == mEditTarget){
        		mCard = new Card(0);
        	} else {
        	    mIsDataLoadFinished = false;
                Log.e(TAG, "invalid edit target=" + mEditTarget + " edit type=" + mEditType);
        	}
        }
        // These calls run now for the OCR path. Each one is guarded, so for the loader path they
        // do nothing until onLoadFinished repeats them.
        setData();
        setHeadImageData();
        setHeadImageToCard();
        addCardCategory();
        
        getSwipeBack().setEnableGesture(false);
    }

    /**
     * Only new cards of other people whose mobile passes CommonUtil.isMobile reach the thread. It
     * sets category 2 if Card.isAccountExist finds the number and 3 otherwise. The result lands on
     * mCard whenever the lookup ends, with no callback.
     */
    private void addCardCategory() {
    	if(mCard != null){
    		final String mobile = mCard.getMobile();
        	if(CommonUtil.isMobile(mobile)){
        		if(EDIT_TYPE_EXIST_EDIT == mEditType || EDIT_SELF == mEditTarget){ // edit, do nothing.
        			return;
        		}
        		Thread thread = new Thread(new Runnable() {
        			@Override
        			public void run() {
        				// find existing account, different category.
        				if(Card.isAccountExist(mobile)){
        					mCard.setCategory(2);
        				} else {
        					mCard.setCategory(3);
        				}
        			}
        		});
        		thread.start();
        	}
    	}
	}

    /**
     * The toolbar home button goes through the fragment's back handling, the same path as the
     * hardware back key.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	        case android.R.id.home:
	            mEditorFragment.onBackPressed();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

    /**
     * Fragments may attach before or after the card is ready. Each setter called here checks its
     * own preconditions and can safely run again later.
     */
    public void onAttachFragment(Fragment fragment) {
        if(fragment instanceof CardEditorFragment) {
        	mEditorFragment = (CardEditorFragment) fragment;
        	mEditorFragment.setmEditTarget(mEditTarget);
        	mEditorFragment.setmEditType(mEditType);
        }
        if (fragment instanceof HeadImageFragment) {
        	mHeadImageFragment = (HeadImageFragment) fragment;
        	setHeadImageData();
        }
        if (fragment instanceof MultimediaInfoFragment) {
        	mMultimediaInfoFragment = (MultimediaInfoFragment) fragment;
        	setMultiMediaData();
        }
    }

	@Override
	public void onEditFinish(boolean rslt) {
		if(rslt){
			setResult(Activity.RESULT_OK);
		}else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onInitFinish() {
		mIsEditorInitFinished = true;
		setData();
	}

	@Override
	public void onHeadImageEditFinish(String headImgUrl) {
		mEditedHeadImgName = headImgUrl;
		mIsHeadImgEdited = true;
		setHeadImageToCard();
	}

    /**
     * Runs only for the user's own card after a head image edit. It renames the edited file in
     * APP_ROOT_DIR to the card's head image name, drops Picasso's cached copies for the new file
     * and the old URL, then points the card at the new absolute path. If the folder or file is
     * missing, or the rename fails, the card is left unchanged.
     */
    private void setHeadImageToCard() {
    	if(mCard != null && EDIT_SELF == mEditTarget){
    		if (!mIsHeadImgEdited) {
                return;
            }
        	String cardHeadImgName = mCard.getCardHeadImgName();
        	File root = new File(AppConstant.APP_ROOT_DIR);
			if(root.exists()){
				File originalFile = new File(root, mEditedHeadImgName);
				File newFile = new File(root, cardHeadImgName);
				if(originalFile.exists()){
					boolean rslt = originalFile.renameTo(newFile);
					if(rslt){
						// The picasso cache the newly updated image, so we have to invalidate the cache.
						Picasso.with(YunPianApplication.getApplication()).invalidate(newFile);
    					String headImgUrl = mCard.getHeadImgUrl();
						Picasso.with(YunPianApplication.getApplication()).invalidate(headImgUrl);
						mCard.setHeadImgUrl(newFile.getAbsolutePath());
					}
				}
			}
    	}
	}

    /**
     * All three conditions must hold. The editor view must exist, the fragment must be
     * initialised, and the card must be ready.
     */
    private void setData(){
    	if(mEditorFragment != null && mIsEditorInitFinished && mIsDataLoadFinished) {
            mEditorFragment.setData(mCard);
    	}
    }
    
    /**
     * The multimedia fragment takes a User, so only the card's cover URL is copied into a new
     * User.
     */
    private void setMultiMediaData(){
    	if(mMultimediaInfoFragment != null && mCard != null){
    		User user = new User();
    		user.setCover(mCard.getMxCoverUrl());
    		mMultimediaInfoFragment.setData(user);
    	}
    }
    
    private void setHeadImageData() {
    	// Requires the data flag so that mCard is set before its head image fields are read.
    	if(mHeadImageFragment != null && EDIT_SELF == mEditTarget && mIsDataLoadFinished){
    		Log.e(TAG, "setHeadImageData");
    		mHeadImageFragment.setData(mCard.getHeadImgUrl(), mCard.getCardHeadImgName());        	
    	}
	}
    
    private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        // Kept only for the log line when no card is found.
        String cardId;
        
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        	cardId = args.getString(LOADER_ARG_CARD_ID);
        	// Matches only rows held by the current user with this card id and flag 0.
        	String selectionClause = "holder = ? AND card_id = ? AND flag = 0";
        	int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        	String[] mSelectionArgs = { userId+"", cardId};
            return new CursorLoader(
                    CardEditorActivity.this,
                    CardProvider.CONTENT_URI,
                    CardItem.PROJECTION,
                    selectionClause,
                    mSelectionArgs,
                    null);
        }
        
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        	LogUtil.i("into loader finished");
        	// With no rows, mCard is null and the data flag stays false, so the editor never
        	// receives a card. Back then ends the screen with a cancelled result unless the editor
        	// reports changes.
        	if(data == null||data.getCount()==0){
        		Log.i(TAG, "No card found: cardid = "+cardId);
        		mCard = null;
        		return;
        	}
        	ArrayList<Card> cardList = Card.extract_card(data);
        	// Only the first extracted card is used.
        	mCard = cardList.get(0);
        	LogUtil.i(mCard.getHeadImgUrl());
            // Set before the calls below, because setData and setHeadImageData both check it.
            mIsDataLoadFinished = true;
        	setData();
        	setHeadImageData();
            setHeadImageToCard();
            setMultiMediaData();
        }
        
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onBackPressed() {
    	mEditorFragment.onBackPressed();
    }
    
}
