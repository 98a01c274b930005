/*
 * Abstract base for local search screens over items of type T. It lays out the search box, result
 * list and hint views, reads the starting position from the intent and starts loader 0. Each edit
 * that changes the trimmed search text calls the subclass's setData, and tapping a result opens
 * CardDetailActivity for that item's uid. Subclasses implement setData and containSearchStr, and
 * can override onCreateLoader, which returns null here.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.SearchContactAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.entity.SearchedItemEntity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地搜索基类Activity
 */
@Deprecated
public abstract class SearchBaseActivity<T> extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		TextWatcher,AdapterView.OnItemClickListener{

	private static final String TAG = SearchBaseActivity.class.getSimpleName();
	public static final String SEARCH_TAG = "search_tag";
	/**
	 * Read from the SEARCH_TAG extra, defaulting to 0 when the extra is absent.
	 */
	protected int curPosition;
	protected EditText searchET;
	protected ViewGroup rlNoneSearch;
	protected TextView cancelTv;
	/** 提示信息*/
	protected TextView mSearchPrompt;

	protected String mSearchText;

	/** 显示查询结果*/
	protected ListView mListView;
	/** 查询适配器			 */
	protected SearchContactAdapter mAdapter;
	/**	搜索后没有数据时，显示的提示语	 */
	protected TextView searchHint;

	/**
	 * Set only by the first search(); once it is non-null, later searches restart the loader
	 * instead of initialising it.
	 */
	protected Loader<Cursor> mLoader;

	/** 数据加载完毕	 */
	protected boolean mIsDataLoadFinished = false;

	/** 搜索进度条	 */
	protected ProgressBar mLoadProgress;
	protected ImageView mNoneHead;
	/**已经绑定的真实名片集合*/
	protected ArrayList<T> mCardList = new ArrayList<T>();
	protected List<SearchedItemEntity> mFilterCardHolderItems = new ArrayList<SearchedItemEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * Order matters here: views and listeners come first, then getDataByIntent, then search().
	 * This way the loader starts with curPosition already read and the adapter already attached.
	 */
	protected void initView(){
		setContentView(R.layout.activity_searchable);

		mListView = (ListView) findViewById(R.id.search_result_list);
		mAdapter = new SearchContactAdapter(this);
		mListView.setAdapter(mAdapter);

		mSearchPrompt = (TextView) findViewById(R.id.search_prompt);
		mLoadProgress = (ProgressBar) findViewById(R.id.load_contacts_bar);

		mNoneHead = (ImageView) findViewById(R.id.iv_none_head);
		searchET = (EditText) findViewById(R.id.et_search);
		cancelTv = (TextView) findViewById(R.id.tv_cancel);
		searchHint = (TextView) findViewById(R.id.search_hint);
		rlNoneSearch = (ViewGroup) findViewById(R.id.rl_none_search);
		mListView.setOnItemClickListener(this);

		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchET.addTextChangedListener(this);

		getDataByIntent();
		search();
		ToolBarUtil.addSwipeBack(this);

	}
	/**
	 * 获得Intent中传递过来的参数
	 */
	protected void getDataByIntent() {

		curPosition = getIntent().getIntExtra(SEARCH_TAG, 0);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Returning null means this class loads no data itself; a subclass has to override this to
		// supply a loader.
		return null ;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears both cached lists so that nothing from the reset cursor is left for later
		// filtering.
		mCardList.clear();
		mFilterCardHolderItems.clear();
	}

	/**
	 * 加载数据
	 */
	protected void search() {

		// The first call creates loader 0; every later call discards it and starts a fresh load
		// with the same callbacks.
		if (mLoader == null) {
			mLoader = getSupportLoaderManager().initLoader(0, null, this);
		} else {
			getSupportLoaderManager().restartLoader(0, null, this);
		}

	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Because of trimming, "abc " and "abc" compare equal, so adding a trailing space does not
		// re-run setData. The first edit always differs, since mSearchText starts as null.
		String result = s.toString().trim();
		if (!result.equals(mSearchText)) {
			mSearchText = result;
			setData();
		}
	}

	protected abstract void setData();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The adapter's item at the tapped position supplies the uid passed as "user_id".
		SearchedItemEntity cardHolderItem = mAdapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("user_id", cardHolderItem.uid);
		intent.setClass(this, CardDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * 判断条目是否包含搜索文本
	 */
	protected abstract boolean containSearchStr(T t);
}
