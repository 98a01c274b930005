/*
 * Only inflates R.layout.activity_hobby, with no logic, and extends the platform Activity rather
 * than BaseActivity.
 */
package com.valnetec.yunpian.app.activity.userprofile;

import android.app.Activity;
import android.os.Bundle;

import com.valnetec.yunpian.app.R;

public class HobbyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hobby);
	}

}
