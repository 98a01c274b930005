/*
 * Shows the activity_user_edit layout and nothing more. Its ARG_UID key is not read within this
 * class.
 */
package com.valnetec.yunpian.app.editor;

import android.app.Activity;
import android.os.Bundle;

import com.valnetec.yunpian.app.R;

public class UserEditActivity extends Activity {
	public static final String ARG_UID = "uid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
	}
}
