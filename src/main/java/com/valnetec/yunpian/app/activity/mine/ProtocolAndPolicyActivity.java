/*
 * Shows the protocol and policy page from the app's packaged assets in a WebView and closes when
 * the toolbar's home button is pressed.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class ProtocolAndPolicyActivity extends BaseActivity{
    private WebView mWbClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol_and_policy);
        ToolBarUtil.setToolBar(this);
        mWbClient = (WebView) findViewById(R.id.wvContent);
        // The android_asset path makes the WebView read this page from the APK's assets, not from
        // the network.
        mWbClient.loadUrl("file:///android_asset/protocolandpolicy.html");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home finishes the activity and reports the item as handled; any other item goes to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
