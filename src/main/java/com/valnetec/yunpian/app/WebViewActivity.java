/*
 * Shows a web page in a WebView and lets the user share the current page to WeChat chats or
 * moments. The page is either an article URL passed in the intent or a search page built from a
 * search term. onCreate picks the start URL, lets only http and https links load, and registers
 * with the WeChat API. The share buttons report a share event and pass the page URL and title to
 * SendToWXActivity. mArticleUrl holds the page to return to: onPause and the share buttons update
 * it and onResume reloads it, so coming back shows the last page instead of the start page.
 */
package com.valnetec.yunpian.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.controller.UserBehaviorCountManager;
import com.valnetec.yunpian.app.share.SendToWXActivity;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WebViewActivity extends BaseActivity {
	public static String SEARCH_CONTENT = "search_content";
	public static String ARTICLE_URL = "article_url";
	public static String ARTICLE_DATA = "article_data";
	public static String DESCRIPTION = "description";
	private WebView show;
	private AutoCompleteTextView url;
	/**
	 * Base search URL; onCreate appends the encoded search term to it.
	 */
	private String mWebSearchUrl = "http://www.baidu.com/s?wd=";
	/**
	 * Stays empty unless an http or https article URL arrived or a share button was pressed, and
	 * while it is empty the search URL is loaded instead.
	 */
	private String mArticleUrl = "";
	private String mDescription = "";
	private RelativeLayout mShareSelection = null;
	private RelativeLayout mShare2Dialog = null;
	private RelativeLayout mShare2Comments = null;
    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI mWechatApi = null;
    /**
     * Records whether the share panel is open so the menu item can toggle it.
     */
    private boolean mShareSelectShow = false; 
    private int mUserId;
    
    
    public WebViewActivity() {
        super();
    }

    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ToolBarUtil.setToolBar(this);
        
        mUserId = YunPianApplication.getApplication().getAccount().getUserId();

        mShareSelection = (RelativeLayout)findViewById(R.id.share_selection);
        Bundle bundle = getIntent().getExtras();
        // Without an article URL, the search term is URI-encoded and appended, with null treated
        // as empty; for example, the term "a b" gives wd=a%20b. An article URL with any other
        // scheme is ignored, and mArticleUrl stays empty, so the bare search URL loads.
        if(bundle != null) {
	        String articleUrl = bundle.getString(ARTICLE_URL);
	        if(articleUrl == null) {
				String searchContent = bundle.getString(SEARCH_CONTENT);
				mWebSearchUrl = mWebSearchUrl + Uri.encode(searchContent == null ? "" : searchContent);
	        } else if(isWebUrl(articleUrl)) {
	        	mArticleUrl = mArticleUrl + articleUrl;
	        }
	        // mDescription becomes null when the extra is missing.
	        mDescription = bundle.getString(DESCRIPTION);
        }
        
        // Fixed suggestions for the address field's autocomplete dropdown.
        String[] booksArray = {  
                  "http://maps.baidu.com",  
                  "http://qq.com",  
                  "www.baidu.com",  
                  "www.163.com",  
                  "http://maps.google.com"  
              };  
        
        show = (WebView) findViewById(R.id.show);
        show.getSettings().setJavaScriptEnabled(true);
        show.getSettings().setAllowFileAccess(false);
        //让网页放大效果，必须有这个，否则缩放也没有用
        show.getSettings().setBuiltInZoomControls(true);
        final Activity activity = this;
        show.setWebViewClient(new WebViewClient(){

        	// Every navigation ends here and returns true: links that are not http or https are
        	// dropped, and others load in the same view and are copied to the address field.
        	public boolean shouldOverrideUrlLoading(WebView view, String strUrl){
        		if(!isWebUrl(strUrl)) {
        			return true;
        		}
        		view.loadUrl(strUrl);
        		url.setText(strUrl);
        		return true;
        	}

        	public void onPageStarted(WebView view, String strUrl, Bitmap favicon){
        		super.onPageStarted(view, strUrl, favicon);
        		url.setText(strUrl);
        	}

        	public void onPageFinished(WebView view, String strUrl){
        	}

        	// Load errors are reported only by a short toast carrying the WebView's description.
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
        		Toast.makeText(activity, "Oh no! " + description , Toast.LENGTH_SHORT).show();
        	}
        });
  
        url = (AutoCompleteTextView) findViewById(R.id.url);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
        		android.R.layout.simple_dropdown_item_1line, booksArray);  
        url.setAdapter(adapter);  
  
        // Returning true consumes every key event this listener receives on the address field.
        url.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent ev) {
            	return true;
            }
        });
        
        // onResume runs right after onCreate and loads the same choice again.
        if(!mArticleUrl.equals("")) {
        	show.loadUrl(mArticleUrl);
        } else {
        	show.loadUrl(mWebSearchUrl);
        }
        
        regApp2Wechat();

        mShare2Dialog = (RelativeLayout)findViewById(R.id.wx_private);
        mShare2Comments = (RelativeLayout)findViewById(R.id.wx_friend);
        
		mShare2Dialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving the current URL lets onResume reopen this page after SendToWXActivity
				// returns.
				mArticleUrl = show.getUrl();
				sendWxShare(show.getUrl(), show.getTitle());
			}
		});

		mShare2Comments.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		        mArticleUrl = show.getUrl();
				sendWxComments(show.getUrl(), show.getTitle());
			}
		});
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and leaves the screen only when there is no earlier
        // page.
        if(keyCode == KeyEvent.KEYCODE_BACK && show.canGoBack()) {  
        	show.goBack();
            return true;  
        } else {  
        	return super.onKeyDown(keyCode, event);
        }   
    }
	
	/**
	 * JavaScript and zoom are switched off and the WeChat registration is removed before the
	 * WebView is destroyed.
	 */
	public void onDestroy() {
		show.getSettings().setJavaScriptEnabled(false);
		show.getSettings().setBuiltInZoomControls(false);
		setVisible(false);
		unRegApp();
		show.destroy();
		super.onDestroy();
	}

    public void onResume() {
        super.onResume();
        if(!mArticleUrl.equals("")) {
        	show.loadUrl(mArticleUrl);
        } else {
        	show.loadUrl(mWebSearchUrl);
        }
    }
    
    public void onPause() {
    	super.onPause();
    	// Only an article session remembers the page being left; a search session reloads the
    	// original search URL on every resume, even after the user has browsed on.
    	if(!mArticleUrl.equals("")) {
    		mArticleUrl = show.getUrl();
        }
    }
    
    public void finish() {
		// Clearing the decor view detaches the WebView before the activity ends; unRegApp also
		// runs again in onDestroy.
		ViewGroup view =  (ViewGroup)this.getWindow().getDecorView();
		view.removeAllViews();
		unRegApp();
    	super.finish();
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.web_view, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Home finishes the activity and the share item toggles the panel, and both still pass the
        // item on to the superclass.
        if(android.R.id.home == id) {
        	finish();
        }
        else if(R.id.menu_share == id) {
        	showShareSelectionAnimation();
        }
        return super.onOptionsItemSelected(item);
    }

    private static boolean isWebUrl(String value) {
        if(value == null) {
            return false;
        }
        String scheme = Uri.parse(value.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void regApp2Wechat() {
        // The API is created with a null app id and then registered under APP_ID, and unRegApp
        // later removes that registration.
        mWechatApi = WXAPIFactory.createWXAPI(this, null);
        mWechatApi.registerApp(APP_ID);
    }
    
    private void unRegApp() {
    	mWechatApi.unregisterApp();
    }
    
    /**
     * Both share methods report the same share event for the user before opening SendToWXActivity.
     * They differ only in share_type, and each passes the page title under the description key.
     */
    private void sendWxShare(String url, String description) {
    	UserBehaviorCountManager manager = new UserBehaviorCountManager();
    	manager.reportOperEvent(mUserId, AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY);
    	
		Intent shareIntent = new Intent(this, SendToWXActivity.class);
		Bundle bundle = new Bundle();
    	bundle.putInt("share_type", 1); // 分享类型为分享好友或朋友圈，1代表分享好友
		bundle.putString("wx_share_url", url);
		bundle.putString("wx_share_description", description);
		shareIntent.putExtras(bundle);
		startActivity(shareIntent);
    }
    
    private void sendWxComments(String url, String description) {
    	UserBehaviorCountManager manager = new UserBehaviorCountManager();
    	manager.reportOperEvent(mUserId, AppUtil.OPER_TYPE_FIRST_SHARE_SAME_DAY);
    	
		Intent shareIntent = new Intent(this, SendToWXActivity.class);
		Bundle bundle = new Bundle();
    	bundle.putInt("share_type", 2); // 分享类型为分享好友或朋友圈，2代表分享到朋友圈
		bundle.putString("wx_share_url", url);
		bundle.putString("wx_share_description", description);
		shareIntent.putExtras(bundle);
		startActivity(shareIntent);
	}
    
    /**
     * Each call flips the panel. Opening it makes it visible and sets a 500 ms linear slide from
     * 100 px below into place, while closing hides it at once with no animation.
     */
    private void showShareSelectionAnimation() {
      	if(mShareSelectShow == false) {
          	mShareSelectShow = true;
  			mShareSelection.setVisibility(View.VISIBLE);
  			
  	        TranslateAnimation animation = new TranslateAnimation(0, 0, 100, 0);
  	        animation.setDuration(500);
  	        animation.setRepeatCount(0);
  	        animation.setRepeatMode(Animation.REVERSE);
  	        animation.setInterpolator(new LinearInterpolator());
  	        mShareSelection.setAnimation(animation);
      	} else {
      		mShareSelectShow = false;
  			mShareSelection.setVisibility(View.GONE);
      	}
    }
}
