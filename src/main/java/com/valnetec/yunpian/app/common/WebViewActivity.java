/*
 * Shows the page at the url extra inside a WebView, titled with the show_title extra, with the
 * progress bar up until a page finishes. Links open in the same view, a finished page is told to
 * play its first audio element, and a load error shows a toast.
 */
package com.valnetec.yunpian.app.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.annotation.Extra;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class WebViewActivity extends BaseActivity {

	@Extra(name = "url") 
	private String mUrl;
	
	@Extra(name = "show_title")
	private String mTitle;
	
	@Id
	private WebView wvContent;
	
	public static final String ARG_URL = "url";
	public static final String ARG_SHOW_TITLE = "show_title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the toolbar and progress bar are looked up.
		setContentView(R.layout.activity_web_view2);
		ToolBarUtil.setToolBar(this);
		// mTitle must already hold the extra at this point; without it the screen stops with a
		// NullPointerException.
		if (mTitle == null) {
			throw new NullPointerException("Do you forget putting title extras into Intent?");
		}
		ToolBarUtil.setTitle(this, mTitle);
		
		showLoadingProgress();
		init();
	}

	private void init() {
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setBuiltInZoomControls(true);
		wvContent.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				// Returning true after loading in this view keeps navigation inside the activity.
				view.loadUrl(strUrl);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String strUrl) {
				hideLoadingProgress();
				
				// 页面加载完成后自动播放第一个 audio 元素
				String js = "javascript: var v=document.getElementsByTagName('audio')[0]; v.play(); ";
				view.loadUrl(js);
			}
		
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				CommonUtil.showToast(R.string.network_no_respond, Toast.LENGTH_SHORT);
			}
		});
		wvContent.loadUrl(mUrl);
	}

	@Override
	protected void onDestroy() {
		wvContent.destroy();
		super.onDestroy();
	}
}
