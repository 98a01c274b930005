/*
 * Hosts a card editor fragment and closes with RESULT_OK once the editor reports it is finished.
 * Both the up button and the back key are routed to the fragment's onBackPressed instead of
 * closing the screen directly, so closing is left to the fragment's handling. The fragment
 * reference is captured in onAttachFragment, which also runs for a fragment restored after
 * recreation.
 */
package com.valnetec.yunpian.app.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.editor.CardEditorFragment;

public class FillCardInfoActivity extends ActionBarActivity implements
		CardEditorFragment.OnCardEditListener {
	private CardEditorFragment mEditorFragment;
	private String mTemplateLayoutName;
	private static final String TAG = FillCardInfoActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_card_info);
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
					| ActionBar.DISPLAY_SHOW_TITLE,
					ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
							| ActionBar.DISPLAY_SHOW_TITLE);
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new CardEditorFragment()).commit();
		}

		// The template extra is read here as a string layout name.
		mTemplateLayoutName = getIntent().getStringExtra("template_id");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating anything gives an empty options menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			mEditorFragment.onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {

		if (fragment instanceof CardEditorFragment) {
			mEditorFragment = (CardEditorFragment) fragment;
		}
	}

	@Override
	public void onInitFinish() {
	}

	@Override
	public void onEditFinish(boolean rslt) {
		// RESULT_OK is sent whatever value rslt holds.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here by returning true; all other keys fall to the default handling.
		boolean rst = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mEditorFragment.onBackPressed();
			break;
		default:
			rst = super.onKeyDown(keyCode, event);
		}
		return rst;
	}
}
