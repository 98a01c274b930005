/*
 * Shows one of the user's own cards, which the caller hands over through the static mCard before
 * starting this screen; with mCard null, onCreate sets up nothing. A visual card fragment and an
 * entry fragment are added, and a loader re-reads the card row by mCardId. Each freshly loaded
 * Card replaces mCard and is pushed into whichever fragments are attached. Fragments can attach
 * before or after the load ends, so both onAttachFragment and onLoadFinished push data, each
 * guarded on null. Editor and template results come back through onActivityResult, which restarts
 * the same loader so the screen shows the stored values.
 */
package com.valnetec.yunpian.app.mine;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cengalabs.flatui.FlatUI;
import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.detail.CardBackDetailActivity;
import com.valnetec.yunpian.app.detail.CardEntryDetailFragment;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

public class CardShowDetailActivity extends ActionBarActivity {
	private static final String TAG = CardShowDetailActivity.class
			.getSimpleName();
	/**
	 * Static so another screen can set it before launch; it is shared by every instance and is
	 * also handed to the QR code screen.
	 */
	public static Card mCard = null;
	/**
	 * Copied from mCard in onCreate and used as the loader's query argument and the id given to
	 * the editor, so reloads still target this card even after mCard has been cleared.
	 */
	public String mCardId = null;
	private VisualCardFragment mVisualCardFragment;
	private CardEntryDetailFragment mCardEntryDetailFragment;
	private FlatButton btnScanCardBack;
	/**
	 * Extra key under which the template screen's reply carries the chosen template name.
	 */
	public static String TEMPLATE_NAME_PARA = "tempalte_name";
	private static final int REQUEST_SELECT_CARD_TEMPLATE_ONLY = 11;
	private static final int REQUEST_FILL_CARD_INFO_ONLY = 10;
	/**
	 * Passes the card to the QR code screen through that screen's static field; with no card there
	 * is nothing to show, so this screen closes instead.
	 */
	private View.OnClickListener mCardDetailClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mCard == null) {
				finish();
			} else {
				CardQrCodeActivity.mCardData = mCard;
				startActivity(new Intent(CardShowDetailActivity.this,
						CardQrCodeActivity.class));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCard != null) {
			
			mCard.print();
			mCardId = mCard.getCardId();
			
			final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
						| ActionBar.DISPLAY_SHOW_TITLE,
						ActionBar.DISPLAY_SHOW_HOME
								| ActionBar.DISPLAY_HOME_AS_UP
								| ActionBar.DISPLAY_SHOW_TITLE);
			}
			// Screen metrics are read up front because the change-template label below is
			// positioned from the card height, which is derived from the screen width.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			setContentView(R.layout.activity_card_show_detail);
			// On recreation the fragment manager restores both fragments itself, so adding them
			// again would put duplicates into the containers.
			if (savedInstanceState == null) {
				VisualCardFragment visualCardFragment = VisualCardFragment
						.newInstance(VisualCardFragment.SHOW_TYPE_DEFAULT);
				getSupportFragmentManager().beginTransaction()
						.add(R.id.my_card_container, visualCardFragment)
						.commit();
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.my_card_entry_container,
								new CardEntryDetailFragment()).commit();
			}
			
			final FlatButton setPrimaryBtn = (FlatButton) findViewById(R.id.oper_set_primary);
			// A card already flagged primary gets a disabled, greyed button and no click listener.
			if (1 == mCard.getPrimaryFlag()) {
				setPrimaryBtn.setEnabled(false);
				setPrimaryBtn.getAttributes().setTheme(
						FlatUI.SNOW,
						getResources());
			} else {
				
				setPrimaryBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View mview) {
						// The primary flags are cleared before this card's flag is set to 1, so
						// the clear cannot undo it; the sync service is then started to send the
						// change.
						Card.cleanPrimaryFlag();
						mCard.setPrimaryFlag(1);
						RemoteSyncService
								.startActionSync(getApplicationContext());
						setPrimaryBtn.setEnabled(false);
						setPrimaryBtn.getAttributes().setTheme(
								FlatUI.SNOW,
								getResources());
						CommonUtil.showToast("设置主名片成功！",
								Toast.LENGTH_SHORT);
					}
				});

			}

			Button editBackBtn = (Button) findViewById(R.id.oper_edit_back);
			editBackBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View mview) {
					Intent intent = new Intent(CardShowDetailActivity.this,
							MyCardBackListActivity.class);
					intent.putExtra("cardid", mCardId);
					CardShowDetailActivity.this.startActivity(intent);
				}
			});

			final TextView changeTemplateTv = (TextView) findViewById(R.id.oper_change_template);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) changeTemplateTv.getLayoutParams();
			// Centres the label on the card's vertical middle, the card being 0.616 of the screen
			// width tall: for a 1080 px width and a 100 px label, 1080 * 0.616 / 2 - 50 = 282.64,
			// truncated to 282.
			layoutParams.topMargin = (int) (metric.widthPixels * 0.616 / 2 - layoutParams.height/2);
			changeTemplateTv.setLayoutParams(layoutParams);
			changeTemplateTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View mview) {
					Intent intent = new Intent();
					intent.setClass(CardShowDetailActivity.this,
							SelectCardTemplateOldActivity.class);
					startActivityForResult(intent,
							REQUEST_SELECT_CARD_TEMPLATE_ONLY);
				}
			});
			// Loader id 3 is the one both restartLoader calls in onActivityResult use, so they
			// replace this query rather than start a second one.
			getSupportLoaderManager().initLoader(3, null,
					mCardDataLoaderListener);
		}
	}

	/**
	 * Does nothing until both the visual fragment has attached and a card is known.
	 */
	private void setCardView() {
		if (mVisualCardFragment != null && mCard != null) {
			mVisualCardFragment.setData(mCard, false);
		}
	}

	private void setEntryView() {
		Log.i(TAG, "setEntryView ");
		if (mCardEntryDetailFragment != null && mCard != null) {
			Log.i(TAG, "mCardEntryDetailFragment bindData ");
			mCardEntryDetailFragment.bindData(mCard);
		}
	}

	/**
	 * Keeps each fragment as it attaches and fills it at once if the card is already loaded.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		if (fragment instanceof VisualCardFragment) {
			Log.i(TAG, "onAttachFragment VisualCardFragment");
			mVisualCardFragment = (VisualCardFragment) fragment;
			setCardView();
		}
		if (fragment instanceof CardEntryDetailFragment) {
			Log.i(TAG, "onAttachFragment CardEntryDetailFragment");
			mCardEntryDetailFragment = (CardEntryDetailFragment) fragment;
			setEntryView();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.card_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_scan_card_back:
			if (mCard != null) {
				Intent intent = new Intent(CardShowDetailActivity.this,
						CardBackDetailActivity.class);
				intent.putExtra("cardid", mCard.getCardId());
				startActivity(intent);
			}
			// falls through: this screen is closed as well
		case android.R.id.home:
			finish();
			break;
		// The editor is opened for an existing card of the user's own; a RESULT_OK reply makes
		// onActivityResult reload the card.
		case R.id.menu_edit:

			if (mCard != null) {

				Intent intent = new Intent();
				intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_EXIST_EDIT);
				intent.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
				intent.putExtra("card_id", mCardId);
				intent.setClass(CardShowDetailActivity.this,
						CardEditorActivity.class);
				startActivityForResult(intent, REQUEST_FILL_CARD_INFO_ONLY);
			}
			break;
		case R.id.menu_delete:
			if (mCard != null) {
				onDeleteRequested();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 加载名片数据回调
	private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>() {

		// Matches only rows held by the logged-in user whose card_id equals mCardId and whose flag
		// is 0; the user id is concatenated into a string because selection arguments are strings.
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// 所使用的查询条件
			String mSelectionClause = "holder = ? AND card_id = ? AND flag = 0";
			YunPianApplication app = YunPianApplication.getApplication();
			int userId = app.getUser_2().getUserId();
			// 查询条件参数
			String[] mSelectionArgs = { "" + userId, mCardId };
			return new CursorLoader(CardShowDetailActivity.this,
					CardProvider.CONTENT_URI, CardItem.PROJECTION,
					mSelectionClause, mSelectionArgs, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// A missing cursor or one with no rows clears mCard but leaves the fragments showing
			// what they already had.
			if (data == null) {
				Log.i(TAG, "data is null");
				mCard = null;
				return;
			} else if (data.getCount() == 0) {
				Log.i(TAG, "data count is 0");
				mCard = null;
				return;
			}

			// Only the first extracted card is used; if extraction yields none, mCard keeps its
			// previous value.
			ArrayList<Card> cardList = Card.extract_card(data);

			if (cardList.size() == 0) {
				Log.i(TAG, "card count is 0");
			} else {
				mCard = cardList.get(0);
				mCard.print();
				Log.i(TAG, "TRL:" + mCard.getHeadImgUrl());
				Log.i(TAG, "getTemplateName:" + mCard.getTemplateName());

				Log.i(TAG, "onDetailsLoaded");
				setCardView();
				setEntryView();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * Expects mCard to be non-null, which both callers check. A primary card is refused with a
	 * message and kept; otherwise its id is removed from the user's own-card list, the card is
	 * deleted, and RESULT_OK goes back to the caller before this screen closes.
	 */
	public void onDeleteRequested() {
		if (1 == mCard.getPrimaryFlag()) {
			CommonUtil.showToast(R.string.delete_primary_card_err,
					Toast.LENGTH_LONG);
			return;
		}
		Log.d(TAG, "delete ok");
		YunPianApplication.getApplication().getUser_2().rmSelfCardId(
				mCard.getCardId());
		Card.delete(mCard.getCardId());
		setResult(RESULT_OK);
		finish();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_SELECT_CARD_TEMPLATE_ONLY == requestCode
				&& RESULT_OK == resultCode) {
			Log.d(TAG, "onActivityResult:" + TEMPLATE_NAME_PARA);
			if (null != TEMPLATE_NAME_PARA) {
				// With RESULT_OK the reply is expected to carry the template name; it is written
				// into the card's data1 column, then the loader reruns so the new template is
				// displayed.
				String newTemplateName = data.getStringExtra(TEMPLATE_NAME_PARA);
				ContentValues values = new ContentValues();
				values.put("data1", newTemplateName);
				Card.updateHead(mCard.getCardId(), values);
				getSupportLoaderManager().restartLoader(3, null,
						mCardDataLoaderListener);
			}
		}
		else if (REQUEST_FILL_CARD_INFO_ONLY == requestCode
				&& RESULT_OK == resultCode) {
			// After a successful edit the card is read again from the provider.
			getSupportLoaderManager().restartLoader(3, null,
						mCardDataLoaderListener);
			Log.i(TAG, "onActivityResult change card info");
		}
	}
}
