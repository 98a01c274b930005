/*
 * Loads one of two fixed rule pages into a WebView, chosen by an int extra under SHOW_RULE_KIND.
 * Before loading, it enables network images, JavaScript and built-in zoom controls and sets a
 * plain WebViewClient.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class ShowRuleActivity extends BaseActivity {
    private WebView wvContent;
    /**
     * Values accepted for the SHOW_RULE_KIND extra; a caller puts one of them into the starting
     * intent.
     */
    public static final int SHOW_CONNECTIONS_RULE_KIND = 0x01;
    public static final int SHOW_GLORYS_RULE_KIND = 0x02;
    public static final String SHOW_RULE_KIND = "show_rule_kind";

    public static final String SHOW_CONNECTIONS_RULE_URL = "http://mp.weixin.qq.com/s?__biz=MzA3NTgyODQ2Nw==&mid=217070677&idx=1&sn=e10586d55426a778446ba5fc06fe502f#rd";
    public static final String SHOW_GLORYS_RULE_URL = "http://mp.weixin.qq.com/s?__biz=MzA3NTgyODQ2Nw==&mid=217116274&idx=1&sn=4b8ac619e624715b45f841e78f0f1cf9#rd";

    private int mKind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_rule);
        ToolBarUtil.setToolBar(this);
        wvContent = (WebView) findViewById(R.id.wvContent);
        wvContent.getSettings().setBlockNetworkImage(false);
        // With a WebViewClient set, links followed in the page load inside this WebView instead of
        // being handed to another app.
        wvContent.setWebViewClient(new WebViewClient());
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.getSettings().setBuiltInZoomControls(true);

        // A missing extra defaults to 0, which matches neither kind, so no page loads and the view
        // stays blank; any other unmatched value behaves the same.
        mKind = getIntent().getIntExtra(SHOW_RULE_KIND, 0);
        if (mKind == SHOW_CONNECTIONS_RULE_KIND) {
            wvContent.loadUrl(SHOW_CONNECTIONS_RULE_URL);
        } else if (mKind == SHOW_GLORYS_RULE_KIND) {
            wvContent.loadUrl(SHOW_GLORYS_RULE_URL);
        }
    }

    /**
     * WebViewClient that loads every requested URL in the same view and returns true to mark it
     * handled.
     */
    private class MyWevViewClicen extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
