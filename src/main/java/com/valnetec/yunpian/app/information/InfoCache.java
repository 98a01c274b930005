/*
 * Fetches news category and article JSON over HTTP, picks the category whose title matches the
 * info_hot string, and stores up to MAX_CNT of its thumbnailed articles as ChatShow rows.
 * analyInfo starts the chain only when isPullInfoTimeExp allows it. Each network fetch runs on its
 * own thread and, on success, posts a message whose what equals the request code to mHandler,
 * which starts the next step. The steps run in order: the category list into mInfoCategoryList,
 * the hot category's articles into mCategoryArticleList, then the database writes followed by the
 * InfoProc callbacks. Both lists are shared between these worker threads through the single
 * instance.
 */
package com.valnetec.yunpian.app.information;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.ChatShow;
import com.valnetec.yunpian.app.information.InfoInterface.ArticleCategory;
import com.valnetec.yunpian.app.information.InfoInterface.CustomCategory;
import com.valnetec.yunpian.app.information.InfoInterface.CustomCategory.CategoryInfo;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

@Deprecated
public class InfoCache {

	private String TAG = InfoCache.class.getName();
	/**
	 * Caps both how many thumbnailed articles are kept per category and how many rows
	 * addHotCategory must write before the callbacks fire; it is public and non-final, so one
	 * change affects both.
	 */
	public static int MAX_CNT = 4;
	private static InfoCache mInstance = null;
	private InfoProc mInfoProcFunc;
	private String orderDate = null;
	/**
	 * Both request codes double as Message.what values, which is how mHandler tells which fetch
	 * finished.
	 */
	private int REQUEST_INFO_CATEGORY = 104;
	private int REQUEST_ARTICLE = 105;

	public interface InfoProc
	{
		public void addInfo2Db();
		public void showNotification();
	}

	/**
	 * Built with no Looper argument, the handler binds to the looper of the thread that first
	 * calls getInstance, so each next step is started from that thread and then starts its own
	 * worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (REQUEST_ARTICLE == msg.what) {
				addHotCategory();
			} else if (REQUEST_INFO_CATEGORY == msg.what) {
				getHotMsgCategory();
			}
		}
	};

	private ArrayList<CustomCategory.CategoryInfo> mInfoCategoryList;
	private ArrayList<CategoryArticle> mCategoryArticleList;
	/**
	 * Lazily creates the single instance without synchronization; the first call must come from a
	 * thread with a Looper, or the Handler constructor throws.
	 */
	public static InfoCache getInstance() {
		if (mInstance == null) {
			mInstance = new InfoCache();
		}
		return mInstance;
	}
	
	private InfoCache()
	{
		mInfoCategoryList = new ArrayList<CustomCategory.CategoryInfo>();
		mCategoryArticleList = new ArrayList<CategoryArticle>();
	}

	/**
	 * The pull check runs first and itself stores a new pull time before any fetch starts, and a
	 * failed fetch does not roll that time back.
	 */
	public void analyInfo(InfoProc writeDbFunc) {
		if(isPullInfoTimeExp())
		{
			setWriteDbFunc(writeDbFunc);
			getCustomData();
		}else{
			Log.d(TAG,"analyInfo PullInfoTimeExp false");
		}
	}
	
	//设置数据入库等结束之后的回调函数
	public void setWriteDbFunc(InfoProc InfoProcFunc) {
		// A null callback keeps any earlier one, so callbacks set by a previous run still fire.
		if (InfoProcFunc == null) {
			Log.d(TAG, "setWriteDbFunc: writeDbFunc is null");
		}else{
			mInfoProcFunc = InfoProcFunc;
		}
	}

	//获取资讯类别列表
	public void getCustomData() {
		getJsonByUrl(REQUEST_INFO_CATEGORY,
				"http://iphone.myzaker.com/zaker/apps_telecom.php?for=test&m=test1234");
	}

