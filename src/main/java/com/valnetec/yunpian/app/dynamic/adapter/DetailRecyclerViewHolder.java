/*
 * Binds the rows of an activity/dynamic detail screen, with one RecyclerView holder type per kind
 * of row. The nested holders find their views once in their constructors and fill them in
 * onBindView from a DynamicBeanWrapper, so one holder can be bound again to a different wrapper.
 * The base class keeps the Context and the current user's uid, read once when the holder is built.
 * The subclasses compare that uid with the owner of the dynamic, a comment or an avatar to pick a
 * screen or to decide whether a callback fires. CommentViewHolder nests a vertical comment list
 * with its own adapter and ItemTouchHelper, and GridViewHolder nests an avatar grid with a row
 * cap.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.activity.detail.GeoMapActivity;
import com.valnetec.yunpian.app.dynamic.ApplyListActivity;
import com.valnetec.yunpian.app.dynamic.MyDynamicActivity;
import com.valnetec.yunpian.app.dynamic.RecyclerViewCallback;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBeanWrapper;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicImgWH;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ViewUtil;

import java.util.List;

/**
 * Abstract base for the detail rows; onBindView may run many times on one instance as rows are
 * reused, so subclasses set their listeners and contents again on each bind.
 */
public abstract class DetailRecyclerViewHolder extends  RecyclerView.ViewHolder {

    protected Context mContext;
    /**
     * Id of the logged-in user, taken from the provider center when the holder is created;
     * subclasses compare it with owner ids such as dynamicBean.uid and DynamicCommentBean.uid.
     */
    protected int uid;
    /**
     * Fills this holder's views from the wrapper; it is package-private, so only code in this
     * package can call it.
     */
    abstract  void onBindView(DynamicBeanWrapper dynamicBeanWrapper);

    public DetailRecyclerViewHolder(View itemView, Context c) {
        super(itemView);
        mContext = c;
        uid = ProviderFactory.getYunMoFangProviderCenter().getUid(mContext);
    }

    /**
     * Binds nothing, so its row shows its inflated layout unchanged.
     */
    static class DetailViewHolder extends  DetailRecyclerViewHolder{
        public DetailViewHolder(View itemView, Context c) {
            super(itemView, c);
        }

        @Override
        void onBindView(DynamicBeanWrapper dynamicBeanWrapper) {

        }
    }

    static class TextViewHolder extends DetailRecyclerViewHolder {

        private TextView titleText;

        public TextViewHolder(View itemView, Context c) {
            super(itemView, c);
            titleText = (TextView)itemView.findViewById(R.id.dynamic_title);
        }

        @Override
        void onBindView(DynamicBeanWrapper dynamicBeanWrapper) {
            // Shows the wrapper's titleStr as the row title.
            titleText.setText(dynamicBeanWrapper.titleStr);
        }
    }


    /**
     * Shows the sign-up count and opens the applicant list when the row is tapped.
     */
    static class BmTextViewHolder extends DetailRecyclerViewHolder {

        private Context mContext;
        private TextView numText;

        public BmTextViewHolder(View itemView, Context c) {
            super(itemView, c);
            mContext = c;
            numText = (TextView) itemView.findViewById(R.id.dynamic_num);


        }

