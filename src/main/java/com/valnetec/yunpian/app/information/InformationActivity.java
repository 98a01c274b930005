/*
 * Shows, as an activity with a toolbar, a list of news categories and a slider of up to three hot
 * articles. It uses the same download-parse-post chain as the fragment version. onCreate looks up
 * the views and creates the lists, then starts the category download on a worker thread. When the
 * categories arrive, mHandler requests the hot category's articles; when those arrive, it builds
 * the slider and, on the first result only, fills the grid. The worker threads write
 * mInfoCategoryList and mCategoryArticleList before posting, and the handler reads them on the
 * main thread. The data loads once per activity creation, with no refresh on resume.
 */
package com.valnetec.yunpian.app.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.information.view.AutoPlayManager;
import com.valnetec.yunpian.app.information.view.ImageIndicatorView;
import com.valnetec.yunpian.app.information.view.NetworkImageIndicatorView;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@Deprecated
public class InformationActivity extends BaseActivity {
	
	private ArrayList<InfoInterface.CustomCategory.CategoryInfo> mInfoCategoryList;
	private ArrayList<CategoryArticle> mCategoryArticleList;	
	private GridView mInfoCategoryView;
	private ScrollView mInfoScrollView;
	private NetworkImageIndicatorView mIndicatorView;
	private ProgressBar mLoadProgress;
	
	/**
	 * Uses InfoFragment's class name, so log lines from both classes share one tag.
	 */
	private final String TAG = InfoFragment.class.getName();
	/**
	 * Caps the accepted articles per slider, and the number of random category requests.
	 */
	private int MAX_CNT = 3;
	private int REQUEST_INFO_CATEGORY = 104;
	private int REQUEST_ARTICLE = 105;	
	/**
	 * Target thumbnail height; fliterArticle accepts values between 200 and 400.
	 */
	private int VALID_IMAGE_HIGHT = 300;
	private int REQUEST_FAILED = 106;
	/**
	 * Set by the first article result, so that the grid adapter and the scroll reset are applied
	 * once.
	 */
	private boolean mRefreshed = false;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		ToolBarUtil.setToolBar(this);
		
		// The views and lists must exist before the download starts, because the worker thread
		// writes into the lists.
		initCategorizeData();
        getCustomData();
                
