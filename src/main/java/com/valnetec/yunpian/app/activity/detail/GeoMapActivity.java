/*
 * Screen that sets up the toolbar and puts the address from the intent into a text view; it draws
 * no map.
 */
package com.valnetec.yunpian.app.activity.detail;

import android.os.Bundle;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * Shows the address it is given in ADDR_INFO as text.
 */
public class GeoMapActivity extends BaseActivity {
	/**
	 * Intent extra key for the address string; when the extra is missing, getStringExtra gives
	 * null and the text view shows empty.
	 */
	public static final String ADDR_INFO = "addr_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geo_map);
		ToolBarUtil.setToolBar(this);
		((TextView) findViewById(R.id.tvAddress)).setText(getIntent().getStringExtra(ADDR_INFO));
	}
}
