/*
 * Search screen built on the pull-to-refresh list. initView binds the search bar and list, asks
 * the subclass for its adapter, then wires the listeners. A search starts from the search icon,
 * from the keyboard search action, or, when canFast is true, from every text change. Each of these
 * paths goes through loadData, which calls loadDataByKey only for a non-empty trimmed key.
 * EventBus registration in initView and unregistration in onDestroy both depend on wantRegisterEb.
 */
package com.valnetec.yunpian.app.activity.MagicCube;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * 魔方页面，带搜索框的列表
 * ps: 可以单独订制，比如额外搜索条件
 */
public abstract class BaseSearchActivity<T> extends BasePtrListActivity implements View.OnClickListener {
	 public static final String INTENT_TAG_TYPE = "type";
	    public static final String INTENT_TAG_KEY = "key";

	    /**
	     * Read from the INTENT_TAG_TYPE extra in initView, and 0 when that extra is absent.
	     */
	    protected int curSearchType = 0;

	    protected TextView cancelTv;
	    protected EditText searchEt;
	    protected ImageView searchIv;
	    protected TextView search_title;
	    protected TextView search_hint;
	    protected FrameLayout search_extra_layout;

	    protected String searchKey;
	    /**
	     * 快速搜索功能，text变化，实时搜索。否则需要点击搜索才可以
	     */
	    protected boolean canFast = false;
	    /**
	     * 是否需要注册eb
	     */
	    protected boolean wantRegisterEb = true;

	    @Override
	    protected int getContentViewLayout() {
	        return R.layout.activity_magiccube_search;
	    }

	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	            // The first press of cancel clears a non-empty query; only a press on an already
	            // empty field closes the screen.
	            case R.id.tv_cancel:
	            	searchKey = searchEt.getText().toString().trim();
	                if (!TextUtils.isEmpty(searchKey)) {
	                	// With canFast set, this text change re-enters loadData, which ignores the
	                	// empty key, so the current results stay on screen.
	                	searchEt.setText(searchKey = "");
	                } else {
	                    finish();
	                }
	                break;
	            case R.id.iv_search:
	                loadData();
	                break;
	        }
	    }

	    protected void initListener() {
	    	ptrListView.setOnItemClickListener(this);
	    	cancelTv.setOnClickListener(this);
	    	searchIv.setOnClickListener(this);
	    	searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                    loadData();
	                }
	                // Returning false leaves the editor's default handling of the action in place.
	                return false;
	            }
	        });
	    	searchEt.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {

	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	                if (canFast) {
	                    loadData();
	                }
	            }
	        });
	    }

	    @Override
	    protected void onDestroy() {
	        // This must match the check in initView, so a subclass that sets wantRegisterEb to
	        // false has to do it before initView runs.
	        if(wantRegisterEb) {
	            EventBus.getDefault().unregister(this);
	        }
	        // The keyboard is hidden through the search field's window token before
	        // super.onDestroy is called.
	        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        super.onDestroy();
	    }

	    @Override
	    protected void initView() {
	        if (wantRegisterEb) {
	            EventBus.getDefault().register(this);
	        }
	        curSearchType = getIntent().getIntExtra(INTENT_TAG_TYPE, 0);
	        search_title = (TextView)findViewById(R.id.search_title);
	        cancelTv = (TextView)findViewById(R.id.tv_cancel);
	        search_hint = (TextView)findViewById(R.id.search_hint);
	        searchEt = (EditText)findViewById(R.id.et_search);
	        searchIv = (ImageView)findViewById(R.id.iv_search);
	        search_extra_layout = (FrameLayout)findViewById(R.id.search_extra_layout);
	        ptrListView = (PullToRefreshListView)findViewById(android.R.id.list);
	        // This hook runs once search_extra_layout is bound, so subclasses can add extra search
	        // conditions to it.
	        initExtraLayout();
	        baseListData = new ArrayList<>();
	        // initAdapter must assign baseAdapter, because the next line sets that adapter on the
	        // list.
	        initAdapter();
	        ptrListView.setAdapter(baseAdapter);
	        initListener();
	    }

	    protected void initExtraLayout (){
	    }

	    protected abstract void initAdapter();

	    protected abstract void loadDataByKey();

	    @Override
	    protected void loadData() {
	    	searchKey = searchEt.getText().toString().trim();
	        if (!TextUtils.isEmpty(searchKey)) {
	            loadDataByKey();
	        }
	    }

	    /**
	     * Shows search_hint while baseListData has no items and hides it otherwise; subclasses
	     * call this after refreshing their results.
	     */
	    protected void resetHint() {
	        if (baseListData.isEmpty()) {
	            search_hint.setVisibility(View.VISIBLE);
	        } else {
	            search_hint.setVisibility(View.GONE);
	        }
	    }
}
