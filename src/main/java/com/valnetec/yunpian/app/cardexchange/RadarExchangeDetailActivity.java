/*
 * Lists the people found by a radar exchange, taken from the static mRadarShowEntities, which is
 * filled before this screen starts. A card id extra is required; without it no layout is set and
 * no service is bound. When the list has entries, the prompt shows their count and the adapter
 * receives them. Both back and the home item restart RadarExchangeNewActivity with the same card
 * id and finish this screen. XXService stays bound while the activity lives.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.adapter.RadarExchangeDetailAdapter;
import com.valnetec.yunpian.app.xmpp.service.XXService;

import java.util.ArrayList;
import java.util.List;

public class RadarExchangeDetailActivity extends BaseActivity {

	private static final String CARD_ID = "card_id";
	/**
	 * Static, so the value is shared by all instances and survives this one. returnToRadar passes
	 * it back to the radar screen.
	 */
	private static String mCardid; 
	private ImageView ivReturn;
	private ListView lvResults;
	private TextView tvPrompt;
	private RadarExchangeDetailAdapter mAdapter;
	private XXService mXxService;

	/**
	 * It is read in onCreate and cleared in onDestroy when the screen finishes, so its contents
	 * last only for one detail screen.
	 */
	public static List<RadarShowEntity> mRadarShowEntities = new ArrayList<RadarShowEntity>();

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			mXxService = ((XXService.XXBinder) service).getService();
			mXxService.registerConnectionStatusCallback(null);

			if (!mXxService.isAuthenticated()) {
				mXxService.Login();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXxService.unRegisterConnectionStatusCallback();
			mXxService = null;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    Intent intent = RadarExchangeDetailActivity.this.getIntent();
		if(null != intent) {
			mCardid =  intent.getStringExtra(CARD_ID);
		}

		// A null or empty id leaves the activity with no content view and no service binding.
		if(null == mCardid || "".equals(mCardid)) {
			// nothing to show without a card id
		} else {
			setContentView(R.layout.activity_radar_exchange_datail);
			tvPrompt = (TextView) findViewById(R.id.tvPrompt);
			bindXMPPService();
			mAdapter = new RadarExchangeDetailAdapter(this, mXxService);

			ivReturn = (ImageView) findViewById(R.id.ivReturn);
			lvResults = (ListView) findViewById(R.id.lvResults);
			lvResults.setAdapter(mAdapter);

			// With no entities, the list stays empty and the prompt keeps its layout text.
			if (mRadarShowEntities != null && !mRadarShowEntities.isEmpty()) {
				// For example, 3 entities give a prompt that contains the number 3.
				tvPrompt.setText("已找到" + mRadarShowEntities.size() + "位商友");
				mAdapter.setRadarShowEntities(mRadarShowEntities);
			}

			ivReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}
	}
	
	private void returnToRadar() {
		// Starts a new radar screen with the same card id instead of returning to an earlier one,
		// then finishes.
		Intent intent = new Intent(this, RadarExchangeNewActivity.class); 
		intent.putExtra(CARD_ID, mCardid);
		startActivity(intent);
		RadarExchangeDetailActivity.this.finish();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		// isFinishing is false on a configuration change, so the list survives for the recreated
		// screen and is cleared only on a real exit.
		if (mRadarShowEntities != null && isFinishing()) {
			mRadarShowEntities.clear();
		}
	};

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                returnToRadar();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

	/**
	 * super is not called, so the default finish is replaced by returnToRadar.
	 */
	public void onBackPressed() {
		returnToRadar();
	}
	
	public void bindXMPPService() {
		Intent mServiceIntent = new Intent(this, XXService.class);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	public void unbindXMPPService() {
		// This also runs when onCreate skipped binding because of a missing id. The
		// IllegalArgumentException in that case is swallowed.
		try {
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
		}
	}

}
