/*
 * Stand-in for the Rayin business-card OCR SDK (com.rayin.common), written from the app's callers:
 * the SDK's screen that recognises the captured card picture. With no camera capture or
 * recognition engine here it leaves the outcome fail in DataTruck and closes at once; callers read
 * the outcome from DataTruck.
 */
package com.rayin.common.carddeal;

import android.app.Activity;
import android.os.Bundle;

import com.rayin.common.DataTruck;

public class CardDealActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataTruck.get().cleanrResult();
		setResult(RESULT_CANCELED);
		finish();
	}
}