	private CustomCategory getCustomCategory(String jsonstring) {
		Gson gson = new Gson();
		Type type = new TypeToken<CustomCategory>() {
		}.getType();
		CustomCategory tmpCategory = gson.fromJson(jsonstring, type);
		return tmpCategory;
	}
	
	private ArticleCategory getArticles(String jsonstring)
	{
		Gson gson = new Gson();
		Type type = new TypeToken<ArticleCategory>() {
		}.getType();
		ArticleCategory tmpCategory = gson.fromJson(jsonstring, type);
		return tmpCategory;
	}

	/*通过url类获取网页相关信息*/
	private void getJsonByUrl( final int type , final String url) {
		Thread getData = new Thread(new Runnable() {
			public void run() {
				String str = null;
				InputStream is = null;
				BufferedReader br = null;
				try {
					URL feedUrl = new URL(url);
					is = feedUrl.openStream();
					br = new BufferedReader(
							new InputStreamReader(is));
					StringBuffer sb = new StringBuffer();
					while ((str = br.readLine()) != null) {
						sb.append(str);
					}
					if(REQUEST_INFO_CATEGORY == type)
					{
						// The category list is cleared and refilled on this worker thread,
						// replacing the result of any earlier run.
						mInfoCategoryList.clear();
						CustomCategory tmpList = getCustomCategory(sb.toString());
						for (CustomCategory.CategoryInfo tmpCategoryInfo : tmpList.data.list) {
							mInfoCategoryList.add(tmpCategoryInfo);
						}
					}else if(REQUEST_ARTICLE == type)
					{
						ArticleCategory tmpList = getArticles(sb.toString());
						loadImageShow(tmpList,url);
					}
					is.close();
					br.close();
					mHandler.sendEmptyMessage(type);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (br != null) {
							br.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		getData.start();
	} 
	
	/*随机选取mInfoCategoryList中的类别并获取其文章信息*/
	private void getRandomCategory() {
		int cnt = mInfoCategoryList.size();
		Log.d(TAG, "getRandomCategory size " + cnt);
		Random random = new Random();
		for (int i = 0; i < MAX_CNT; i++) {
			int index = random.nextInt(cnt);
			CategoryInfo categoryInfo = mInfoCategoryList.get(index);
			//每个选中的类别分别启动一个线程取回文章内容
			getJsonByUrl( REQUEST_ARTICLE , categoryInfo.api_url);
		}
	}
	
	/*通过热点信息的类获取当日热点取回信息内容*/
	private void getHotMsgCategory()
	{
		//此处启动一个子线程后台运行
		//遍历所有的类别，找到标题为热点的类别
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					Context context =YunPianApplication.getApplication().getBaseContext();
					for (CategoryInfo tmpinfo : mInfoCategoryList) {
						if(tmpinfo.title.equals(context.getResources().getString(R.string.info_hot)))
						{
							getJsonByUrl( REQUEST_ARTICLE, tmpinfo.api_url);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}
	
	/*从文章列表中提取最多MAX_CNT条带缩略图的文章*/
	private void loadImageShow(ArticleCategory articleCategory , final String categoryUrl) {
		CategoryArticle tmpcategoryArticle = new CategoryArticle();
		tmpcategoryArticle.setCategoryUrl(categoryUrl);
		int cnt = 0;
		for (ArticleCategory.ArticleInfo tmpCategoryInfo : articleCategory.data.list) {
			if (tmpCategoryInfo.thumbnail_pic_s == null) {
				continue;
			}
			tmpcategoryArticle.setPk(tmpCategoryInfo.pk);
			tmpcategoryArticle.setCategory(tmpCategoryInfo.category);
			tmpcategoryArticle.addArticle(tmpCategoryInfo);
			cnt++;
			if (cnt == MAX_CNT) {
				break;
			}
		}
		
		//每次只保留一个类别的文章，先清空再添加
		mCategoryArticleList.clear();
		mCategoryArticleList.add(tmpcategoryArticle);
		Log.d(TAG, "getArticleList size : " + tmpcategoryArticle.getArticleList().size());
		Log.d(TAG, "mCategoryArticleList size : " + mCategoryArticleList.size());
	}


	/*数据入库*/
	private void addDateArticle2Db(String contentUrl , String imageUrl, String newsTitle) {
		ContentValues values = new ContentValues();
		values.put("type", ChatShow.TYPE_SHOW_INFO);
		values.put("sub_type",ChatShow.SUBTYPE_INFO_HOT);
		values.put("content_url", contentUrl);
		values.put("image_url", imageUrl);
		values.put("flag", ChatShow.FLAG_VALID);
		values.put("title", newsTitle);
		ChatShow.addChatShow(contentUrl, values);
	}

	/*将热点类别中带缩略图的文章入库*/
	private void addHotCategory()
	{
		Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				int index = 0;
				// This only runs after a successful REQUEST_ARTICLE fetch, which has just put one
				// entry into the list, so index 0 is present.
				CategoryArticle tmpCategoryArticle = mCategoryArticleList.get(0);
				ArrayList<ArticleCategory.ArticleInfo> articleInfos = tmpCategoryArticle.getArticleList();
				Log.d(TAG, "addHotCategory, articleInfos size:" + articleInfos.size());
				for (ArticleCategory.ArticleInfo tmpInfo : articleInfos) {
					if(tmpInfo.thumbnail_pic_s == null){
						Log.d(TAG, "addHotCategory, thumbnail_pic_s:null");
						continue;
					}
					addDateArticle2Db(tmpInfo.url,tmpInfo.thumbnail_pic_s,tmpInfo.title);
					if(++index > MAX_CNT) break;
				}
				Log.d(TAG, "addHotCategory index:" + index);
				// Callbacks fire only when exactly MAX_CNT rows were written; with three
				// thumbnailed articles, index ends at 3 and neither addInfo2Db nor
				// showNotification is called.
				if (MAX_CNT == index) {
					if (mInfoProcFunc != null) {
						mInfoProcFunc.addInfo2Db();
						mInfoProcFunc.showNotification();
					}
				}
			}
		});
		thread.start();	
	}
	
	//获取所有已入库的热点信息
	public ArrayList<ChatShow> getHotCategoryShow() {
		Log.d(TAG, "getHotCategoryShow:" + orderDate);
		ArrayList<ChatShow> chatShows = ChatShow
				.getAllChatShow(ChatShow.TYPE_SHOW_INFO, ChatShow.SUBTYPE_INFO_HOT);
		return chatShows;
	}
	
	//判断当前网络信息拉取时间是否超期
	public boolean isPullInfoTimeExp()
   {
       long currentSeconds = System.currentTimeMillis();
	   long recordSeconds = YunPianApplication.getApplication().getUser_2().getPullInfoTime();
       Log.d(TAG, "currentSeconds:" + currentSeconds + ";" + 
                "recordSeconds:" + recordSeconds );
       boolean updated = false;
       if(currentSeconds > recordSeconds)
       {
           Log.d(TAG, "analyZakerInfo: TRUE");
           updatePullInfoTime();
           updated = true;
       }
	 return updated;
   }
	
	/*
	 * 记录当前的时间毫秒值，即1970至今的毫秒数
	 */
	public void setPullinfoMills(){
		// Storing the current time means the next isPullInfoTimeExp call returns true once the
		// clock has moved past it.
		long lcurTime = System.currentTimeMillis();
		YunPianApplication.getApplication().getUser_2().setPullInfoTime(lcurTime);
	}
	
	/*
	 * 获取记录的拉取Zaker的最近时间
	 */
	public long getPullinfoMills(){
		return YunPianApplication.getApplication().getUser_2().getPullInfoTime();
	}
	
	//更新网络数据信息拉取时间
	private void updatePullInfoTime() {
		// 记录设置过期的时间
		int curInterval = CommonUtil.getTimesnight(0, 1, 7);
		YunPianApplication.getApplication().getUser_2().setPullInfoTime(curInterval);
	}
}