        OperStatis operStatis = new OperStatis(OperStatis.INFORMATION);
		operStatis.addOperStatis();
		// Records the visit both through OperStatis and as a CommonUtil event.
		CommonUtil.tcOnEvent(InformationActivity.this, OperStatis.INFORMATION);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items and only allows the menu.
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up button closes the activity; the event is still passed to the
        // superclass.
        if (id == android.R.id.home) {
           finish();
        }
        return super.onOptionsItemSelected(item);
    }
	
	
	/**
	 * Created on the main thread during construction, so its messages from the worker threads run
	 * on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (REQUEST_ARTICLE == msg.what) {
				initSlideView();
				if (!mRefreshed) {
					// The grid is filled only after the first article result, so the categories
					// and the slider appear together.
					mInfoCategoryView.setAdapter(new InfoCategoryAdapter(InformationActivity.this, mInfoCategoryList));
					// The scroll reset to the top is posted 100 ms later rather than run
					// immediately.
					mInfoScrollView.postDelayed(new Runnable() {  

					      @Override  

					      public void run() {  

					        mInfoScrollView.scrollTo(0, mInfoScrollView.getTop());  

					      } 
					  }, 100);
					mRefreshed = true;
				}				
				mLoadProgress.setVisibility(View.GONE);
			} else if (REQUEST_INFO_CATEGORY == msg.what) {
				// The categories are loaded; this starts the hot-category article request.
				getHotMsgCategory();
			} else if (REQUEST_FAILED == msg.what) {
				mLoadProgress.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Builds parallel lists of thumbnails, titles and URLs from the single stored CategoryArticle;
	 * the click index selects the matching URL and title to open in WebViewActivity. It then
	 * starts the auto-play loop with the settings below.
	 */
	private void initSlideView() {
		mIndicatorView = (NetworkImageIndicatorView)findViewById(R.id.network_indicate_view);
		List<String> urlList = new ArrayList<String>();
		final List<String> titlesList = new ArrayList<String>();
		final List<String> utlList = new ArrayList<String>();
		for (InfoInterface.ArticleCategory.ArticleInfo articleInfo : mCategoryArticleList.get(0).getArticleList()) {
			urlList.add(articleInfo.thumbnail_pic_s);
			titlesList.add(articleInfo.title);
			utlList.add(articleInfo.url);
		}
		 
		 mIndicatorView.setupLayoutByImageUrl(this,urlList);
		 mIndicatorView.addTitles(this, titlesList);
		 mIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			
			@Override
			public void OnItemClick(View v, int index) {
				String articleUrl = utlList.get(index);
				String description = titlesList.get(index);
				Intent webViewIntent = new Intent();
		        webViewIntent.setClass(InformationActivity.this, WebViewActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString(WebViewActivity.ARTICLE_URL, articleUrl);
		        bundle.putString(WebViewActivity.DESCRIPTION, description);
		        webViewIntent.putExtras(bundle);
		        InformationActivity.this.startActivity(webViewIntent); 				 
			}
		 });
		 mIndicatorView.show();
		 AutoPlayManager autoBrocastManager = new AutoPlayManager(mIndicatorView);        
		 autoBrocastManager.setBroadcastEnable(true);
		 autoBrocastManager.setBroadCastTimes(10);
		 autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
		 autoBrocastManager.loop();       		
	}
	private void initCategorizeData() {
		mInfoCategoryView = (GridView) findViewById(R.id.info_categorize_view);
		mInfoCategoryList = new ArrayList<InfoInterface.CustomCategory.CategoryInfo>();
		mInfoCategoryList.clear();
		mCategoryArticleList = new ArrayList<CategoryArticle>();
		mCategoryArticleList.clear();
		mInfoScrollView = (ScrollView) findViewById(R.id.info_scroller);
		mLoadProgress = (ProgressBar)findViewById(R.id.iv_load_progress);
	}
	
	/**
	 * The category download completes as REQUEST_INFO_CATEGORY in mHandler.
	 */
	private void getCustomData() {
		getJsonByUrl(REQUEST_INFO_CATEGORY, "http://iphone.myzaker.com/zaker/apps_telecom.php?for=test&m=test1234");
	}
	
	private InfoInterface.CustomCategory getCustomCategory(String tmpStr) 
	{
		Gson gson = new Gson();
		Type type = new TypeToken<InfoInterface.CustomCategory>() {}.getType();
		InfoInterface.CustomCategory customCategory = gson.fromJson(tmpStr, type); 
		return customCategory;
	}
	private InfoInterface.ArticleCategory getArticles(String tmpStr) 
	{
		Gson gson = new Gson();
		Type type = new TypeToken<InfoInterface.ArticleCategory>() {}.getType();
		InfoInterface.ArticleCategory articleCategory = gson.fromJson(tmpStr, type); 
		return articleCategory;
	}
	/**
	 * Downloads the text on a new thread and joins the lines without separators. It parses the
	 * text as categories or articles according to type, stores the result in the shared lists, and
	 * then posts type. Malformed URLs and IO errors post REQUEST_FAILED instead, which only hides
	 * the progress bar.
	 */
	private void getJsonByUrl(final int type, final String urlStr) 
	{
		Thread getData = new Thread(new Runnable() {
			public void run() {
				URL url = null;
				InputStream  is = null;
				try {
					url = new URL(urlStr);
					is = url.openStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					String line;
					while((line = br.readLine())!= null) {
						sb.append(line);
						line = null;
					}
					if (REQUEST_INFO_CATEGORY == type) {
						// Categories are replaced on each load.
						mInfoCategoryList.clear();
						InfoInterface.CustomCategory customCategory = getCustomCategory(sb.toString());
						for (InfoInterface.CustomCategory.CategoryInfo categoryInfo : customCategory.data.list) {
							mInfoCategoryList.add(categoryInfo);
						}
					} else if (REQUEST_ARTICLE == type) {
						InfoInterface.ArticleCategory articleCategory = getArticles(sb.toString());
						loadImageShow(articleCategory, urlStr);
					}
					is.close();
					br.close();
					// Posted after the shared lists are written, so the handler reads complete
					// data.
					mHandler.sendEmptyMessage(type);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(REQUEST_FAILED);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(REQUEST_FAILED);
				} finally {
					if (null != is) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		getData.start();
	} 	
	
	/**
	 * Each of the MAX_CNT requests picks a category index independently, so repeats are possible.
	 * The last article response to finish determines what mCategoryArticleList holds.
	 */
	private void getRandomCategory() {
		int cnt = mInfoCategoryList.size();
		Log.d(TAG, "getRandomCategory size " + cnt);
		Random random = new Random();
		for (int i = 0; i < MAX_CNT; i++) {			
			int index = random.nextInt(cnt);			
			InfoInterface.CustomCategory.CategoryInfo categoryInfo = mInfoCategoryList.get(index);
			getJsonByUrl(REQUEST_ARTICLE, categoryInfo.api_url);
		}
	}
	
	/**
	 * Matches titles against the localized R.string.info_hot text and requests only the first
	 * match. If there is no match, the progress bar stays visible.
	 */
	private void getHotMsgCategory() {
		for (InfoInterface.CustomCategory.CategoryInfo categoryInfo : mInfoCategoryList) {
			if (categoryInfo.title.equals(getResources().getString(R.string.info_hot))) {
				getJsonByUrl(REQUEST_ARTICLE, categoryInfo.api_url);
				break;
			}
		}
	}
	
	/**
	 * Walks the articles in order, stopping once MAX_CNT of them have passed the filter. pk and
	 * category end up holding the last accepted article's values. The stored list is then replaced
	 * by this single CategoryArticle.
	 */
	private void loadImageShow(InfoInterface.ArticleCategory articleCategory, String categoryUrl) {
		CategoryArticle categoryArticle = new CategoryArticle();	
		categoryArticle.setCategoryUrl(categoryUrl);
		int i = 0;
		for (InfoInterface.ArticleCategory.ArticleInfo tmpCategoryInfo : articleCategory.data.list) {
			if (fliterArticle(tmpCategoryInfo)) {
				categoryArticle.setPk(tmpCategoryInfo.pk);
				categoryArticle.setCategory(tmpCategoryInfo.category);
				categoryArticle.addArticle(tmpCategoryInfo);
				i++;		
			}			
			if (i == MAX_CNT) {
				break;
			}
		}
		mCategoryArticleList.clear();
		mCategoryArticleList.add(categoryArticle);
		Log.d(TAG, "getArticleList size : " + categoryArticle.getArticleList().size());
		Log.d(TAG, "mCategoryArticleList size : " + mCategoryArticleList.size());
	}
	
	/**
	 * Requires an "http" small thumbnail, a URL not among the previously stored articles, and a
	 * numeric height within 100 of 300. For example, "260" gives 40 and passes, "180" gives 120
	 * and fails, and "null" or a missing height fails.
	 */
	private boolean fliterArticle(InfoInterface.ArticleCategory.ArticleInfo articleInfo) {
		if (null != articleInfo.thumbnail_pic_s) {
			if (!articleInfo.thumbnail_pic_s.contains("http")) {
				return false;
			}
			if (0 != mCategoryArticleList.size()) {
				for (InfoInterface.ArticleCategory.ArticleInfo article :  mCategoryArticleList.get(0).getArticleList()) {
					if (article.url.equals(articleInfo.url)) {
						return false;
					}
				}
			}
			if (null != articleInfo.thumbnail_pic_h && !articleInfo.thumbnail_pic_h.equals("null")) {
				int deta;
				try {
					deta = Math.abs(Integer.parseInt(articleInfo.thumbnail_pic_h) - VALID_IMAGE_HIGHT);
				} catch (NumberFormatException e) {
					return false;
				}
				if (deta <= 100) {
					return true;
				}
			}
		} 
		return false;
		
	}
}
