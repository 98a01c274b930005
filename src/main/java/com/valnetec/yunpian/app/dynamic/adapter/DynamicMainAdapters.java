/*
 * Binds a list of feed entries (DynamicBean) to ListView rows. Each entry gets one of many row
 * layouts and is filled in three passes. getItemViewType maps the entry's type to a view-type
 * constant, and for forwarded entries it also reads the nested feedinfo type. getView picks the
 * matching holder class and layout, inflates the row and lets the holder find its child views. It
 * then runs the holder's own updateUI, then updatePublicUI for the avatar, text and footer
 * buttons, and then updateDiffusionPublicUI for forwarded entries. The image widths and the
 * Context live in static fields shared by every instance, and the static extraClick listener opens
 * a shared news item or card from the clicked view's tag.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.UserProfileActivity;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCardShareBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicImgWH;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicNewsShareBean;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.dynamic.utils.DynamicUtils;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.information.InfoInterface;
import com.valnetec.yunpian.app.information.NewsWebViewActivity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.ViewUtil;

import java.util.List;

/**
 * 动态ListView的adapter
 */
public class DynamicMainAdapters extends BaseAdapter {
    /**
     * View-type constants for original entries. Each one is returned by getItemViewType and drives
     * the switch in getView. TYPE_MINE, TYPE_FRIEND and TYPE_NORMAL sit in the same number space
     * but are passed as the adapter mode, not returned as row types.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMG = 1;
    public static final int TYPE_CARD = 2;
    public static final int TYPE_SYSTEM = 3;
    public static final int TYPE_SHARE_CARD = 4;
    public static final int TYPE_SHARE_NEWS = 5;
    public static final int TYPE_HD = 6;
    public static final int TYPE_MINE = 10;
    public static final int TYPE_FRIEND = 11;
    public static final int TYPE_NORMAL = 12;

    /**
     * View-type constants for forwarded entries, chosen from feedinfo.type. They are not a fixed
     * offset: feedinfo types 1, 2, 3, 5, 6, 7 and 8 map to 40, 41, 42, 43, 44, 45 and 46. The
     * largest value, 46, is why getViewTypeCount returns 47.
     */
    public static final int TYPE_DIFFUSION_TEXT = 40;
    public static final int TYPE_DIFFUSION_IMG = 41;
    public static final int TYPE_DIFFUSION_CARD = 42;
    public static final int TYPE_DIFFUSION_SYSTEM = 43;
    public static final int TYPE_DIFFUSION_SHARE_CARD = 44;
    public static final int TYPE_DIFFUSION_SHARE_NEWS = 45;
    public static final int TYPE_DIFFUSION_HD = 46;

    /**
     * Ten density-independent pixels in pixels. It is static and written by getImgNeedWidth, and
     * it is also used as the bottom margin between images in the detail image list.
     */
    private static int dip_10;

    /**
     * Backing list read by getCount and getItem. It may be null, in which case the adapter reports
     * zero rows, but addData needs it to be non-null.
     */
    protected List<DynamicBean> dynamicBeanList;
    /**
     * Pixel widths for images in original rows (imgWidth) and in the inset forwarded block
     * (diffImgWidth). They are static, so constructing any adapter recomputes them for every
     * instance.
     */
    protected static int imgWidth;
    protected static int diffImgWidth;
    /**
     * Static context used for inflating rows, for loading and for starting activities from
     * extraClick. Each constructor call overwrites it, so all instances and the shared extraClick
     * use the context of the most recently built adapter.
     */
    protected static Context mContext;

    /**
     * Adapter mode for the detail screen. In this mode descriptions grow to their full line count,
     * the footer is hidden, image entries list every picture, and the forwarded block becomes
     * clickable.
     */
    public static final int TYPE_VIEW_DETAIL = 13;

    /**
     * Mode chosen at construction. Only TYPE_VIEW_DETAIL, TYPE_MINE and TYPE_NORMAL change
     * behavior in updatePublicUI. Any other value still shows the counts but attaches no button
     * listeners.
     */
    protected int adapterType = TYPE_NORMAL;

    /**
     * Listener for the delete button. It is consulted only in TYPE_MINE mode and only if it was
     * set before the rows are bound.
     */
    private View.OnClickListener deleteBtnListener;

    /**
     * Receiver for avatar, reward, comment and forward clicks. Each handler checks it for null at
     * click time, so it can be set after rows are built.
     */
    private IDynamicListItemListener mListener;

    /**
     * Must run with a usable Context, because getImgNeedWidth reads the screen metrics from the
     * static mContext assigned just before it.
     */
    public DynamicMainAdapters(List<DynamicBean> dynamicListData, Context context) {
        this.dynamicBeanList = dynamicListData;
        mContext = context;
        getImgNeedWidth();
    }

    /**
     * Runs the two-argument constructor first, so the widths are computed before the mode is set.
     * The mode only affects binding.
     */
    public DynamicMainAdapters(List<DynamicBean> dynamicListData, int type, Context context) {
        this(dynamicListData, context);
        adapterType = type;
    }

    /**
     * 需要的图片的宽度
     */
    protected void getImgNeedWidth() {
        // Example: if dip2px returns 30 and the screen width is 1080, then imgWidth = 1080 - 60 =
        // 1020 and diffImgWidth = 1020 - 60 = 960. The forwarded block is inset by a further 10dp
        // on each side.
        dip_10 = DisplayUtil.dip2px(mContext, 10.0F);
        int screenWidth = DisplayUtil.getScreenMetrics(mContext).x;
        imgWidth = screenWidth - dip_10 * 2;
        diffImgWidth = imgWidth - dip_10 * 2;
    }

    /**
     * Store this before the list binds rows. updatePublicUI only wires the delete button when this
     * field is non-null at bind time.
     */
    public void setDeleteBtnListener(View.OnClickListener l) {
        this.deleteBtnListener = l;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView draws nothing instead of calling getItem.
        return dynamicBeanList == null ? 0 : dynamicBeanList.size();
    }

