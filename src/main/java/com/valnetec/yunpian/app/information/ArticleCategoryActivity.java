/*
 * Shows one category of articles as a swipeable pager, six articles per page. onCreate reads the
 * category URL from the intent extras and starts a worker thread that downloads the JSON and
 * parses it with Gson into mArticleCategory. The thread then sends LOAD_SUCCESS_MSG to mHandler,
 * which runs initAdapter on the UI thread. initAdapter groups the articles into AritlcePage
 * objects, moves an article with a picture into each page's first slot, and hands the list to
 * ArticleCategoryAdapter. If the download or the parse fails, no message is sent and the pager
 * stays empty.
 */
package com.valnetec.yunpian.app.information;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

@Deprecated
public class ArticleCategoryActivity extends BaseActivity {
    private String TAG = ArticleCategoryActivity.class.getName();
    /**
     * Message code the worker thread sends on success; handleMessage ignores any other what value.
     */
    private int LOAD_SUCCESS_MSG = 505;
    public static String CATEGORY_URL = "category_url";
    private String mCategoryUrl;
    private InfoInterface.ArticleCategory mArticleCategory;
    private ArrayList<AritlcePage> mArticlePageList;
    /**
     * Articles per page; it also sizes each AritlcePage's array, and it must cover the six slots
     * ArticleCategoryFragment reads.
     */
    private int ARTICLE_PAGE_SIZE = 6;

    private JazzyViewPager mCategoryPager;
    private ArticleCategoryAdapter mCategoryAdapter;
    /**
     * Built with no Looper while the activity is constructed on the main thread, so its messages,
     * and therefore initAdapter, run on the UI thread rather than the worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (LOAD_SUCCESS_MSG == msg.what) {
                // Gson yields null for an empty response, so nothing is built in that case.
                if (null != mArticleCategory){
                    initAdapter();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_category);

        ToolBarUtil.setToolBar(this);

        // The starting intent must carry extras, or getExtras() returns null and this line throws;
        // a missing URL string only skips loading.
        mCategoryUrl = getIntent().getExtras().getString(CATEGORY_URL);

        loadArticles();
        initView();

        // Created after the thread starts, yet in time: initAdapter runs only when the main thread
        // handles the message, which cannot happen before onCreate returns.
        mArticlePageList = new ArrayList<AritlcePage>();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated gives an empty menu; the toolbar's home button is
        // handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView(){
        mCategoryPager = (JazzyViewPager) findViewById(R.id.category_pager);
        mCategoryPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        ViewTreeObserver vto = mCategoryPager.getViewTreeObserver();
        // Fires once: the listener removes itself on the first layout pass and only logs the
        // pager.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                CommonUtil.removeOnGlobalLayoutListener(mCategoryPager, this);
                Log.i(TAG, "addOnGlobalLayoutListener " + String.valueOf(mCategoryPager));
            }
        });
    }

    // Splits the loaded articles into pages, preferring an article with a picture as the first one
    private void initAdapter() {
        int articleNum = mArticleCategory.data.list.size();
        // Integer division drops a partial last page: 14 articles give 2 pages, so articles 12 and
        // 13 are never shown, and fewer than 6 give no pages at all.
        int pagerNum = articleNum / ARTICLE_PAGE_SIZE;
        for (int i = 0; i < pagerNum; i++) {
            AritlcePage page = new AritlcePage();
            int index;
            for (index = 0; index < ARTICLE_PAGE_SIZE; index++) {
                page.addArticle(mArticleCategory.data.list.get(ARTICLE_PAGE_SIZE * i + index));
            }
            String picUrl = page.getArticle(0).thumbnail_pic_s;
            if (null == picUrl || !picUrl.contains("http://")) {
                // The loop does not stop at the first match, so each picture article is swapped
                // into slot 0 in turn: with pictures at 1 and 3, slot 0 ends with article 3 and
                // article 1 moves to slot 3.
                for (index = 1; index < ARTICLE_PAGE_SIZE; index++) {
                    if (null != page.getArticle(index).thumbnail_pic_s && page.getArticle(index).thumbnail_pic_s.contains("http://")) {
                        page.exchange(0, index);
                    }
                }
            }

            mArticlePageList.add(page);
        }
        // The adapter is given this same list object, and setting it makes the pager build the
        // first fragments.
        mCategoryAdapter = new ArticleCategoryAdapter(this.getSupportFragmentManager(), this, mCategoryPager, mArticlePageList);
        mCategoryPager.setAdapter(mCategoryAdapter);
    }

    private void loadArticles(){
        if (mCategoryUrl != null) {
            getJsonByUrl();
        }
    }

    private void getJsonByUrl() {
        Thread getData = new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = new URL(mCategoryUrl).openStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String str;
                    while ((str = br.readLine()) != null) {
                        // Lines are joined without separators, which leaves valid JSON intact
                        // because line breaks are only whitespace between tokens.
                        sb.append(str);
                    }
                    is.close();
                    br.close();
                    // Assigned here on the worker thread before the message is sent, so the
                    // handler reads the finished result.
                    mArticleCategory = getArticles(sb.toString());
                    mHandler.sendEmptyMessage(LOAD_SUCCESS_MSG);
                } catch (Exception e) {
                    // Any failure, network or parse, is only printed; no message is sent, so the
                    // pager stays empty.
                    e.printStackTrace();
                } finally {
                    // Closes the stream when reading failed before the normal close; a second
                    // close after success is caught and ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
        getData.start();
    }

    private InfoInterface.ArticleCategory getArticles(String jsonStr) {
        Gson gson = new Gson();
        // Malformed JSON makes fromJson throw JsonSyntaxException, which the worker thread's catch
        // absorbs.
        Type articleType = new TypeToken<InfoInterface.ArticleCategory>(){}.getType();
        return gson.fromJson(jsonStr, articleType);

    }

    /**
     * Fixed-size holder for one page's articles, filled in order by addArticle; as an inner class
     * it reads the activity's ARTICLE_PAGE_SIZE.
     */
    public class AritlcePage{
        private InfoInterface.ArticleCategory.ArticleInfo[] articleList = new InfoInterface.ArticleCategory.ArticleInfo[ARTICLE_PAGE_SIZE];
        private int index = 0;

        public InfoInterface.ArticleCategory.ArticleInfo getArticle(int index) {
            // Past the end returns null rather than throwing; a negative index still throws.
            if (index >= articleList.length) {
                return null;
            } else {
                return articleList[index];
            }
        }

        public void addArticle(InfoInterface.ArticleCategory.ArticleInfo article) {
            // No bound check: a seventh add throws ArrayIndexOutOfBoundsException.
            articleList[index] = article;
            index++;
        }

        public void exchange(int index, int index2) {
            InfoInterface.ArticleCategory.ArticleInfo tmp = articleList[index];
            articleList[index] = articleList[index2];
            articleList[index2] = tmp;
        }
    }


}