        @Override
        void onBindView(final DynamicBeanWrapper wrapperBean) {
            // Appends the person unit to titleStr, so "12" is shown as "12人".
            numText.setText(wrapperBean.titleStr + "人");
            // The listener is replaced on every bind so that it captures the wrapper of the
            // current bind and not an earlier one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ApplyListActivity.class);
                    intent.putExtra("activity_id", wrapperBean.activityBean.activity_id);
                    // The force_show_ extra, holding the activity id, is added only when the
                    // viewer is the author of the dynamic; other viewers get only activity_id.
                    if(uid == wrapperBean.dynamicBean.uid){
                        intent.putExtra("force_show_", wrapperBean.activityBean.activity_id);
                    }
                    mContext.startActivity(intent);
                }
            });

        }
    }

    /**
     * Shows the comments of a dynamic in a nested vertical RecyclerView and passes taps and long
     * presses to the RecyclerViewCallback given at construction.
     */
    static class CommentViewHolder extends DetailRecyclerViewHolder {

        private RecyclerViewCallback rCallback;
        private LinearLayoutManager myLinearManager;
        private RecyclerView myCommentRecyclerView;
        private ItemTouchHelper.Callback myTouchHelperCallback;
        private ItemTouchHelper myTouchHelper;
        private List<DynamicCommentBean> commentList;

        public CommentViewHolder(View itemView, Context c,RecyclerViewCallback rCallback) {
            super(itemView, c);
            this.rCallback = rCallback;
            myCommentRecyclerView = (RecyclerView)itemView.findViewById(R.id.dynamic_grid_recycler);
        }

        @Override
        void onBindView(DynamicBeanWrapper dynamicBeanWrapper) {
            // The list object itself goes to the new adapter, so a removal in onItemSwiped also
            // changes dynamicBeanWrapper.commentList.
            commentList = dynamicBeanWrapper.commentList;
            myTouchHelperCallback = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // No drag directions and a left-only swipe direction.
                    return makeMovementFlags(0, ItemTouchHelper.LEFT);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    // The cast holds because this helper is attached only to
                    // myCommentRecyclerView, whose adapter is always a CommentListAdapter.
                    CommentListAdapter.CommentListHolder myHolder = (CommentListAdapter.CommentListHolder) viewHolder;
                    myHolder.onItemSwiped(myHolder.getAdapterPosition());
                }

                @Override
                public boolean isItemViewSwipeEnabled() {
                    return false;
                }
            };
            // Detaches the helper from the previous bind before a new one is made, so that a
            // rebound row never has two touch helpers on the same list.
            if (myTouchHelper != null) {
                myTouchHelper.attachToRecyclerView(null);
            }
            myTouchHelper = new ItemTouchHelper(myTouchHelperCallback);
            myCommentRecyclerView.setHasFixedSize(true);
            // A new vertical LinearLayoutManager and a new adapter are set on every bind, which
            // resets the nested list to the current comments.
            myLinearManager = new LinearLayoutManager(mContext,LinearLayout.VERTICAL,false);
            myCommentRecyclerView.setLayoutManager(myLinearManager);
            myTouchHelper.attachToRecyclerView(myCommentRecyclerView);
            myCommentRecyclerView.setAdapter(new CommentListAdapter(mContext, commentList));
        }
        /**
         * A non-static inner class, so its holders can read the outer holder's uid and rCallback.
         */
        class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentListHolder>  {

            private Context mContext;
            private List<DynamicCommentBean> commentList;
            private int tempCount = 0;
            public CommentListAdapter(Context c, List<DynamicCommentBean> list) {
                mContext = c;
                commentList = list;
            }

            @Override
            public CommentListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflates with a null parent, so the layout_ attributes of the item's root are
                // not resolved against the RecyclerView.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_recycler_comment_layout,null);
                return new CommentListHolder(view);
            }

            @Override
            public void onBindViewHolder(CommentListHolder holder, int position) {
                holder.onBind(commentList.get(position), position);
            }

            @Override
            public int getItemCount() {
                int realCount = commentList.size();
                if (tempCount != realCount) {
                    tempCount = realCount;
                }
                return realCount;
            }

            public  class CommentListHolder extends RecyclerView.ViewHolder {

                private ImageView imgView;
                private TextView nameTv;
                private TextView timeTv;
                private TextView desTv;

                public CommentListHolder(View itemView) {
                    super(itemView);
                    imgView = (ImageView)itemView.findViewById(R.id.dynamic_avatar_iv);
                    nameTv = (TextView)itemView.findViewById(R.id.dynamic_name_tv);
                    timeTv = (TextView)itemView.findViewById(R.id.dynamic_release_time);
                    desTv = (TextView)itemView.findViewById(R.id.dynamic_reply);
                }

                public void onBind(final DynamicCommentBean bean, int position) {

                    // Both tags hold the bean; the avatar click listener reads the bean back from
                    // the tag of the clicked view.
                    itemView.setTag(bean);
                    imgView.setTag(bean);
                    CommonUtil.loadAvatar(imgView, bean.avatar, null);
                    nameTv.setText(bean.name);
                    timeTv.setText(bean.time);
                    // A comment that replies to someone gets a prefix with that user's name only
                    // when supplyuid is non-zero and supplyuname is non-null. For example,
                    // supplyuname "Li" and text "ok" give "回复 Li：ok" before the expressions are
                    // converted.
                    if (bean.supplyuid != 0 && bean.supplyuname != null) {
                        String content = "回复 " + bean.supplyuname + "：" + bean.text;
                        desTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(mContext, content, true));
                    } else {
                        desTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(mContext, bean.text, true));
                    }

                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // A long press is forwarded only for the viewer's own comments;
                            // returning false leaves the event unconsumed.
                            if (bean.uid == uid) {
                                if (rCallback != null) {
                                    rCallback.onItemLongClick(v);
                                }
                            }
                            return false;
                        }
                    });

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A plain tap is forwarded only for other users' comments, so own
                            // comments react to a long press and others react to a tap.
                            if (bean.uid != uid) {
                                if (rCallback != null) {
                                    rCallback.onItemClick(v);
                                }
                            }

                        }
                    });

                    imgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DynamicCommentBean bean = (DynamicCommentBean) view.getTag();
                            // The current uid is read again at click time. Tapping your own avatar
                            // opens MyDynamicActivity; anyone else's opens CardDetailActivity with
                            // user_id.
                            if (bean.uid == ProviderFactory.getYunMoFangProviderCenter().getUid(view.getContext())) {
                                view.getContext().startActivity(new Intent(view.getContext(), MyDynamicActivity.class));
                            } else {
                                Intent intent = new Intent(view.getContext(), CardDetailActivity.class);
                                intent.putExtra("user_id", bean.uid);
                                view.getContext().startActivity(intent);
                            }
                        }
                    });

                }

                /**
                 * Removes the comment from the shared list and reports that one position, so the
                 * rows after it shift up by one with an animation.
                 */
                public void onItemSwiped(int position) {
                    commentList.remove(position);
                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * Shows participant avatars in a grid of spanCount columns and at most maxLines rows.
     */
    static class GridViewHolder extends DetailRecyclerViewHolder{

        private RecyclerView myGridRecyclerView;
        /**
         * Eight columns; with the default of maxLines = 3, at most 8 × 3 = 24 avatars are shown.
         */
        private static final int spanCount = 8;
        private GridLayoutManager myGridManager;
        private int maxLines = 3;

        public GridViewHolder(View itemView, Context c) {
            super(itemView, c);
            myGridRecyclerView = (RecyclerView)itemView.findViewById(R.id.dynamic_grid_recycler);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)myGridRecyclerView.getLayoutParams();
            // Changes the margins on the existing LayoutParams object, and the cast requires the
            // grid's parent to be a LinearLayout.
            params.leftMargin = params.rightMargin =DisplayUtil.dip2px(mContext,10);
        }

        /**
         * Sets a row cap other than the default of 3.
         */
        public GridViewHolder(View itemView, Context c, int maxLines){
            this(itemView,c);
            this.maxLines = maxLines;
        }

        @Override
        void onBindView(DynamicBeanWrapper dynamicBeanWrapper) {
            myGridRecyclerView.setHasFixedSize(true);
            myGridManager = new GridLayoutManager(mContext,spanCount,LinearLayout.VERTICAL,false);
            myGridRecyclerView.setLayoutManager(myGridManager);
            // With 30 avatars and maxLines 3, the list becomes the first 24. The wrapper's field
            // is replaced by a subList view, so later binds of the same wrapper see the shorter
            // list.
            if(dynamicBeanWrapper.avatarList.size() > (maxLines*spanCount)) {
                dynamicBeanWrapper.avatarList = dynamicBeanWrapper.avatarList.subList(0, maxLines*spanCount);
            }
            PureAvatarAdapter gridAdapter = new PureAvatarAdapter(mContext, dynamicBeanWrapper.avatarList);
            myGridRecyclerView.setAdapter(gridAdapter);
        }
    }

    /**
     * Shows the activity text and then one full-width image per URL, stacked in hdImageLayout.
     */
    static class HdDetailViewHolder extends  DetailRecyclerViewHolder{

        TextView contentView;
        int dip_10 ;
        LinearLayout hdImageLayout;
        int imgWidth;
        public HdDetailViewHolder(View itemView, Context c) {
            super(itemView, c);
            dip_10 = DisplayUtil.dip2px(mContext, 10);
            int width = DisplayUtil.getScreenMetrics(mContext).x;
            // Image width is the screen width minus 10dp on each side; a 1080 px screen where
            // dip2px gives 30 leaves 1020 px.
            imgWidth = width - dip_10*2;
            contentView = (TextView)itemView.findViewById(R.id.hd_detail_content);
            hdImageLayout = (LinearLayout)itemView.findViewById(R.id.hd_detail_img_layout);
        }

        @Override
        void onBindView(DynamicBeanWrapper dynamicBeanWrapper) {
            // Carriage returns become newlines, so "a\r\nb" is shown as "a", a blank line, then
            // "b".
            String content = dynamicBeanWrapper.activityBean.content.replace("\r","\n");
            contentView.setText(content);
            // Removing the old images first keeps a rebind from adding a second set.
            hdImageLayout.removeAllViews();
            if(dynamicBeanWrapper.activityBean.images != null && !dynamicBeanWrapper.activityBean.images.isEmpty()) {
                int size = dynamicBeanWrapper.activityBean.images.size();

                // Size entries may be fewer than images or absent; images past extraCount keep
                // MATCH_PARENT width and WRAP_CONTENT height.
                int extraCount = dynamicBeanWrapper.activityBean.extra_width_and_length == null ? 0 : dynamicBeanWrapper.activityBean.extra_width_and_length.size();
                for(int i=0; i < size; i++) {
                    LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ImageView imgView = new ImageView(mContext);
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    String imagesUrl = dynamicBeanWrapper.activityBean.images.get(i);
                    imgLayoutParams.bottomMargin = dip_10;
                    if(i < extraCount) {
                        DynamicImgWH imgWh = dynamicBeanWrapper.activityBean.extra_width_and_length.get(i);
                        // A zero side makes the ratio undefined, so that image keeps the default
                        // layout params.
                        if(imgWh.length == 0 || imgWh.width == 0) {
                            //计算不出来
                        } else {
                            // Keeps the source aspect ratio with integer math; with imgWidth 1020,
                            // width 800 and length 600, the height is 1020*600/800 = 765.
                            imgLayoutParams.height = imgWidth*imgWh.length/imgWh.width;
                            imgLayoutParams.width = imgWidth;
                        }
                    }
                    imgView.setLayoutParams(imgLayoutParams);
                    CommonUtil.loadAvatar(imgView, imagesUrl, null);
                    hdImageLayout.addView(imgView);
                }
            }

        }
    }

    /**
     * Shows the activity header: cover image, title, sponsor, time, cost, address, head count and
     * up to three highlight lines.
     */
    static class HDTitleViewHolder extends  DetailRecyclerViewHolder {

        private ImageView headImg;
        private TextView titleTv;
        private TextView sponsorTv;
        private TextView timeTv;
        private TextView costTv;
        private TextView addressTv;
        private TextView hdLimitTv;
        private TextView pointTvF;
        private TextView pointTvS;
        private TextView pointTvT;
        private TextView[] textViewArray;

        public HDTitleViewHolder(View itemView, Context c) {
            super(itemView, c);
            headImg = (ImageView)itemView.findViewById(R.id.hd_img);
            titleTv = (TextView)itemView.findViewById(R.id.hd_title);

            sponsorTv = (TextView)itemView.findViewById(R.id.hd_sponsor_text);
            timeTv =  (TextView)itemView.findViewById(R.id.hd_time_text);
            costTv =  (TextView)itemView.findViewById(R.id.hd_cost_text);
            addressTv =  (TextView)itemView.findViewById(R.id.hd_address_text);

            hdLimitTv = (TextView)itemView.findViewById(R.id.hd_limit_text);
            pointTvF = (TextView)itemView.findViewById(R.id.hd_point_text1);
            pointTvS = (TextView)itemView.findViewById(R.id.hd_point_text2);
            pointTvT = (TextView)itemView.findViewById(R.id.hd_point_text3);
            textViewArray = new TextView[]{pointTvF,pointTvS,pointTvT};
        }

        @Override
        void onBindView(final DynamicBeanWrapper wrapperBean) {
            CommonUtil.loadAvatar(headImg,wrapperBean.activityBean.primary_image, null);
            DynamicImgWH whInfo = wrapperBean.activityBean.primary_width_and_length;
            // The height is set only when both sides are non-zero; for example, on a 1080 px
            // screen, width 1000 and length 500 give a height of 1080*500/1000 = 540. Otherwise
            // the layout height is left as it is.
            if(whInfo != null && whInfo.width != 0 && whInfo.length != 0) {
                ViewGroup.LayoutParams lp = headImg.getLayoutParams();
                int screenWidth = DisplayUtil.getScreenMetrics(mContext).x;
                lp.height = screenWidth*whInfo.length/whInfo.width;
            }
            titleTv.setText(wrapperBean.activityBean.title);
            String company = wrapperBean.activityBean.company;
            // Each comma in the sponsor list starts a new line, so "A,B" shows on two lines; an
            // empty value clears the text of a reused row.
            if(!TextUtils.isEmpty(company)) {
                company = company.replace(",","\n");
                sponsorTv.setText(company);
            } else {
                sponsorTv.setText("");
            }
            // The start and end time are joined with "至".
            timeTv.setText(wrapperBean.activityBean.start_time + "至" + wrapperBean.activityBean.end_time);
            costTv.setText(wrapperBean.activityBean.cost);
            addressTv.setText(wrapperBean.activityBean.location);
            titleTv.setText(wrapperBean.activityBean.title);
            hdLimitTv.setText(wrapperBean.activityBean.headcount + "人");
            // Splits highlights on commas and fills at most three views in order; "a,b" fills the
            // first two, and this loop does not touch the third.
            String[] pointArray = wrapperBean.activityBean.highlights.split(",");
            for (int i = 0; i< Math.min(pointArray.length, textViewArray.length); i++) {
                ViewUtil.setTextViewVisibility(textViewArray[i], pointArray[i]);
            }


            addressTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records behavior code 184 through UserBehaviorCountService, then opens
                    // GeoMapActivity with the location string under ADDR_INFO.
                    UserBehaviorCountService.recordUserBehavior(mContext, 184);
                    Intent mapIntent = new Intent();
                    mapIntent.setClass(mContext, GeoMapActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString(GeoMapActivity.ADDR_INFO, wrapperBean.activityBean.location);

                    mapIntent.putExtras(bundle);
                    mContext.startActivity(mapIntent);
                }
            });
        }
    }
}
