/*
 * Only inflates R.layout.activity_resource_supply_and_demand on top of BaseActivity. It holds no
 * state and handles no input.
 */
package com.valnetec.yunpian.app.activity.userprofile;

import android.os.Bundle;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;

public class ResourceSupplyAndDemandActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_supply_and_demand);

	}
}
