/*
 * Shows a multimedia page for a scanned item in a WebView and, when opened with scan type 2,
 * offers a scan button that leads to login. onCreate reads the user id, scan type and URL from the
 * intent. refreshUI picks one of three layouts (no URL, no network, page) and rewrites the URL
 * before loading it. Scan results return through onActivityResult, where an 8-character random
 * code after "login&random=" starts MultimediaLoginActivity and closes this screen. The WebView
 * follows the activity's pause, resume and destroy calls.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.cardexchange.QrScanActivity;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class MultimediaShowActivity extends BaseActivity implements View.OnClickListener{

    private int mxUserId;
    private int scanType;
    private String url;

    public static final String USERID_TAG = "mxUserId";
    public static final String URL_TAG = "urltag";
    public static final String TYPE_TAG = "scan_type";

    /**
     * The %s receives the id taken from a short dash-form URL in refreshUI.
     */
    private String adUrl = "http://showcase.example/?c=view&a=index&id=%s&is_show_card=1";

    private ViewGroup defaultLayout;
    private ViewGroup netWorkFailedLayout;
    private WebView showWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flag is added to the window before super.onCreate and setContentView build the view
        // hierarchy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multimedia_show);

        ToolBarUtil.setToolBar(this, true, R.string.multimedia_show_right_btn, 1);

        initView();
    }

    private void initView() {
        defaultLayout = (ViewGroup) findViewById(R.id.show_default_layout);
        netWorkFailedLayout= (ViewGroup) findViewById(R.id.show_network_failed_layout);
        showWeb = (WebView) findViewById(R.id.show_multimedia_web);
        showWeb.getSettings().setJavaScriptEnabled(true);
        showWeb.getSettings().setUseWideViewPort(true);
        showWeb.getSettings().setLoadWithOverviewMode(true);
        showWeb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading every link in this same WebView keeps navigation inside the screen
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After each page finishes loading, this script starts the page's first audio
                // element.
                String js = "javascript: var v=document.getElementsByTagName('audio')[0]; v.play(); ";
                view.loadUrl(js);
            }
        });

        mxUserId = getIntent().getIntExtra(USERID_TAG,0);
        scanType = getIntent().getIntExtra(TYPE_TAG,0);
        url = getIntent().getStringExtra(URL_TAG);

        // finish() does not stop initView, so the layout is still set up and refreshUI still runs
        // for a screen that is closing.
        if(mxUserId == 0){
            finish();
        }

        // Only scan type 2 keeps the toolbar's right button, which onClick uses to open the QR
        // scanner.
        if(scanType != 2){
            findViewById(R.id.tvRightBtn).setVisibility(View.GONE);
        }

        refreshUI(url);

        Log.e("url",String.valueOf(url));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvRightBtn:
                Intent intent = new Intent();
                intent.setClass(this, QrScanActivity.class);
                intent.putExtra("request_str", MultimediaShowActivity.class.getSimpleName());
                // Request code 2 is the one matched in onActivityResult.
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode ,int resultCode,Intent data){
        if (resultCode == RESULT_OK && requestCode == 2 && data != null) {
            String url = data.getStringExtra("result_url");
            if(!TextUtils.isEmpty(url)){
                int baseUrlIndex = url.lastIndexOf("login&random=");
                // The check > 0 requires the marker to be found and not at the very start. For
                // example, "...a=login&random=AB12CD34" yields "AB12CD34"; a code of any other
                // length is ignored and the screen stays open.
                if(baseUrlIndex > 0){
                    String random = url.substring("login&random=".length() + baseUrlIndex, url.length());
                    if(!TextUtils.isEmpty(random) && random.length() == 8){
                        Intent intent = new Intent(this,MultimediaLoginActivity.class);
                        intent.putExtra("random_tag",random);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void refreshUI(String url){
        if(TextUtils.isEmpty(url)){
            netWorkFailedLayout.setVisibility(View.GONE);
            defaultLayout.setVisibility(View.VISIBLE);
            showWeb.setVisibility(View.GONE);
        }else{

            // A URL without "?" but with a dash is rewritten: for "card-57", split("-")[1] gives
            // "57", which fills %s in adUrl. A URL that already has a query keeps its own form. In
            // both cases "&from=1" is appended.
            if(!url.contains("?") && url.contains("-")){
                String key = url.split("-")[1];
                url = String.format(adUrl,key);
            }
            url = url +"&from=1";
            if(!CommonUtil.isNetworkAvailable()){
                netWorkFailedLayout.setVisibility(View.VISIBLE);
                defaultLayout.setVisibility(View.GONE);
                showWeb.setVisibility(View.GONE);
            }else{
                netWorkFailedLayout.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.GONE);
                showWeb.setVisibility(View.VISIBLE);
                showWeb.loadUrl(url);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        showWeb.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showWeb.onResume();
    }

    @Override
    protected void onDestroy(){
        // The WebView is destroyed before super.onDestroy runs.
        showWeb.destroy();
        super.onDestroy();
    }
}
