/*
 * Shows a news article in a WebView and keeps the share data for it up to date. The article URL is
 * either taken from the intent or built from the passed article data, and always carries the
 * current user id; the share URL is the same address with flag=0 switched to flag=1. Each time a
 * news page is opened or finishes loading, getNewsShareInfo runs on a background executor. It
 * fills the article title and thumbnail from the static shareMap or from a server request, then
 * getBitmap turns the thumbnail into a 150x150 byte array. The share dialog's handler sends these
 * values to the chosen share target.
 */
package com.valnetec.yunpian.app.information;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.IShareBtnClick;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class NewsWebViewActivity extends BaseActivity implements IShareBtnClick
{
    private String mArticleUrl = "";
    /**
     * Base address of the news portal, read from a JVM system property with a built-in fallback.
     * Only URLs starting with this prefix get share handling.
     */
    private static final String NEWSURL = System.getProperty("yunpian.news_url", "http://www.news-portal.example/portal/") + "?c=news&m=read_news";
    /**
     * The five placeholders are filled in order with the encoded article url, the flag, parent_ID
     * (catg), parent_PK (pk) and pk (sub_pk). Flag "0" is the viewing address and flag "1" is the
     * sharing address.
     */
    private String baseUrl =   NEWSURL + "&url=%s&flag=%s&catg=%s&pk=%s&sub_pk=%s&t=q";
    private Bitmap shareBitmap;
    private byte[] bitmapByte;
    private int uid;
    private WebView show;
    private Uri uri;

    // 分享面板
    private Dialog dialog;
    /**
     * Decoded once at class load from the launcher icon, so the application instance must already
     * exist when the class is first used.
     */
    private static Bitmap defaultBitmap = BitmapFactory.decodeResource(YunPianApplication.getApplication().getResources(), R.drawable.ic_launcher); // 设置默认图标
    private static byte[] defaultBitByte; // 设置分享时的默认图片
    private String shareUrl;
    private InfoInterface.ArticleCategory.ArticleInfo articleInfo;
    /**
     * Maps a full article URL (including &uid=) to {title, thumbnail url}. It is static so it
     * outlives one activity. It is synchronized because the executor tasks and the network
     * callbacks write to it from other threads.
     */
    static Map<String, String[]> shareMap = Collections.synchronizedMap(new HashMap<String, String[]>());
    static {
        // Builds the fallback share thumbnail: the default icon scaled to 150x150 and converted to
        // bytes.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(defaultBitmap, 150, 150, true);
        defaultBitByte = ShareUtil.bmpToByteArray(thumbBmp, true); 
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        ToolBarUtil.setToolBar(this, true, R.drawable.web_share_icon2, 2);
        uid = YunPianApplication.getApplication().getAccount().getUserId();
        Bundle bundle = getIntent().getExtras();
                if (null != bundle){
                    mArticleUrl = bundle.getString(WebViewActivity.ARTICLE_URL);
                    articleInfo = (InfoInterface.ArticleCategory.ArticleInfo) bundle
		                    .getSerializable(WebViewActivity.ARTICLE_DATA);
                    // A URL that already has &url=, &flag=, &catg= and &pk= past its first
                    // character is used as given. Otherwise both the viewing URL and the share URL
                    // are built from articleInfo with baseUrl.
                    if((mArticleUrl.indexOf("&url=") > 0) && (mArticleUrl.indexOf("&flag=")>0) && (mArticleUrl.indexOf("&catg=")>0)
                    		&& (mArticleUrl.indexOf("&pk=")>0)){
                        shareUrl = mArticleUrl.replace("flag=0", "flag=1");
                    }else{		
	                    mArticleUrl =  String.format(baseUrl, Uri.encode(articleInfo.url), "0", articleInfo.parent_ID,articleInfo.parent_PK,articleInfo.pk);
	                    shareUrl = String.format(baseUrl, Uri.encode(articleInfo.url), "1", articleInfo.parent_ID,articleInfo.parent_PK,articleInfo.pk);
                    }
                    // Everything from the last "&uid=" onward is dropped and the current uid
                    // appended. For example, with uid 7, "...&t=q&uid=5&x=1" becomes
                    // "...&t=q&uid=7".
                    if(mArticleUrl.indexOf("&uid=")>0)
                    	mArticleUrl = mArticleUrl.substring(0, mArticleUrl.lastIndexOf("&uid="))+"&uid="+uid;
                    else
                    	mArticleUrl = mArticleUrl+"&uid="+uid;
                    // Seeds the cache under the final URL, so the getNewsShareInfo call below
                    // finds the title and thumbnail without a network request.
                    shareMap.put(mArticleUrl, new String[]{articleInfo.title,articleInfo.thumbnail_pic_s});
                }

        show = (WebView) findViewById(R.id.wvContent);

        show.getSettings().setJavaScriptEnabled(true);
        show.setWebViewClient(new WebViewClient() {

            /*
             * 资讯页面在当前WebView中加载并更新分享信息；
             * 非http协议交给外部应用处理
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
            	// Returning true below stops the WebView's own handling, so http(s) links are
            	// loaded explicitly here. Non-http links are handed to another app.
            	if(strUrl.startsWith("http")){
                    if (strUrl.startsWith(NEWSURL)) {
                    	// A value of -1 means no click counter is pending, so nothing is recorded.
                    	if(YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT!=-1)
                    		UserBehaviorCountService.recordUserBehavior(NewsWebViewActivity.this,YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT);
                    	if(strUrl.indexOf("&uid=")<0)
                    		strUrl = strUrl+"&uid="+uid;
                    	// Only an address that differs from the current one replaces it and
                    	// re-derives the share URL. The share info is refreshed in both cases.
                    	if(!mArticleUrl.equals(strUrl)){
                        	mArticleUrl = strUrl;
	                    	shareUrl = mArticleUrl.replace("flag=0", "flag=1");
                    	}
                        getNewsShareInfo(strUrl);
					}
                    view.loadUrl(strUrl);
            	}else{
                    try {
                        Uri curUri = Uri.parse(strUrl);
                        // If this is the same non-http URI as the last one handed out, returning
                        // false lets the WebView handle it instead of launching the app again.
                        if(uri!=null&&curUri.toString().equals(uri.toString())&&
                           curUri.getHost().equals(uri.getHost())&&
                           curUri.getScheme().equals(uri.getScheme())){
                            return false;
                        }
                        uri = curUri;
                        if (!TextUtils.isEmpty(uri.getHost()) && !TextUtils.isEmpty(uri.getScheme())) {
                            Intent intent = new Intent();

                            intent.setData(uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // Clearing the component and selector leaves resolution to the data
                            // URI and the BROWSABLE category alone. Any failure while parsing or
                            // starting the activity is swallowed and the link is ignored.
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                    }
            	}
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String strUrl, Bitmap favicon) {
                super.onPageStarted(view, strUrl, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages reached by redirects or script never pass through
                // shouldOverrideUrlLoading. This keeps mArticleUrl, shareUrl and the share info in
                // step with whatever news page actually loaded.
                if (url.startsWith(NEWSURL)) {
                	if(!mArticleUrl.equals(url)){
                    	mArticleUrl = url;
                    	
                    	shareUrl = mArticleUrl.replace("flag=0", "flag=1");
                	}
                    getNewsShareInfo(url);
				}
                super.onPageFinished(view, url);
            }
        });

        // 地址为空时，直接关闭
        if (!TextUtils.isEmpty(mArticleUrl)) {
            show.loadUrl(mArticleUrl);
            getNewsShareInfo(mArticleUrl);
        } else {
            finish();
        }
        // 设置分享页面
        dialog = ShareUtil.initShareDialog(R.layout.news_share_layout, this, this);
        findViewById(R.id.ivRightBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share button does nothing while the WebView shows a page outside the news
				// portal.
				if(mArticleUrl.startsWith(NEWSURL))
					showShareDialog();
			}
		});
    }
	@Override
	public void onDestroy() {
    	// Script and zoom are turned off and the view hidden before destroy(), and all of this
    	// happens before super.onDestroy().
    	show.getSettings().setJavaScriptEnabled(false);
    	show.getSettings().setBuiltInZoomControls(false);
		show.setVisibility(View.GONE);
    	setVisible(false);
    	show.destroy();
    	super.onDestroy();
	}
    @Override
    public void onPause() {
        super.onPause();
        if (TextUtils.isEmpty(mArticleUrl)) {
            // Falls back to the WebView's current address if no article URL was set.
            mArticleUrl = show.getUrl();
        }
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {

        if (null != dialog) {
            dialog.show();
        }

    }

    /* 分享对话框监听回调 */
    @Override
    public void onShareBtnClick(View v, Object... obj) {
        // Locking articleInfo keeps the title and thumbnail from being replaced halfway by
        // getNewsShareInfo's threads while a share is sent.
        synchronized (articleInfo) {
        switch (v.getId()) {
            case R.id.share_layout_1:
                // Uses bitmapByte, which may still hold the default thumbnail if getBitmap's
                // download has not finished.
                ShareUtil.sendWxShareByType(shareUrl, articleInfo.title, bitmapByte, 0,this,6);
                break;

            case R.id.share_layout_2:
                ShareUtil.sendWxShareByType(shareUrl, articleInfo.title, bitmapByte, 1,this,6);
                break;

            case R.id.share_layout_3:
                ShareUtil.startWeiboShare(this, articleInfo.title+";"+shareUrl, defaultBitmap);
                break;

            case R.id.share_layout_4:
				ShareUtil.showShareYunMoFangDialog(articleInfo, this, this,"news");
                break;
            case R.id.card_news_dialog_share_button2:
                // For this button the first extra argument is the text the user entered.
                String textStr = (String)obj[0];
            	JSONObject josnObj = new JSONObject();
            	try {
					josnObj.put("newsTitle",articleInfo.title);
					josnObj.put("newsImageURL",TextUtils.isEmpty(articleInfo.thumbnail_pic_s)?"":articleInfo.thumbnail_pic_s);
					// This posts the viewing URL with the uid, not shareUrl.
					josnObj.put("newsURL", mArticleUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}

            	UniversalUtils.requestReleaseDynamicContent(UniversalUtils.encodeByUTF8(josnObj.toString()),
            			textStr,this,7,NewsWebViewActivity.class.getSimpleName());
            	break;
            default:
                break;
        }
        }

    }
    /**
     * Must be called with articleInfo non-null, since it is used as the lock. All work runs on
     * YYNewsService.executor, off the UI thread.
     */
    private void getNewsShareInfo(final String url){
    	YYNewsService.executor.execute(new Runnable() {
			
			@Override
			public void run() {
            	if(shareMap.containsKey(url)){
            		String[] bitString = shareMap.get(url);
            		synchronized (articleInfo) {
            		articleInfo.title=bitString[0];
            		articleInfo.thumbnail_pic_s=bitString[1];
            		}
            		getBitmap(bitString[1]);
            	}else{
            		synchronized (articleInfo) {
            		// Placeholder title and an empty thumbnail are used until the server answers,
            		// and stay if it does not.
            		articleInfo.title = "资讯分享";
            		articleInfo.thumbnail_pic_s = "";
            		}
            		String pk = "";
            		String subPk = "";
            		// "&pk=" needs an ampersand right before "pk", so it never matches inside
            		// "&sub_pk=". Both loops keep the last match. For example,
            		// "...&catg=3&pk=12&sub_pk=ab9&t=q" gives pk "12" and subPk "ab9".
            		Pattern pa = Pattern.compile("&pk=\\d+");
            		 Matcher match= pa.matcher(url);
            		 while(match.find()){
 	            		pk = match.group().replace("&pk=", "");
            		 }
            		 Pattern paSub = Pattern.compile("&sub_pk=[0-9a-zA-Z]+");
            		 Matcher matchSub= paSub.matcher(url);
            		 while(matchSub.find()){
	            		subPk = matchSub.group().replace("&sub_pk=", "").replace("&", "");
            		 }
            		 
            		if(!TextUtils.isEmpty(pk)&&!TextUtils.isEmpty(subPk)){
            			RequestCallBack<ResponseBean.GetNewsShareInfoResult> cb = new RequestCallBack<ResponseBean.GetNewsShareInfoResult>(){
        					@Override
        					public void onSuccess(Call<ResponseBean.GetNewsShareInfoResult> call, Response<ResponseBean.GetNewsShareInfoResult> response) {
        						ResponseBean.GetNewsShareInfoResult result = response.body();
        						// Only a non-null body with result_code 0 is cached. Failed
        						// lookups are retried the next time the same URL is opened.
        						if(result!=null&&result.result_code==0){
                            		String[] bitString = {result.title,result.imgurl};
                            		synchronized (articleInfo) {
                            		articleInfo.title=result.title;
                            		articleInfo.thumbnail_pic_s=result.imgurl;
                            		}
                            		shareMap.put(url, bitString);
            						getBitmap(result.imgurl);
        						}else{
            						getBitmap(null);
        						}
        					}
        					@Override
        					public void onFail(Call<ResponseBean.GetNewsShareInfoResult> call, Throwable t) {
        						getBitmap(null);
        					}
        				};
        				RequestInterface.YyNewListInterface yyNewListInterface = RequestBuilder.getInstance().build(RequestInterface.YyNewListInterface.class);
        				HashMap<String, Object> paraMap = new HashMap<String, Object>();
        				paraMap.put("pk", pk);
        				paraMap.put("sub_pk", subPk);
        				Call<ResponseBean.GetNewsShareInfoResult> call = yyNewListInterface.getNewsShareInfo(RequestBuilder.getInstance().buildBody(paraMap));
        				call.enqueue(cb);        				
            		}else{
						getBitmap(null);
            		}
            	}
			}
		});
    	
    }
    
    /**
     * Resets both fields, then fills them in this order: the ImageLoader disk cache, then a
     * download on the executor, and otherwise the default thumbnail.
     */
    private void getBitmap(final String imgUrl){
    	shareBitmap = null;
    	bitmapByte = null;
		if(!TextUtils.isEmpty(imgUrl)){
			File shareFile = ImageLoader.getInstance().getDiscCache().get(imgUrl);
			if (shareFile.exists()) {
				shareBitmap = ShareUtil.extractThumbNail(shareFile.getAbsolutePath());
			}
			if(shareBitmap!=null){
				Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 150, true);
				bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);
			}else{
	        	// The download runs asynchronously. The fields get the defaults at the end of this
	        	// method first, and the task overwrites them when it finishes.
	        	YYNewsService.executor.execute(new Runnable() {
					@Override
					public void run() {
			    		byte[] rawByte = ShareUtil.getHtmlByteArray(imgUrl);
			    		Bitmap rawBitmap = null;
			    		if(rawByte!=null){
			    			rawBitmap = BitmapFactory.decodeByteArray(rawByte, 0, rawByte.length);
			    		}
			    		if(rawBitmap==null){
			    			// Covers a failed download and bytes that cannot be decoded as an
			    			// image.
			    			shareBitmap = defaultBitmap; 
			    			bitmapByte = defaultBitByte;
			    		}else{
							Bitmap thumbBmp = Bitmap.createScaledBitmap(rawBitmap, 150, 150, true);
							bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);
							shareBitmap = rawBitmap;
			    		}
					}
	        	});
			}
		}
		// Reached with null when imgUrl is empty, or when a download has only been queued.
		if(shareBitmap==null){
			shareBitmap = defaultBitmap; 
			bitmapByte = defaultBitByte;
		}
    
    }
    
}
