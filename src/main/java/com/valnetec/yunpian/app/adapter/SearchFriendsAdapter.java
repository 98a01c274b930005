/*
 * A search-results adapter built on CommonAdapter. setCardHolderItems replaces the inherited
 * mDatas list and the search string, and convert fills one row for a SearchedItemEntity through
 * the CommonViewHolder. Name, company and job are shown with each literal occurrence of the search
 * string wrapped in a green font tag and parsed by Html.fromHtml. The avatar is loaded from the
 * item's URL together with its name. getMatchPosition and getViewType follow the same rules as in
 * SearchContactAdapter, reading neighboring items from mDatas.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.SearchedItemEntity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function:列表适配器
 */
public class SearchFriendsAdapter extends CommonAdapter<SearchedItemEntity> {

	private static final String TAG = SearchFriendsAdapter.class.getSimpleName();


	private String mSearchStr;

	private static final int VIEW_HEADER = 1;
	private static int VIEW_ITEM = 2;

	public SearchFriendsAdapter(Context context, ArrayList<SearchedItemEntity> datas, int layoutId) {
		super(context, datas, layoutId);

	}

	public void setCardHolderItems(List<SearchedItemEntity> cardHolderItems, String filterStr) {
		// The inherited list is replaced by reference together with the filter, so highlighting
		// matches the current results; the filter must be non-null before convert runs, because
		// getMatchPosition quotes it.
		this.mDatas = cardHolderItems;
		this.mSearchStr = filterStr;
		notifyDataSetChanged();
	}

	@Override
	public void convert(CommonViewHolder holder, SearchedItemEntity item, int position) {

		// 为viewHolder中的视图进行赋值
		int viewType = getViewType(item, position);
		String initial = "";
		if(item.sort_key.length()>1)
			initial = item.sort_key.substring(0,1);
		//高亮显示
		// 根据关键字实现颜色标记
		int nameP = getMatchPosition(item.name);
		String name = item.name;
		// An empty filter is skipped because getMatchPosition returns 0 for "", and replace("",
		// tag) would insert a tag at every character boundary.
		if( (nameP >= 0) && (!"".equals(mSearchStr)) ) {
			name = item.name.replace(mSearchStr, "<font color='#00c681'>" + mSearchStr + "</font>");
			Log.i(TAG, "name :" + name);
		}
		holder.setText(R.id.tvUserName,Html.fromHtml(name));
		//  setup head image
		String head_img_url = item.headImgUrl ;
		// The URL and the name are both handed to loadAvatar directly, with no length or network
		// check before the call.
		CommonUtil.loadAvatar((ImageView) holder.getView(R.id.ivUserPhoto), head_img_url, item.name);
		String company = item.companyName;
		// A blank company or job becomes "" so a reused row shows nothing rather than the previous
		// item's text.
		if(!TextUtils.isEmpty(company)) {
			int companyP = getMatchPosition(item.companyName);
			if ((companyP >= 0) && (!"".equals(mSearchStr))) {
				company = item.companyName.replace(mSearchStr, "<font color='#00c681'>" + mSearchStr + "</font>");
			}
		}else{
			company = "";
		}
		holder.setText(R.id.tvCompanyName,Html.fromHtml(company));

		// 根据关键字实现颜色标记
		String phone = item.userPhone;
		if(item.userPhone != null){
			int phoneP = getMatchPosition(item.userPhone);
			if ((phoneP >= 0) && (!"".equals(mSearchStr))) {
				phone = item.userPhone.replace(mSearchStr, "<font color='#00c681'>" + mSearchStr + "</font>");
			}
		}

		// 根据关键字实现颜色标记
		String job = item.position;
		if(!TextUtils.isEmpty(item.position)) {
			int jobP = getMatchPosition(item.position);
			if ((jobP >= 0) && (!"".equals(mSearchStr))) {
				job = item.position.replace(mSearchStr, "<font color='#00c681'>" + mSearchStr + "</font>");
			}
		}else{
			job = "";
		}
		holder.setText(R.id.tvJob, Html.fromHtml(job));
	}


	/**
	 * 查询所有数据中，符合mSearchStr字符串的位置。（搜索，字符串标红（不同颜色显示））
	 * @param rawString 原始字符串
	 * @return >=0 匹配的位置，不匹配时为 -1
	 */
	private int getMatchPosition(String rawString){

		// 按字面文本匹配搜索词
		Pattern pattern = Pattern.compile(Pattern.quote(mSearchStr));
		// The quoted pattern matches the search text literally, so its first match index equals
		// indexOf.
		Matcher matcher = pattern.matcher(rawString);

		if( matcher.find() ){
			return rawString.indexOf(mSearchStr);
		}

		return -1;
	}

	/**
	 * 获取当前位置的ViewType
	 * @param item 当前的
	 * @param current 当前的位置
	 * @return VIEW_HEADER 或 VIEW_ITEM
	 */
	private int getViewType(SearchedItemEntity item, int current) {
		String sortKey = item.sort_key;
		String initial = "";
		if(sortKey.length()>1)
			initial = sortKey.substring(0, 1);
		String p_initial = "";
		// The first row compares against an empty initial; later rows compare with the previous
		// item in mDatas, so a header falls on the first row of each run of equal initials.
		if (current != 0) {
			String p_sortKey = mDatas.get(current-1).sort_key;
			if(p_sortKey.length()>1)
				p_initial = p_sortKey.substring(0, 1);
		}
		return initial.compareTo(p_initial) != 0 ? VIEW_HEADER : VIEW_ITEM;
	}

	@Override
	public SearchedItemEntity getItem(int position) {
		return  mDatas.get(position);
	}
}