    @Override
    public DynamicBean getItem(int position) {
        return dynamicBeanList.get(position);
    }

    /**
     * Replaces the list without calling notifyDataSetChanged. Callers must notify on their own for
     * the ListView to refresh.
     */
    public void setData(List<DynamicBean> data) {
        dynamicBeanList = data;
    }

    /**
     * Appends to the current list in place and refreshes the ListView. The list must already be
     * non-null and must support addAll.
     */
    public void addData(List<DynamicBean> data){
        dynamicBeanList.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every value from getItemViewType to lie in 0 to count-1. The highest
        // constant is TYPE_DIFFUSION_HD = 46, so 47 slots are declared even though most are never
        // used.
        return 47;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps bean.type to a row type. Example: type 2 gives TYPE_IMG. Type 4 with feedinfo.type
        // 6 gives TYPE_DIFFUSION_SHARE_CARD (44). Type 4 with a null feedinfo gives
        // TYPE_DIFFUSION_TEXT. Type 1 or any unlisted value keeps the default TYPE_TEXT.
        DynamicBean bean = getItem(position);

        int type = TYPE_TEXT;
        switch (bean.type) {
            case 2:
                type = TYPE_IMG;
                break;
            case 3:
                type = TYPE_CARD;
                break;
            case 4:
                // A forward whose original entry is missing, or has an unlisted type, falls back
                // to the plain forwarded-text row. Only that row's holder shows the deleted-entry
                // message.
                if (bean.feedinfo != null) {
                    if (bean.feedinfo.type == 1) {
                        //带字+文本
                        type = TYPE_DIFFUSION_TEXT;
                    } else if (bean.feedinfo.type == 2) {
                        //有图带字
                        type = TYPE_DIFFUSION_IMG;
                    } else if (bean.feedinfo.type == 3) {
                        //有人脉卡
                        type = TYPE_DIFFUSION_CARD;
                    } else if (bean.feedinfo.type == 5) {
                        //有系统通知
                        type = TYPE_DIFFUSION_SYSTEM;
                    } else if (bean.feedinfo.type == 6) {
                        //有人脉卡
                        type = TYPE_DIFFUSION_SHARE_CARD;
                    } else if (bean.feedinfo.type == 7) {
                        //有资讯新闻
                        type = TYPE_DIFFUSION_SHARE_NEWS;
                    } else if (bean.feedinfo.type == 8) {
                        //hd
                        type = TYPE_DIFFUSION_HD;
                    } else {
                        //带字+文本
                        type = TYPE_DIFFUSION_TEXT;
                    }
                } else {
                    //带字+文本
                    type = TYPE_DIFFUSION_TEXT;
                }
                break;
            case 5:
                type = TYPE_SYSTEM;
                break;
            case 6:
                type = TYPE_SHARE_CARD;
                break;
            case 7:
                type = TYPE_SHARE_NEWS;
                break;
            case 8:
                type = TYPE_HD;
                break;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a new row on every call. The row type picks both the holder class and the layout,
        // so they always match.
        final DynamicBean bean = getItem(position);
        BaseDynamicListItemHolder holder;
        int type = getItemViewType(position);
        int layoutId;
        switch (type) {
            case TYPE_TEXT:
                holder = new BaseDynamicListItemHolder();
                layoutId = R.layout.dynamic_listview_text_item;
                break;
            case TYPE_IMG:
                //带图的动态
                if (adapterType == TYPE_VIEW_DETAIL) {
                    // In detail mode, image entries use a holder that stacks every image. In list
                    // mode they use one that shows only the first image plus a count.
                    holder = new DynamicListItemHolder_AllImg();
                    layoutId = R.layout.dynamic_listview_all_image_item;
                } else {
                    holder = new DynamicListItemHolder_Img();
                    layoutId = R.layout.dynamic_listview_image_item;
                }
                break;
            case TYPE_CARD:
                //人脉卡
                holder = new DynamicListItemHolder_ExChange();
                layoutId = R.layout.dynamic_listview_card_item;
                break;
            case TYPE_SYSTEM:
                //定向货源
                holder = new DynamicListItemHolder_Multi();
                layoutId = R.layout.dynamic_listview_system_item;
                break;
            case TYPE_SHARE_CARD:
                //转发人脉卡
                holder = new DynamicListItemHolder_CardShare();
                layoutId = R.layout.dynamic_listview_card_share_item;
                break;
            case TYPE_SHARE_NEWS:
                //转发新闻
                holder = new DynamicListItemHolder_NewsShare();
                layoutId = R.layout.dynamic_listview_news_share_item;
                break;
            case TYPE_HD:
                //活动
                holder = new DynamicListItemHolder_HD();
                layoutId = R.layout.dynamic_listview_hd_item;
                break;
            case TYPE_DIFFUSION_TEXT:
                //转发文本
                holder = new BaseDynamicDiffusionListItemHolder();
                layoutId = R.layout.dynamic_listview_duffusion_text_item;
                break;
            case TYPE_DIFFUSION_IMG:
                //转发带字带图
                holder = new DynamicListItemHolder_DiffImg();
                layoutId = R.layout.dynamic_listview_duffusion_image_item;
                break;
            case TYPE_DIFFUSION_CARD:
                //转发人脉卡交换
                holder = new DynamicListItemHolder_DiffExC();
                layoutId = R.layout.dynamic_listview_duffusion_card_item;
                break;
            case TYPE_DIFFUSION_SYSTEM:
                //转发定向货源
                holder = new DynamicListItemHolder_DiffMulti();
                layoutId = R.layout.dynamic_listview_duffusion_system_item;
                break;
            case TYPE_DIFFUSION_SHARE_CARD:
                //转发人脉卡
                holder = new DynamicListItemHolder_DiffCardShare();
                layoutId = R.layout.dynamic_listview_duffusion_card_share_item;
                break;
            case TYPE_DIFFUSION_SHARE_NEWS:
                //转发新闻
                holder = new DynamicListItemHolder_DiffNewsShare();
                layoutId = R.layout.dynamic_listview_duffusion_news_share_item;
                break;
            case TYPE_DIFFUSION_HD:
                //activity
                holder = new DynamicListItemHolder_DiffHD();
                layoutId = R.layout.dynamic_listview_duffusion_hd_item;
                break;
            default:
                holder = new BaseDynamicListItemHolder();
                layoutId = R.layout.dynamic_listview_text_item;
                break;
        }

        // Inflated with the parent but not attached, so the layout params from the list parent
        // apply. The holder is stored as the view tag.
        View cView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        // findView must run before updateUI, because every holder method writes to views that
        // findView looked up.
        holder.findView(cView);
        cView.setTag(holder);

        // 设置需要的数据
        holder.updateUI(mContext, bean);

        // 更新公共数据
        updatePublicUI(holder, bean);

        // Order matters. The holder's updateUI runs before updatePublicUI, so for activity rows
        // the emptied textCharSequence reaches the description. Forwarded holders get their shared
        // block filled last, after their type-specific views.
        if (holder instanceof BaseDynamicDiffusionListItemHolder) {
            //更新扩散公共数据
            updateDiffusionPublicUI((BaseDynamicDiffusionListItemHolder) holder, bean);
        }

        return cView;
    }

    /**
     * Fills the parts every row shares: avatar, name, position, company, text and time. It then
     * configures the footer by mode. Clickable views carry the bean as their tag, so each listener
     * method can recover the entry from the clicked view.
     */
    protected void updatePublicUI(final BaseDynamicListItemHolder holder, final DynamicBean bean) {
        //头像
        CommonUtil.loadAvatar(holder.dynamicAvatarIv, bean.avatar, bean.name);
        //名字
        ViewUtil.setTextViewVisibility(holder.dynamicNameTv, bean.name);
        ViewUtil.setTextViewVisibility(holder.dynamicPositionTv, bean.position);
        ViewUtil.setTextViewVisibility(holder.dynamicCompanyTv, bean.company);
        //描述
        ViewUtil.setTextViewVisibility(holder.dynamicDescriptionTv, bean.textCharSequence);
        //发布时间
        holder.dynamicReleaseTime.setText(bean.time);
        // The bean rides on the avatar view so the clickAvatar handler can read it from
        // view.getTag().
        holder.dynamicAvatarIv.setTag(bean);
        holder.dynamicAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.clickAvatar(view);
                }
            }
        });

        //控制类别
        if (adapterType == TYPE_VIEW_DETAIL) {
            // The line count is only known after layout. Posting defers setLines until the text
            // has been measured, so the detail view shows the full description instead of a fixed
            // height.
            holder.dynamicDescriptionTv.post(new Runnable() {
                @Override
                public void run() {
                    holder.dynamicDescriptionTv.setLines(holder.dynamicDescriptionTv.getLineCount());
                }
            });
            holder.public_footer.setVisibility(View.GONE);
        } else {
            // In list modes the description is capped at two lines. The footer counts show the
            // number, or the label word when the count is zero.
            holder.dynamicDescriptionTv.setLines(2);
            setString(bean.award, holder.dynamicOnlyRewardBtn, "打赏");
            setString(bean.repost, holder.dynamicDiffusionBtn, "扩散");
            setString(bean.comment, holder.dynamicCommentBtn, "评论");
            // In TYPE_MINE mode, the delete button carries the feed id as an Integer tag, so the
            // shared deleteBtnListener can tell rows apart. The other footer buttons get no
            // listeners in this mode.
            if (adapterType == TYPE_MINE) {
                holder.dynamicDeleteBtn.setTag(Integer.valueOf(bean.fedid));
                holder.dynamicDeleteBtn.setVisibility(View.VISIBLE);
                // The wrapper forwards the same view, so the tag set above is what
                // deleteBtnListener receives.
                if (deleteBtnListener != null) {
                    holder.dynamicDeleteBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteBtnListener.onClick(view);
                        }
                    });
                }
            } else if (adapterType == TYPE_NORMAL) {
                //只有看普通动态的时候才加监听
                holder.dynamicOnlyRewardBtn.setTag(bean);
                // Reward, comment and forward clicks are routed to mListener with the bean in each
                // view's tag. This branch runs only in TYPE_NORMAL mode.
                holder.dynamicOnlyRewardBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onlyReward(view);
                        }
                    }
                });
                holder.dynamicCommentBtn.setTag(bean);
                holder.dynamicCommentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.comment(view);
                        }
                    }
                });
                holder.dynamicDiffusionBtn.setTag(bean);
                holder.dynamicDiffusionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            // Before forwarding, the current avatar bitmap is copied into
                            // bean.bitmap through the drawing cache, so the forward handler can
                            // use the image that is already loaded. The cache is turned off again
                            // right after the copy.
                            holder.dynamicAvatarIv.setDrawingCacheEnabled(true);
                            bean.bitmap = Bitmap.createBitmap(holder.dynamicAvatarIv.getDrawingCache());
                            holder.dynamicAvatarIv.setDrawingCacheEnabled(false);
                            mListener.diffusion(view);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the label for a zero count and the number otherwise. Example: a count of 0 with the
     * label for comments shows the label, and 12 shows "12".
     */
    private void setString(int num, TextView v, String textStr) {
        if (num == 0) {
            v.setText(textStr);
        } else {
            v.setText(String.valueOf(num));
        }
    }

    /**
     * 更新扩散公共数据
     * @param dHolder
     * @param bean
     */
    void updateDiffusionPublicUI(final BaseDynamicDiffusionListItemHolder dHolder, final DynamicBean bean) {
        // A null feedinfo is skipped entirely, so the deleted-entry text set by the base diffusion
        // holder stays in place.
        if (bean.feedinfo != null) {
            ViewUtil.setTextViewVisibility(dHolder.dynamicDiffusionNameTv, bean.feedinfo.name);
            ViewUtil.setTextViewVisibility(dHolder.dynamicDiffusionPositionTv, bean.feedinfo.position);
            // Forwarded activity rows put the activity content into the forwarded description
            // view. For this holder, findView pointed that view at the activity description.
            if (dHolder instanceof DynamicListItemHolder_DiffHD && bean.feedinfo.activity != null) {
                // The prefix "[活动详情]" is six characters long, so the span from 0 to 6 bolds
                // exactly the bracketed label and leaves the content in normal weight.
                String str = "[活动详情]" + bean.feedinfo.activity.content;
                SpannableString stylestr = new SpannableString(str);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                stylestr.setSpan(boldSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                dHolder.dynamicDiffusionDescriptionTv.setText(stylestr);
            } else {
                //文本
                ViewUtil.setTextViewVisibility(dHolder.dynamicDiffusionDescriptionTv, bean.feedinfo.textCharSequence);
            }
            // The forwarded block opens the original entry only in detail mode, or when the
            // original is an activity (feedinfo.type 8). In normal list mode other forwarded
            // blocks get no click handler here.
            if (adapterType == TYPE_VIEW_DETAIL || bean.feedinfo.type == 8) {
                dHolder.dynamicDiffusionRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //点击扩散部分的的统计用户行为
                        UserBehaviorCountService.recordUserBehavior(mContext, 406);
                        // The cast requires the adapter to have been built with an Activity
                        // context. The original entry, not the forwarding entry, is passed on.
                        DynamicUtils.startActivityToDetail((Activity) mContext, bean.feedinfo);
                    }
                });
            }
        }
    }

    /**
     * 其他动态的基础holder
     */
    static class BaseDynamicListItemHolder {
        /**
         * Views shared by every row layout. findView leaves a field null when a layout lacks that
         * id, and updatePublicUI writes to most of these views without a null check.
         */
        ImageView dynamicAvatarIv;
        ImageView dynamicHdIv;
        TextView dynamicNameTv;
        TextView dynamicPositionTv;
        TextView dynamicCompanyTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        TextView dynamicReleaseTime;

        //入口逻辑一
        TextView dynamicOnlyRewardBtn;
        //入口逻辑二
        TextView dynamicDeleteBtn;
        //入口逻辑三
        TextView dynamicCommentBtn;
        TextView dynamicDiffusionBtn;

        View public_footer;

        /**
         * Empty by default. Plain-text rows need nothing beyond what updatePublicUI writes.
         */
        void updateUI(Context context, DynamicBean bean) {

        }

        /**
         * Subclasses call this first through super and then look up their own ids, so both the
         * shared and the type-specific fields are filled.
         */
        void findView(View view) {
            dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
            dynamicHdIv = (ImageView) view.findViewById(R.id.dynamicHdIv);
            dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
            dynamicPositionTv = (TextView) view.findViewById(R.id.dynamicPositionTv);
            dynamicCompanyTv = (TextView) view.findViewById(R.id.dynamicCompanyTv);
            dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
            dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
            dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
            //入口逻辑一
            dynamicOnlyRewardBtn = (TextView) view.findViewById(R.id.dynamic_only_reward_btn);
            //入口逻辑三
            dynamicCommentBtn = (TextView) view.findViewById(R.id.dynamic_comment_btn);
            //入口逻辑三
            dynamicDiffusionBtn = (TextView) view.findViewById(R.id.dynamic_diffusion_btn);
            //入口逻辑二
            dynamicDeleteBtn = (TextView) view.findViewById(R.id.dynamic_delete);

            public_footer = view.findViewById(R.id.public_footer);
        }

    }

    /**
     * Base for forwarded rows. It adds the inset block that shows the original author and text,
     * which updateDiffusionPublicUI fills.
     */
    static class BaseDynamicDiffusionListItemHolder extends BaseDynamicListItemHolder {
        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        TextView dynamicDiffusionPositionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            //如果feedinfo为空了，把name和description改掉提示
            if (bean.feedinfo == null) {
                // Shown when the original entry is gone. The subclasses override updateUI without
                // calling super, so only the plain forwarded-text row shows this message, and
                // getItemViewType sends a null feedinfo to exactly that row.
                dynamicDiffusionNameTv.setText("该动态已删除");
                dynamicDiffusionDescriptionTv.setVisibility(View.GONE);
                dynamicDiffusionDescriptionSpreadTv.setVisibility(View.GONE);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
            dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
            dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
            dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
            dynamicDiffusionPositionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_PositionTv);
        }
    }



    /**
     * List-mode image row. It shows the first image, scaled to full width, and a badge with the
     * image count.
     */
    static class DynamicListItemHolder_Img extends BaseDynamicListItemHolder {
        ImageGridView dynamicImageGv;
        ImageView dynamicImage;
        TextView dynamicImgNum;
        DynamicListGridViewAdapter adapter;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // With no images the count badge is hidden and the image view keeps its layout size
            // and content from inflation.
            if (bean.images == null || bean.images.isEmpty()) {
                dynamicImgNum.setVisibility(View.GONE);
                return;
            }

            dynamicImgNum.setVisibility(View.VISIBLE);
            // Example: three URLs give the badge "3图".
            dynamicImgNum.setText(bean.images.size() + "图");
            String firstUrl = bean.images.get(0);
            // Only the first size entry matters. A zero width or length skips resizing, which
            // avoids dividing by zero below.
            if (bean.imageWH != null && !bean.imageWH.isEmpty()) {
                DynamicImgWH imgWH = bean.imageWH.get(0);
                if (imgWH.length != 0 && imgWH.width != 0) {
                    ViewGroup.LayoutParams  params = dynamicImage.getLayoutParams();
                    params.width = imgWidth;
                    // The height keeps the source aspect ratio and uses integer division. Example:
                    // imgWidth 1020, length 600, width 800 gives 1020 * 600 / 800 = 765 pixels.
                    params.height = imgWidth * imgWH.length / imgWH.width;
                }
            }
            // Loads the first image with a grey placeholder colour while it fetches.
            CommonUtil.loadAvatar(dynamicImage, firstUrl, null, R.color.app_d8d8d8);
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicImageGv = (ImageGridView) view.findViewById(R.id.dynamic_image_gv);
            dynamicImage = (ImageView) view.findViewById(R.id.dynamic_image);
            dynamicImgNum = (TextView) view.findViewById(R.id.dynamic_img_num);
        }
    }

    /**
     * Original activity row. It shows the activity banner, title and a description with a bold
     * label.
     */
    static class DynamicListItemHolder_HD extends BaseDynamicListItemHolder {
        ImageView hdImage;
        TextView hdTitle;
        TextView hdDes;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // Clears the bean's text before updatePublicUI runs, so the shared description view
            // gets an empty value and the activity text appears only in hdDes. This changes the
            // bean itself.
            bean.textCharSequence = "";
            if (bean.activity != null) {
                dynamicHdIv.setVisibility(View.VISIBLE);
                String url = bean.activity.primary_image;
                // The banner is resized only when both dimensions are known and non-zero. Example:
                // imgWidth 1020 with width 1000 and length 500 gives a height of 510.
                if (bean.activity.primary_width_and_length != null
                        && bean.activity.primary_width_and_length.width != 0 && bean.activity.primary_width_and_length.length != 0) {
                    ViewGroup.LayoutParams  params = hdImage.getLayoutParams();
                    params.width = imgWidth;
                    params.height = imgWidth * bean.activity.primary_width_and_length.length / bean.activity.primary_width_and_length.width;
                }
                CommonUtil.loadAvatar(hdImage, url, null);
                hdTitle.setText(bean.activity.title);
                String str = "[活动详情]" + bean.activity.content;
                SpannableString stylestr = new SpannableString(str);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                stylestr.setSpan(boldSpan, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                hdDes.setText(stylestr);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            hdImage = (ImageView) view.findViewById(R.id.hd_img);
            hdTitle = (TextView) view.findViewById(R.id.hd_title);
            hdDes = (TextView) view.findViewById(R.id.hd_des);
        }
    }

    /**
     * Shared-news row. The news payload is parsed from extra_info and drawn as a thumbnail and
     * title that open the article.
     */
    static class DynamicListItemHolder_NewsShare extends BaseDynamicListItemHolder {
        RelativeLayout dynamicNSRl;
        ImageView dynamicNSIv;
        TextView dynamicNSDescriptionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // The parse runs once per bean. The result is cached in extraObj, so rebinding the
            // same row does not parse again.
            if (bean.extraObj == null) {
                //extra解析的是转发新闻的
                bean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.extra_info), DynamicNewsShareBean.class);
            }
            if (bean.extraObj != null) {
                // The parsed bean is stored as the tag because extraClick reads the tag to decide
                // what to open.
                dynamicNSRl.setTag(bean.extraObj);
                DynamicNewsShareBean nsBean = (DynamicNewsShareBean) bean.extraObj;
                CommonUtil.loadAvatar(dynamicNSIv, nsBean.newsImageURL, null);
                String newsTitle = nsBean.newsTitle;
                if (!TextUtils.isEmpty(newsTitle)) {
                    dynamicNSDescriptionTv.setText(newsTitle);
                }

                //设置点击事件
                dynamicNSRl.setOnClickListener(extraClick);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicNSRl = (RelativeLayout) view.findViewById(R.id.dynamic_news_rl);
            dynamicNSIv = (ImageView) view.findViewById(R.id.dynamic_news_img);
            dynamicNSDescriptionTv = (TextView) view.findViewById(R.id.dynamic_news_description);
        }
    }

    /**
     * holder 分享卡片
     */
    static class DynamicListItemHolder_CardShare extends BaseDynamicListItemHolder {
        /**
         * Shared-card fields. The card name, job and company are written only when non-empty, so
         * empty values leave the layout's own text.
         */
        RelativeLayout dynamicCSRl;
        ImageView dynamicCSIv;
        TextView dynamicCSNameTv;
        TextView dynamicCSCompanyTv;
        TextView dynamicCSPositionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // Parses extra_info once into a DynamicCardShareBean and caches it on the bean for
            // later binds.
            if (bean.extraObj == null) {
                //extra中解析的是卡片实体
                bean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.extra_info), DynamicCardShareBean.class);
            }
            if (bean.extraObj != null) {
                DynamicCardShareBean csBean = (DynamicCardShareBean) bean.extraObj;
                // Tagging with the card bean makes extraClick take its card branch for this block.
                dynamicCSRl.setTag(bean.extraObj);
                CommonUtil.loadAvatar(dynamicCSIv, csBean.cardImageURL, csBean.cardName);
                String cardName = csBean.cardName;
                if (!TextUtils.isEmpty(cardName)) {
                    dynamicCSNameTv.setText(cardName);
                }
                String cardPosition = csBean.cardJob;
                if (!TextUtils.isEmpty(cardPosition)) {
                    dynamicCSPositionTv.setText(cardPosition);
                }
                String cardCompany = csBean.cardCompany;
                if (!TextUtils.isEmpty(cardCompany)) {
                    dynamicCSCompanyTv.setText(cardCompany);
                }

                //设置点击事件
                dynamicCSRl.setOnClickListener(extraClick);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicCSRl = (RelativeLayout) view.findViewById(R.id.dynamic_card_share_rl);
            dynamicCSIv = (ImageView) view.findViewById(R.id.dynamic_card_share_img);
            dynamicCSNameTv = (TextView) view.findViewById(R.id.dynamic_card_share_name_tv);
            dynamicCSPositionTv = (TextView) view.findViewById(R.id.dynamic_card_share_position_tv);
            dynamicCSCompanyTv = (TextView) view.findViewById(R.id.dynamic_card_share_company_tv);
        }
    }

    /**
     * 目前是定向货源
     */
    static class DynamicListItemHolder_Multi extends BaseDynamicListItemHolder {
        /**
         * Row for entries of type 5. It shows a supply title and content with an optional icon.
         */
        RelativeLayout dynamicMultimediaRl;
        ImageView dynamicMultimediaIconIv;
        TextView dynamicMultimediaNameTv;
        TextView dynamicMultimediaDescriptionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // Needs bean.images and bean.supply to be non-null. The icon is loaded only when there
            // is exactly one image.
            if (bean.images.size() == 1) {
                CommonUtil.loadAvatar(dynamicMultimediaIconIv, bean.images.get(0), null);
            }
            dynamicMultimediaNameTv.setText(bean.supply.title);
            dynamicMultimediaDescriptionTv.setText(bean.supply.content);
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicMultimediaRl = (RelativeLayout) view.findViewById(R.id.dynamic_multimedia_rl);
            dynamicMultimediaIconIv = (ImageView) view.findViewById(R.id.dynamic_multimedia_icon_iv);
            dynamicMultimediaNameTv = (TextView) view.findViewById(R.id.dynamic_multimedia_name_tv);
            dynamicMultimediaDescriptionTv = (TextView) view.findViewById(R.id.dynamic_multimedia_description_tv);
        }
    }

    /**
     * Card-exchange row. It shows both parties' avatars and names the second party (b_nickname) in
     * the text.
     */
    static class DynamicListItemHolder_ExChange extends BaseDynamicListItemHolder {
        RelativeLayout dynamicVisitingCardExchangeRl;
        //双方的头像
        ImageView dynamicAvatar1Iv;
        ImageView dynamicAvatar2Iv;
        //要交换的人的名字
        TextView dynamicExchangeNameTv;
        //描述
        TextView dynamicExchangeDescriptionTv;

        /**
         * Needs bean.userinfo to be non-null. The side a values go to the first avatar and the
         * side b values to the second avatar and the name.
         */
        @Override
        void updateUI(Context context, DynamicBean bean) {
            //两个人的头像
            CommonUtil.loadAvatar(dynamicAvatar1Iv, bean.userinfo.a_avatar, bean.userinfo.a_nickname);
            CommonUtil.loadAvatar(dynamicAvatar2Iv, bean.userinfo.b_avatar, bean.userinfo.b_nickname);

            dynamicExchangeNameTv.setText(bean.userinfo.b_nickname);
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicVisitingCardExchangeRl = (RelativeLayout) view.findViewById(R.id.dynamic_visiting_card_exchange_rl);
            dynamicAvatar1Iv = (ImageView) view.findViewById(R.id.dynamic_avatar1_iv);
            dynamicAvatar2Iv = (ImageView) view.findViewById(R.id.dynamic_avatar2_iv);
            dynamicExchangeNameTv = (TextView) view.findViewById(R.id.dynamic_exchange_name_tv);
            dynamicExchangeDescriptionTv = (TextView) view.findViewById(R.id.dynamic_exchange_description_tv);
        }
    }

    /**
     * 详情添加的所有图片的holder
     */
    static class DynamicListItemHolder_AllImg extends BaseDynamicListItemHolder {
        /**
         * Detail-mode image row. It lists every image one below another instead of showing only
         * the first.
         */
        LinearLayout dynamicImageLayout;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // With no images the container keeps whatever it already holds.
            if (bean.images == null || bean.images.isEmpty()) {
                return;
            }
            Context myContext = dynamicImageLayout.getContext();
            // Clearing first means a rebind replaces the images instead of adding a second copy
            // below the first.
            dynamicImageLayout.removeAllViews();
            int imgSize = bean.images.size();
            // Size entries may be fewer than images. Images past the end of imageWH keep
            // MATCH_PARENT for both dimensions.
            int whSize = bean.imageWH == null ? 0 : bean.imageWH.size();
            for (int i = 0; i < imgSize; i++) {
                // Each image gets new params so that per-image heights do not leak into the next
                // image.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView iv = new ImageView(myContext);
                String url = bean.images.get(i);
                layoutParams.bottomMargin = dip_10;
                //如果存在有图片宽，高的解析出来，设置高度
                if (i < whSize) {
                    // Example: if imageWH holds entries for only the first two of three images,
                    // the third image skips this block.
                    DynamicImgWH imgWH = bean.imageWH.get(i);
                    if (imgWH.length != 0 && imgWH.width != 0) {
                        layoutParams.width = imgWidth;
                        // Uses the same aspect-ratio formula as the list row. Example: 1020 * 400
                        // / 400 gives a square of 1020 pixels.
                        layoutParams.height = imgWidth * imgWH.length / imgWH.width;
                    }
                }
                iv.setLayoutParams(layoutParams);
                CommonUtil.loadAvatar(iv, url, null);
                dynamicImageLayout.addView(iv);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicImageLayout = (LinearLayout) view.findViewById(R.id.dynamic_all_image);
        }
    }

    /**
     * One static listener shared by every shared-news and shared-card block, original or
     * forwarded. It chooses its action from the runtime type of the clicked view's tag.
     */
    static View.OnClickListener extraClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag comes from the holder's updateUI. Tags of any other type do nothing.
            Object extraObj = view.getTag();
            if (extraObj instanceof DynamicNewsShareBean) {
                //来自转发新闻点击
                DynamicNewsShareBean nsBean = (DynamicNewsShareBean) extraObj;
                // The article screen gets the news URL, thumbnail and title wrapped in the nested
                // ArticleInfo type. That type is an inner class, so an outer instance must be
                // created first.
                Intent intent = new Intent(view.getContext(), NewsWebViewActivity.class);
                InfoInterface infoInterface = new InfoInterface();
                InfoInterface.ArticleCategory articleCategory = infoInterface.new ArticleCategory();
                InfoInterface.ArticleCategory.ArticleInfo articleInfo = articleCategory.new ArticleInfo();
                articleInfo.url = nsBean.newsURL;
                articleInfo.thumbnail_pic_s = nsBean.newsImageURL;
                articleInfo.title = nsBean.newsTitle;
                //把内容打进去
                Bundle data = new Bundle();
                // The URL is passed both on its own and inside the serialized article, under the
                // keys WebViewActivity defines.
                data.putSerializable(WebViewActivity.ARTICLE_URL, articleInfo.url);
                data.putSerializable(WebViewActivity.ARTICLE_DATA, articleInfo);
                intent.putExtras(data);
                mContext.startActivity(intent);
            } else if (extraObj instanceof DynamicCardShareBean){
                //来自转发人脉卡
                DynamicCardShareBean csBean = (DynamicCardShareBean) extraObj;
                // The logged-in user's id decides whether the card belongs to the viewer.
                int id = YunPianApplication.getApplication().getAccount().getUserId();

                // Example: if the logged-in id equals cardOwnerID, the own profile opens. Any
                // other owner opens the card detail with that id under "user_id".
                if (id == csBean.cardOwnerID) {// 查看自己
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), UserProfileActivity.class);
                    mContext.startActivity(intent);
                } else {// 查看好友

                    Intent intent = new Intent(view.getContext(), CardDetailActivity.class);
                    intent.putExtra("user_id", csBean.cardOwnerID);
                    mContext.startActivity(intent);
                }

            }
        }
    };

    /**
     * Forwarded activity row. This holder fills the banner and title. updateDiffusionPublicUI
     * writes the bold-labelled description.
     */
    static class DynamicListItemHolder_DiffHD extends BaseDynamicDiffusionListItemHolder {
        ImageView hdImage;
        TextView hdTitle;
        TextView hdDes;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // Checks feedinfo and activity for null. Without an activity the banner keeps its
            // inflated state and the title stays empty.
            if (bean.feedinfo != null && bean.feedinfo.activity != null) {
                dynamicHdIv.setVisibility(View.VISIBLE);
                String url = bean.feedinfo.activity.primary_image;
                if (bean.feedinfo.activity.primary_width_and_length != null
                        && bean.feedinfo.activity.primary_width_and_length.width != 0 && bean.feedinfo.activity.primary_width_and_length.length != 0) {
                    ViewGroup.LayoutParams  params = hdImage.getLayoutParams();
                    params.width = imgWidth;
                    // Scales to imgWidth, not diffImgWidth, so the banner uses the full row image
                    // width.
                    params.height = imgWidth * bean.feedinfo.activity.primary_width_and_length.length / bean.feedinfo.activity.primary_width_and_length.width;
                }
                CommonUtil.loadAvatar(hdImage, url, null);
                hdTitle.setText(bean.feedinfo.activity.title);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            hdImage = (ImageView) view.findViewById(R.id.hd_img);
            hdTitle = (TextView) view.findViewById(R.id.hd_title);
            // 活动描述由updateDiffusionPublicUI写入扩散描述控件
            dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.hd_des);
        }
    }

    /**
     * Forwarded image row. It shows the original's first image at the inset width, with a count
     * badge.
     */
    static class DynamicListItemHolder_DiffImg extends BaseDynamicDiffusionListItemHolder {
        DynamicListGridViewAdapter adapter;

        ImageView dynamicDiffusionImage;
        ImageGridView dynamicDiffusionImageGv;
        TextView dynamicDiffusionImgNum;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // Images come from the original entry (feedinfo), not the forwarding entry. Any null
            // or empty link hides the badge.
            if (bean.feedinfo != null && bean.feedinfo.images != null && !bean.feedinfo.images.isEmpty()) {
                dynamicDiffusionImgNum.setVisibility(View.VISIBLE);
                dynamicDiffusionImgNum.setText(bean.feedinfo.images.size() + "图");
                String firstUrl = bean.feedinfo.images.get(0);
                if (bean.feedinfo.imageWH != null && !bean.feedinfo.imageWH.isEmpty()) {
                    DynamicImgWH imgWH = bean.feedinfo.imageWH.get(0);
                    if (imgWH.length != 0 && imgWH.width != 0) {
                        ViewGroup.LayoutParams  params = dynamicDiffusionImage.getLayoutParams();
                        // Uses the narrower inset width. Example: diffImgWidth 960 with length 720
                        // and width 960 gives a height of 720.
                        params.width = diffImgWidth;
                        params.height = diffImgWidth * imgWH.length / imgWH.width;
                    }
                }
                CommonUtil.loadAvatar(dynamicDiffusionImage, firstUrl, null);
            } else {
                // The badge is hidden but the image view is left as inflated.
                dynamicDiffusionImgNum.setVisibility(View.GONE);
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicDiffusionImageGv = (ImageGridView) view.findViewById(R.id.dynamic_diffusion_image_gv);
            dynamicDiffusionImage = (ImageView) view.findViewById(R.id.dynamic_diffusion_image);
            dynamicDiffusionImgNum = (TextView) view.findViewById(R.id.dynamic_diffusion_img_num);
        }
    }

    /**
     * Forwarded shared-news row. The logic matches the original news row but reads the nested
     * feedinfo entry.
     */
    static class DynamicListItemHolder_DiffNewsShare extends BaseDynamicDiffusionListItemHolder {
        RelativeLayout dynamicDiffusionNewsRl;
        ImageView dynamicDiffusionNewsIv;
        TextView dynamicDiffusionNewsDescriptionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            if (bean.feedinfo != null) {
                // Parses the original's extra_info and caches the result on feedinfo, so each
                // forward of the same object parses only once.
                if (bean.feedinfo.extraObj == null) {
                    //extra解析的是转发新闻的
                    bean.feedinfo.extraObj =
                            UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.feedinfo.extra_info), DynamicNewsShareBean.class);
                }
                if (bean.feedinfo.extraObj != null) {
                    dynamicDiffusionNewsRl.setTag(bean.feedinfo.extraObj);
                    DynamicNewsShareBean nsBean = (DynamicNewsShareBean) bean.feedinfo.extraObj;
                    CommonUtil.loadAvatar(dynamicDiffusionNewsIv, nsBean.newsImageURL, null);
                    String newsTitle = nsBean.newsTitle;
                    if (!TextUtils.isEmpty(newsTitle)) {
                        dynamicDiffusionNewsDescriptionTv.setText(newsTitle);
                    }

                    //设置点击事件
                    dynamicDiffusionNewsRl.setOnClickListener(extraClick);
                }
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicDiffusionNewsRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl_news_rl);
            dynamicDiffusionNewsIv = (ImageView) view.findViewById(R.id.dynamic_diffusion_rl_news_img);
            dynamicDiffusionNewsDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_news_description);
        }
    }

    /**
     * Forwarded shared-card row. It fills and tags the block from the nested entry's card data, so
     * extraClick can open the card.
     */
    static class DynamicListItemHolder_DiffCardShare extends BaseDynamicDiffusionListItemHolder {
        RelativeLayout dynamicDiffusionCardRl;
        ImageView dynamicDiffusionCardIv;
        TextView dynamicDiffusionCardNameTv;
        TextView dynamicDiffusionCardCompanyTv;
        TextView dynamicDiffusionCardPositionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // A null feedinfo leaves the card block empty. getItemViewType does not route a null
            // feedinfo here.
            if (bean.feedinfo != null) {
                if (bean.feedinfo.extraObj == null) {
                    //extra中解析的是卡片实体
                    bean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.feedinfo.extra_info), DynamicCardShareBean.class);
                }
                if (bean.feedinfo.extraObj != null) {
                    dynamicDiffusionCardRl.setTag(bean.feedinfo.extraObj);
                    DynamicCardShareBean csBean = (DynamicCardShareBean) bean.feedinfo.extraObj;
                    CommonUtil.loadAvatar(dynamicDiffusionCardIv, csBean.cardImageURL, csBean.cardName);
                    String cardName = csBean.cardName;
                    if (!TextUtils.isEmpty(cardName)) {
                        dynamicDiffusionCardNameTv.setText(cardName);
                    }
                    String cardPosition = csBean.cardJob;
                    if (!TextUtils.isEmpty(cardPosition)) {
                        dynamicDiffusionCardPositionTv.setText(cardPosition);
                    }
                    String cardCompany = csBean.cardCompany;
                    if (!TextUtils.isEmpty(cardCompany)) {
                        dynamicDiffusionCardCompanyTv.setText(cardCompany);
                    }

                    //设置点击事件
                    dynamicDiffusionCardRl.setOnClickListener(extraClick);
                }
            }
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicDiffusionCardRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl_card_share_rl);
            dynamicDiffusionCardIv = (ImageView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_img);
            dynamicDiffusionCardNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_name_tv);
            dynamicDiffusionCardPositionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_position_tv);
            dynamicDiffusionCardCompanyTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_company_tv);
        }
    }

    /**
     * Forwarded supply row. It relies on getItemViewType sending only a non-null feedinfo of type
     * 5 here.
     */
    static class DynamicListItemHolder_DiffMulti extends BaseDynamicDiffusionListItemHolder {
        RelativeLayout dynamicDiffusionMultimediaRl;
        ImageView dynamicDiffusionMultimediaIconIv;
        TextView dynamicDiffusionMultimediaNameTv;
        TextView dynamicDiffusionMultimediaDescriptionTv;

        @Override
        void updateUI(Context context, DynamicBean bean) {
            // Needs feedinfo.images and feedinfo.supply to be non-null. The icon shows only when
            // there is exactly one image.
            if (bean.feedinfo.images.size() == 1) {
                CommonUtil.loadAvatar(dynamicDiffusionMultimediaIconIv, bean.feedinfo.images.get(0), null);
            }
            dynamicDiffusionMultimediaNameTv.setText(bean.feedinfo.supply.title);
            dynamicDiffusionMultimediaDescriptionTv.setText(bean.feedinfo.supply.content);
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicDiffusionMultimediaRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_multimedia_rl);
            dynamicDiffusionMultimediaIconIv = (ImageView) view.findViewById(R.id.dynamic_diffusion_multimedia_icon_iv);
            dynamicDiffusionMultimediaNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_multimedia_name_tv);
            dynamicDiffusionMultimediaDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_multimedia_description_tv);
        }
    }

    /**
     * Forwarded card-exchange row. It shows both parties from the original entry's userinfo.
     */
    static class DynamicListItemHolder_DiffExC extends BaseDynamicDiffusionListItemHolder {
        RelativeLayout dynamicDiffusionVisitingCardExchangeRl;
        //双方的头像
        ImageView dynamicDiffusionAvatar1Iv;
        ImageView dynamicDiffusionAvatar2Iv;
        //要交换的人的名字
        TextView dynamicDiffusionExchangeNameTv;
        //描述
        TextView dynamicDiffusionExchangeDescriptionTv;

        /**
         * Reads feedinfo.userinfo with no null checks, so it needs both to be present.
         * getItemViewType only routes a non-null feedinfo of type 3 here.
         */
        @Override
        void updateUI(Context context, DynamicBean bean) {
            //两个人的头像
            CommonUtil.loadAvatar(dynamicDiffusionAvatar1Iv, bean.feedinfo.userinfo.a_avatar, bean.feedinfo.userinfo.a_nickname);
            CommonUtil.loadAvatar(dynamicDiffusionAvatar2Iv, bean.feedinfo.userinfo.b_avatar, bean.feedinfo.userinfo.b_nickname);

            dynamicDiffusionExchangeNameTv.setText(bean.feedinfo.userinfo.b_nickname);
        }

        @Override
        void findView(View view) {
            super.findView(view);
            dynamicDiffusionVisitingCardExchangeRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl);
            dynamicDiffusionAvatar1Iv = (ImageView) view.findViewById(R.id.dynamic_diffusion_avatar1_iv);
            dynamicDiffusionAvatar2Iv = (ImageView) view.findViewById(R.id.dynamic_diffusion_avatar2_iv);
            dynamicDiffusionExchangeNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_exchange_name_tv);
            dynamicDiffusionExchangeDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_exchange_description_tv);

        }
    }


    /**
     * Can be set at any time, because each click handler reads mListener when the click happens.
     */
    public void setListener(IDynamicListItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Click callbacks. Each one receives the clicked view, whose tag holds the row's DynamicBean.
     * For diffusion, bean.bitmap has already been filled with the avatar image.
     */
    public interface IDynamicListItemListener {
        void onlyReward(View view);

        void comment(View view);

        void diffusion(View view);

        void clickAvatar(View view);
    }
}
