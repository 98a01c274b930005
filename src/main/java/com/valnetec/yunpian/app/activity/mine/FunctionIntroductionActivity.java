/*
 * Shows a fixed introduction web page in a WebView that runs JavaScript, loads network images and
 * offers built-in zoom controls.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * 类 名 称：FunctionIntroductionActivity<br>
 * 类 描 述：功能介绍<br>
 */
public class FunctionIntroductionActivity extends BaseActivity{
	
	private static final String URL = "http://www.intro-site.example/h-nd-13.html";
	private WebView wvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_function_introduction);
		ToolBarUtil.setToolBar(this);
		wvContent = (WebView) findViewById(R.id.wvContent);
		wvContent.getSettings().setBlockNetworkImage(false);
	    
		// Setting a plain WebViewClient keeps pages that links open inside this WebView instead of
		// handing them to another app.
		wvContent.setWebViewClient(new WebViewClient());
	    wvContent.getSettings().setJavaScriptEnabled(true);
	    wvContent.getSettings().setBuiltInZoomControls(true);
	    
	    
		wvContent.loadUrl(URL);
	}
}
