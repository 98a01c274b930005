/*
 * Feeds a RecyclerView from a list of DynamicBeanWrapper items, where each item's type field picks
 * the kind of row and so the DetailRecyclerViewHolder subclass that is built. onCreateViewHolder
 * inflates a layout for each type and wraps it in the matching holder. onBindViewHolder then hands
 * the whole wrapper to that holder's onBindView, so each holder binds its own fields. The optional
 * RecyclerViewCallback reaches only the comment list holder.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.RecyclerViewCallback;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBeanWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description detail页面Recycler Adapter
 */
public class DetailRecyclerAdapter extends RecyclerView.Adapter<DetailRecyclerViewHolder> {

	private Context mContext;
	private List<DynamicBeanWrapper> myDataList;
	private RecyclerViewCallback rCallback;

	/**
	 * getItemViewType returns these values straight from each wrapper, and a type missing from the
	 * switch leaves onCreateViewHolder returning null.
	 */
	public static final int TYPE_DYNAMIC_DETAIL = 10;	//吐槽详情
	public static final int TYPE_GRID = 20;				//Grid评论视图
	public static final int TYPE_LIST = 30;				//List评论视图
	public static final int TYPE_TEXT = 40; 			//推荐吐槽
	public static final int TYPE_HD_TITLE = 50; 		//多人检测标题
	public static final int TYPE_HD_DETAIL = 60; 		//检测详情
	public static final int TYPE_TEXT_BM = 70; 			//榜单吐槽标题
	public static final int TYPE_GRID_BM = 80; 			//榜单

	public DetailRecyclerAdapter(List<DynamicBeanWrapper> myDataList, Context context) {
		this.myDataList = myDataList;
		this.mContext = context;
	}

	/**
	 * With the two-argument constructor rCallback stays null, and CommentViewHolder receives that
	 * null.
	 */
	public DetailRecyclerAdapter(List<DynamicBeanWrapper> myDataList,
			Context context, RecyclerViewCallback callback) {
		this(myDataList, context);
		this.rCallback = callback;
	}

	@Override
	public DetailRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		DetailRecyclerViewHolder brHolder = null;
		switch (viewType) {
		case TYPE_DYNAMIC_DETAIL:// 吐槽详情
			// The detail row uses DynamicMainAdapters in detail mode to build one view. It always
			// takes the dynamicBean of list element 0, so a TYPE_DYNAMIC_DETAIL row depends on
			// position 0 holding that bean, whatever position the row itself has.
			List<DynamicBean> dList = new ArrayList<DynamicBean>();
			dList.add(myDataList.get(0).dynamicBean);
			DynamicMainAdapters myMainAdapter = new DynamicMainAdapters(dList, DynamicMainAdapters.TYPE_VIEW_DETAIL, mContext);
			// A null convertView makes getView create a fresh view, and the holder then wraps it.
			View insideView = myMainAdapter.getView(0, null, null);
			brHolder = new DetailRecyclerViewHolder.DetailViewHolder(insideView, mContext);
			break;
		case TYPE_GRID: // 评论的 GridView 视图
			// Grid, bm grid and list rows inflate the same layout; the holder class, and for
			// TYPE_GRID_BM the extra argument 2, is what makes them differ.
			View gridView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_recycler_layout,null);
			brHolder = new DetailRecyclerViewHolder.GridViewHolder(gridView, mContext);
			break;
		case TYPE_GRID_BM:
			View bmGridView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_recycler_layout,null);
			brHolder = new DetailRecyclerViewHolder.GridViewHolder(bmGridView, mContext, 2);
			break;
		case TYPE_LIST: // 评论的 ListView 视图
			View listView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_recycler_layout,null);
			brHolder = new DetailRecyclerViewHolder.CommentViewHolder(listView, mContext, rCallback);
			break;
		case TYPE_TEXT: // 推荐吐槽视图
			View textView = LayoutInflater.from(mContext).inflate(R.layout.item_text_recycler_layout,null);
			brHolder = new DetailRecyclerViewHolder.TextViewHolder(textView, mContext);
			break;
		case TYPE_TEXT_BM: // 榜单推荐吐槽标题
			// Unlike the other cases, this layout is inflated against parent without attaching it,
			// so the root layout parameters from its XML are kept. The other cases pass a null
			// root, so theirs are dropped.
			View tView = LayoutInflater.from(mContext).inflate(R.layout.item_bm_text_recycler_layout,parent,false);
			brHolder = new DetailRecyclerViewHolder.BmTextViewHolder(tView, mContext);
			break;
		case TYPE_HD_TITLE: // 综合检测标题视图
			View titleView = LayoutInflater.from(mContext).inflate(R.layout.item_hd_title_recycler_layout,null);
			brHolder = new DetailRecyclerViewHolder.HDTitleViewHolder(titleView, mContext);
			break;
		case TYPE_HD_DETAIL: // 综合检测详细人视图
			View hdView = LayoutInflater.from(mContext).inflate(R.layout.hd_detail_item,null);
			brHolder = new DetailRecyclerViewHolder.HdDetailViewHolder(hdView, mContext);
			break;
		}

		return brHolder;
	}

	@Override
	public void onBindViewHolder(DetailRecyclerViewHolder holder, int position) {
		// The row's whole wrapper goes to the holder, whose subclass was chosen earlier from the
		// same wrapper's type.
		DynamicBeanWrapper wrapperBean = myDataList.get(position);
		holder.onBindView(wrapperBean);
	}

	@Override
	public int getItemCount() {
		return myDataList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The row type comes straight from the data, so each wrapper needs one of the TYPE_
		// constants above to get a holder.
		return myDataList.get(position).type;
	}
}
