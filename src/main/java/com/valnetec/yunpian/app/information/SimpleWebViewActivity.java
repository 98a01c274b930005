/*
 * Shows a news article in a WebView and keeps the share data for that article (share link, title
 * and thumbnail) up to date as the user navigates. onCreate builds the page URL from the intent
 * extras, either from an incoming shared link or by filling the article template, and appends the
 * user id. The WebViewClient callbacks refresh that URL whenever a news page loads.
 * getNewsShareInfo then fills `articleInfo` from the static `shareMap` cache or a network request,
 * and getBitmap turns the thumbnail into bytes. The share buttons read `shareUrl`, `articleInfo`
 * and `bitmapByte`, which these background tasks may still be writing.
 */
package com.valnetec.yunpian.app.information;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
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

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 仅用于普通Ｈtml样式文件的加载
 */
public class SimpleWebViewActivity extends BaseActivity implements IShareBtnClick {
    /**
     * Prefix of news-reader pages: only URLs starting with it get user-id tagging, share-info
     * lookup and the share menu action.
     */
    private static final String NEWSURL = "http://www.newscard.example/yunyuncard/?c=news&m=read_news";
    private WebView show;
    private Bitmap shareBitmap;
    private Dialog dialog;
    private String mArticleUrl = "";
    private String shareUrl;
    /**
     * Five placeholders, filled in order: article url, flag, catg, pk, sub_pk. onCreate uses flag
     * 0 for the page shown here and flag 1 for the share link; e.g. url=a, parent_ID=3,
     * parent_PK=7, pk=x gives ...&url=a&flag=0&catg=3&pk=7&sub_pk=x&t=q.
     */
    private String baseUrl = "http://www.newscard.example/yunyuncard/?c=news&m=read_news&url=%s&flag=%s&catg=%s&pk=%s&sub_pk=%s&t=q";
    /**
     * 150x150 thumbnail bytes for WeChat sharing. getBitmap writes them, sometimes from an
     * executor thread after it has returned.
     */
    private byte[] bitmapByte;
    private int uid;
    /**
     * Static and shared by every instance: maps a full page URL (including &uid=) to {title,
     * thumbnail URL}, so revisiting a page skips the share-info request.
     */
    static Map<String, String[]> shareMap = Collections.synchronizedMap(new HashMap<String, String[]>());
    private InfoInterface.ArticleCategory.ArticleInfo articleInfo;
    private Uri uri;
    /**
     * Launcher icon, decoded once at class load. It is the fallback share image and always the
     * Weibo image.
     */
    private static Bitmap defaultBitmap = BitmapFactory.decodeResource(
            YunPianApplication.getApplication().getResources(),
            R.drawable.ic_launcher);
    private static byte[] defaultBitByte;
    static {
        // Precomputes the 150x150 bytes of the default icon so fallbacks don't rescale it each
        // time.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(defaultBitmap, 150, 150, true);
        defaultBitByte = ShareUtil.bmpToByteArray(thumbBmp, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        ToolBarUtil.setToolBar(this);
        uid = YunPianApplication.getApplication().getUser_2().getUserId();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mArticleUrl = bundle.getString(WebViewActivity.ARTICLE_URL);
            articleInfo = (InfoInterface.ArticleCategory.ArticleInfo) bundle.getSerializable(WebViewActivity.ARTICLE_DATA);


            //如果用户仅仅打开分享地址，解析并拼接地址
            if (mArticleUrl.indexOf("&url=") > 0 && mArticleUrl.indexOf("&flag=") > 0
                    && mArticleUrl.indexOf("&catg=") > 0 && mArticleUrl.indexOf("&pk=") > 0) {
                shareUrl = mArticleUrl.replace("flag=0", "flag=1");
            } else {
                // Otherwise maps parent_ID to catg, parent_PK to pk and the article pk to sub_pk
                // in the template.
                mArticleUrl = String.format(baseUrl, articleInfo.url, "0", articleInfo.parent_ID, articleInfo.parent_PK, articleInfo.pk);
                shareUrl = String.format(baseUrl, articleInfo.url, "1", articleInfo.parent_ID, articleInfo.parent_PK, articleInfo.pk);
            }
            // Cuts from the last &uid= to the end and appends the current id; e.g. "...&t=q&uid=5"
            // with uid 9 becomes "...&t=q&uid=9". Any parameters after the old uid are dropped.
            if (mArticleUrl.indexOf("&uid=") > 0) {
                mArticleUrl = mArticleUrl.substring(0, mArticleUrl.lastIndexOf("&uid=")) + "&uid=" + uid;
            } else {
                mArticleUrl += "&uid=" + uid;
            }
            // Seeds the cache with the known title and thumbnail, so the getNewsShareInfo call at
            // the end of onCreate hits it without a request.
            shareMap.put(mArticleUrl,new String[]{articleInfo.title,articleInfo.thumbnail_pic_s});
        }

        show = (WebView) findViewById(R.id.wvContent);
        show.getSettings().setJavaScriptEnabled(true);
        show.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
                Log.e("should", "" + strUrl);
                if (strUrl.startsWith("http")) {
                    if (strUrl.startsWith(NEWSURL)) {
                        // -1 means no click counter is pending, so nothing is recorded.
                        if (YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT != -1) {
                            UserBehaviorCountService.recordUserBehavior(SimpleWebViewActivity.this, YYNewsHomePageActivity.CUR_CONTENT_CLICK_COUNT);
                        }
                        if (strUrl.indexOf("&uid=") < 0) {
                            strUrl += "&uid=" + uid;
                        }
                        // The share URL is rebuilt only when the page URL actually changed.
                        if (!mArticleUrl.equals(strUrl)) {
                            mArticleUrl = strUrl;
                            shareUrl = mArticleUrl.replace("flag=0", "flag=1");
                        }
                        getNewsShareInfo(strUrl);
                    }
                    view.loadUrl(strUrl);
                } else {
                    try {
                        // Non-http links are handed to the system. If the link equals the last one
                        // dispatched, returning false lets the WebView handle it instead of firing
                        // the same intent again. A null host or scheme, or a missing handler app,
                        // throws and is swallowed by the empty catch.
                        Uri curUri = Uri.parse(strUrl);
                        if (uri != null && curUri.toString().equals(uri.toString()) && curUri.getHost().equals(uri.getHost()) && curUri.getScheme().equals(uri.getScheme())) {
                            return false;
                        }
                        uri = curUri;
                        // Sends the link only when both host and scheme are present. BROWSABLE
                        // with no component lets the system choose the handling app.
                        if (!TextUtils.isEmpty(uri.getHost()) && !TextUtils.isEmpty(uri.getScheme())) {
                            Intent intent = new Intent();
                            intent.setData(uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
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
                // Repeats the URL and share sync for loads that never pass through
                // shouldOverrideUrlLoading, such as the first loadUrl or redirects.
                // getNewsShareInfo may then run twice for one page; the second call hits the cache
                // if the first request succeeded.
                if (url.startsWith(NEWSURL)) {
                    if (!mArticleUrl.equals(url)) {
                        mArticleUrl = url;
                        shareUrl = mArticleUrl.replace("flag=0", "flag=1");
                    }
                    getNewsShareInfo(url);
                }

                super.onPageFinished(view, url);
            }

        });
        // With no URL (no extras, or an empty extra) the activity closes before the share dialog
        // is created.
        if (!TextUtils.isEmpty(mArticleUrl)){
            show.loadUrl(mArticleUrl);
        }else {
            finish();
            return;
        }
        getNewsShareInfo(mArticleUrl);
        // Registers this activity as the dialog's click listener, so button taps arrive in
        // onShareBtnClick.
        dialog = ShareUtil.initShareDialog(R.layout.news_share_layout, this, this);
    }

    @Override
    public void onDestroy() {
        // Turns off JavaScript and hides the WebView before destroying it, ahead of the superclass
        // teardown.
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
        // Takes the WebView's current address only when no URL was set.
        if (TextUtils.isEmpty(mArticleUrl))
            mArticleUrl = show.getUrl();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_view2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.menu_share == id) {
            // Sharing is offered only for news-reader pages, whose share data this class keeps.
            if (mArticleUrl.startsWith(NEWSURL)) {
                showShareDialog();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showShareDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onShareBtnClick(View v, Object... obj) {
        // The first two buttons differ only in the type argument, 0 or 1, given to the WeChat
        // share. Weibo gets "title;shareUrl" and the default icon. The dynamic-post button expects
        // the user's text in obj[0], posts a UTF-8-encoded JSON of title, image URL (empty when
        // none) and the page URL with uid, and tags the post with type 7 and this class name.
        switch (v.getId()) {
            case R.id.share_layout_1:
                ShareUtil.sendWxShareByType(shareUrl, articleInfo.title, bitmapByte, 0, this, 6);
                break;
            case R.id.share_layout_2:
                ShareUtil.sendWxShareByType(shareUrl, articleInfo.title, bitmapByte, 1, this, 6);
                break;
            case R.id.share_layout_3:
                ShareUtil.startWeiboShare(
                        this,
                        articleInfo.title + ";"
                                + shareUrl, defaultBitmap);
                break;
            case R.id.share_layout_4:
                ShareUtil.showShareYunMoFangDialog(articleInfo, this, this, "news");
                break;
            case R.id.card_news_dialog_share_button2:
                String textStr = (String) obj[0];
                JSONObject josnObj = new JSONObject();
                try {
                    josnObj.put("newsTitle", articleInfo.title);
                    josnObj.put("newsImageURL", TextUtils.isEmpty(articleInfo.thumbnail_pic_s) ? "" : articleInfo.thumbnail_pic_s);
                    josnObj.put("newsURL", mArticleUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UniversalUtils.requestReleaseDynamicContent(UniversalUtils.encodeByUTF8(josnObj.toString()),textStr,this,
                        7, SimpleWebViewActivity.class.getSimpleName());
        }
    }

    /**
     * Runs on the shared executor. A cache hit restores title and thumbnail directly. A miss first
     * sets a placeholder title and empty thumbnail, then asks the server using pk and sub_pk
     * parsed from the URL. Every path ends in getBitmap; a request that throws while being built
     * skips it.
     */
    private void getNewsShareInfo(final String url) {
        YYNewsService.executor.execute(new Runnable() {

            @Override
            public void run() {
                if (shareMap.containsKey(url)){
                    String[] bitString = shareMap.get(url);
                    articleInfo.title = bitString[0];
                    articleInfo.thumbnail_pic_s = bitString[1];
                    getBitmap(articleInfo.thumbnail_pic_s);
                } else{
                    articleInfo.title = "资讯分享";
                    articleInfo.thumbnail_pic_s = "";
                    String pk="", subPk="";
                    Pattern pa = Pattern.compile("&pk=\\d+");//需要匹配的字符
                    Matcher match = pa.matcher(url);
                    // When a parameter appears more than once, the last match wins. For
                    // "...&pk=12&sub_pk=ab3&t=q" this gives pk "12" and subPk "ab3"; "&sub_pk="
                    // never matches the first pattern because it lacks "&pk=".
                    while ( match.find()) {
                        pk=match.group().replace("&pk=", "");
                    }
                    Pattern paSub = Pattern.compile("&sub_pk=[0-9a-zA-Z]+");//需要匹配的字符
                    Matcher matchSub = paSub.matcher(url);
                    while ( matchSub.find()) {
                        subPk=matchSub.group().replace("&sub_pk=", "").replace("&", "");
                    }
                    // The request needs both keys; without them the default image is used.
                    if (!TextUtils.isEmpty(pk)&&!TextUtils.isEmpty(subPk)){
                        retrofit.Callback<ResponseBean.GetNewsShareInfoResult> cb = new retrofit.Callback<ResponseBean.GetNewsShareInfoResult>(){

                            @Override
                            public void success(
                                    ResponseBean.GetNewsShareInfoResult result,
                                    Response response) {
                                // Only result_code 0 counts as success: its title and image are
                                // cached under the page URL for later visits.
                                if (result!=null&&result.result_code==0){
                                    articleInfo.title = result.title;
                                    articleInfo.thumbnail_pic_s = result.imgurl;
                                    String[] bitString = new String[2];
                                    bitString[0] = articleInfo.title;
                                    bitString[1] = articleInfo.thumbnail_pic_s;
                                    shareMap.put(url, bitString);
                                    getBitmap(articleInfo.thumbnail_pic_s);
                                }else{
                                    getBitmap(null);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                getBitmap(null);
                            }
                        };
                        try {
                            RequestInterface.YyNewListInterface myMxRequest = RequestBuilder.build(RequestInterface.YyNewListInterface.class);
                            myMxRequest.getNewsShareInfo(pk, subPk,new RequestCallBack<ResponseBean.GetNewsShareInfoResult>(cb));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        getBitmap(null);
                    }
                }
            }
        });
    }
    /**
     * Resets the share image, then looks for the thumbnail in ImageLoader's disk cache. If it is
     * not cached, it downloads the image on the executor, and that task later replaces the fields
     * with the scaled image or the default.
     */
    private void getBitmap(final String imgUrl){
        shareBitmap = null;
        bitmapByte = null;
        if (!TextUtils.isEmpty(imgUrl)){
            File shareFile = ImageLoader.getInstance().getDiscCache().get(imgUrl);
            // A cached file is decoded by ShareUtil and scaled to the 150x150 size used for the
            // share bytes.
            if (shareFile.exists()){
                shareBitmap = ShareUtil.extractThumbNail(shareFile.getAbsolutePath());
            }
            if (shareBitmap != null) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 150, 150, true);
                bitmapByte = ShareUtil.bmpToByteArray(thumbBmp, true);
            } else {
                YYNewsService.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        byte[] rawByte = ShareUtil.getHtmlByteArray(imgUrl);
                        Bitmap rawBitmap = null;
                        if (rawByte!=null)
                            rawBitmap = BitmapFactory.decodeByteArray(rawByte, 0, rawByte.length);
                        if (rawBitmap==null){
                            shareBitmap = defaultBitmap;
                            bitmapByte =defaultBitByte;
                        }else {
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(rawBitmap, 150, 150, true);
                            byte[] thumbByte = ShareUtil.bmpToByteArray(thumbBmp, true);
                            shareBitmap = rawBitmap;
                            bitmapByte = thumbByte;
                        }
                    }
                });
            }
        }
        // Reached at once, even while a download is still pending, so a share made before the
        // download finishes uses the default icon.
        if (shareBitmap==null){
            shareBitmap = defaultBitmap;
            bitmapByte =defaultBitByte;
        }
    }
}
