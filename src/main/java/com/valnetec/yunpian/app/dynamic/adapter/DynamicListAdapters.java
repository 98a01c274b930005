/*
 * Turns the entries of a DynamicListBean into ListView rows, choosing one of twelve row layouts
 * for each entry. The layout comes from the entry's type and, for relayed entries, from the type
 * of the embedded feedinfo. On first use getView inflates the layout, fills a matching holder and
 * stores it in the row's tag; a recycled row reuses that tagged holder. Each holder's updateUI
 * calls updatePublicUI for the shared header, text and buttons, relayed holders also call
 * updateDiffusionPublicUI, and then the type-specific views are filled. Button and avatar clicks
 * go to one IDynamicListItemListener kept in a static field, while share rows parse extra_info
 * once, cache the result and send taps through extraClick.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCardShareBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicNewsShareBean;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.dynamic.view.ImageGridView;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.information.InfoInterface;
import com.valnetec.yunpian.app.information.SimpleWebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DynamicListAdapters extends BaseAdapter {

    /**
     * View types for entries shown directly. ListView uses these values as indexes to pick a
     * recycled row, so each must stay below getViewTypeCount, and a row is only ever handed back
     * to the type that created it.
     */
    private static final int TYPE_TEXT = 0;//文本
    private static final int TYPE_IMG = 1;//图片
    private static final int TYPE_CARD = 2;//交换名片
    /**
     * Server code 5 maps to this view type 3, so server codes and view types part ways from here
     * on: code 6 gives 4 and code 7 gives 5, while codes 1 to 3 give 0 to 2.
     */
    private static final int TYPE_SYSTEM = 3;//系统多媒体展示
    private static final int TYPE_SHARE_CARD = 4;//名片分享
    private static final int TYPE_SHARE_NEWS = 5;//新闻分享

    //散播
    private static final int TYPE_DUFFUSION_TEXT = 40;
    /**
     * Relayed view types are the matching direct type plus 40: text 0 becomes 40, image 1 becomes
     * 41, and so on up to news share 5, which becomes 45. The largest, 45, is why the view type
     * count must be at least 46.
     */
    private static final int TYPE_DUFFUSION_IMG = 41;
    private static final int TYPE_DUFFUSION_CARD = 42;
    private static final int TYPE_DUFFUSION_SYSTEM = 43;
    private static final int TYPE_DUFFUSION_SHARE_CARD = 44;
    private static final int TYPE_DUFFUSION_SHARE_NEWS = 45;

    /**
     * Backing data. A null bean or a null list is treated as empty by getCount, but getItem,
     * getItemViewType and getView index list directly, so they are only called for positions below
     * getCount.
     */
    private DynamicListBean mDynamicListBean;

    /**
     * Static, so one listener serves every adapter instance and every static holder class.
     * setListener replaces it for all of them, and while it is null every forwarded click does
     * nothing.
     */
    private static IDynamicListItemListener mListener;

    /**
     * Keeps the given reference as is. No rows are built here; the ListView asks for them later
     * through getView.
     */
    public DynamicListAdapters(DynamicListBean dynamicListBean) {
        this.mDynamicListBean = dynamicListBean;
    }

    @Override
    public int getCount() {
        // Returning 0 for a missing bean or list lets the ListView show an empty list instead of
        // failing on a null list.
        if (mDynamicListBean == null || mDynamicListBean.list == null)
            return 0;
        else
            return mDynamicListBean.list.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the DynamicBean at position i with no bounds check, so i must be below getCount.
        return mDynamicListBean.list.get(i);
    }

    /**
     * Swaps the backing bean without calling notifyDataSetChanged. The caller has to notify the
     * ListView, or rows already on screen keep showing the old data.
     */
    public void setData(DynamicListBean dynamicListBean) {
        this.mDynamicListBean = dynamicListBean;
    }

    public void addData(DynamicListBean dynamicListBean) {

        // Makes the ListView query getCount and getView again against whatever mDynamicListBean
        // currently holds.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so an id follows the slot rather than the entry when the
        // data changes.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Every value returned by getItemViewType must lie in 0 to count minus 1. A count of 46
        // covers the highest type, 45, even though only twelve values in that range are used.
        return 46;
    }

    @Override
    public int getItemViewType(int i) {
        // An entry type with no case below, such as 0 or 8, keeps this default and is drawn as a
        // plain text row.
        int type = TYPE_TEXT;
        // Maps the server's entry code (1 to 7) to a view type. Example: code 2 gives TYPE_IMG
        // (1), and code 5 gives TYPE_SYSTEM (3).
        switch (mDynamicListBean.list.get(i).type) {
            case 1:
                type = TYPE_TEXT;//文字型
                break;
            case 2:
                type = TYPE_IMG;//图片型
                break;
            case 3:
                type = TYPE_CARD;//交换型
                break;
            case 4://散播动态
                // A relayed entry (code 4) picks its layout from the inner feedinfo.type, using
                // the same codes 1, 2, 3, 5, 6 and 7 as direct entries. Example: code 4 with
                // feedinfo.type 2 gives TYPE_DUFFUSION_IMG (41).
                if (mDynamicListBean.list.get(i).feedinfo != null && mDynamicListBean.list.get(i).feedinfo.type == 1) {
                    type = TYPE_DUFFUSION_TEXT;
                } else if (mDynamicListBean.list.get(i).feedinfo != null && mDynamicListBean.list.get(i).feedinfo.type == 2) {
                    type = TYPE_DUFFUSION_IMG;
                } else if (mDynamicListBean.list.get(i).feedinfo != null && mDynamicListBean.list.get(i).feedinfo.type == 3) {
                    type = TYPE_DUFFUSION_CARD;
                } else if (mDynamicListBean.list.get(i).feedinfo != null && mDynamicListBean.list.get(i).feedinfo.type == 5) {
                    type = TYPE_DUFFUSION_SYSTEM;
                } else if (mDynamicListBean.list.get(i).feedinfo != null && mDynamicListBean.list.get(i).feedinfo.type == 6) {
                    type = TYPE_DUFFUSION_SHARE_CARD;
                } else if (mDynamicListBean.list.get(i).feedinfo != null && mDynamicListBean.list.get(i).feedinfo.type == 7) {
                    type = TYPE_DUFFUSION_SHARE_NEWS;
                } else {
                    // Reached both for a null feedinfo and for an inner code that has no relayed
                    // layout, such as 4. The relayed text holder is the one that handles a missing
                    // feedinfo, by showing a deleted notice.
                    type = TYPE_DUFFUSION_TEXT;
                }
                break;
            case 5:
                type = TYPE_SYSTEM;//系统型
                break;
            case 6:
                type = TYPE_SHARE_CARD;//名片分享
                break;
            case 7:
                type = TYPE_SHARE_NEWS;//新闻分享
                break;
        }
        return type;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        // The type is recomputed for every call. ListView only passes back a convertView created
        // for the same view type, which is what makes the tag casts in the recycled branch hold.
        final int type = getItemViewType(i);
        // Only one of these holder locals is assigned per call, the one matching type.
        DynamicListItemHodler1 hodler1;
        DynamicListItemHodler2 hodler2;
        DynamicListItemHodler3 hodler3;
        DynamicListItemHodler4 hodler4;
        DynamicListItemHodlerCardShare hodlerCS;
        DynamicListItemHodlerNewsShare hodlerNS;

        DynamicListItemHodler5 hodler5;
        DynamicListItemHodler6 hodler6;
        DynamicListItemHodler7 hodler7;
        DynamicListItemHodler8 hodler8;
        DynamicListItemHodler_D_CardShare hodler_D_CS;
        DynamicListItemHodler_D_NewsShare hodler_D_NS;
        // No recycled row: inflate this type's layout, look up each child view once and keep them
        // in a holder, so later binds of the row skip findViewById.
        if (view == null) {
            switch (type) {
                case TYPE_TEXT:
                    hodler1 = new DynamicListItemHodler1();
                    // Inflating with the parent but attachToRoot false gives the row the parent's
                    // layout params without adding it; the ListView attaches the row itself.
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_text_item, viewGroup, false);
                    hodler1.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler1.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler1.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler1.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler1.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler1.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler1.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler1.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    // The holder must be in the tag before the row can be recycled, because the
                    // else branch reads it back and casts it to this type's holder class.
                    view.setTag(hodler1);
                    // Binds the new holder to the entry at i, the same call the recycled branch
                    // makes through the tag.
                    hodler1.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_IMG:
                    hodler2 = new DynamicListItemHodler2();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_image_item, viewGroup, false);
                    hodler2.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler2.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler2.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler2.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    // The image grid gets its adapter only when DynamicListItemHodler2.updateUI
                    // first runs.
                    hodler2.dynamicImageGv = (ImageGridView) view.findViewById(R.id.dynamic_image_gv);
                    hodler2.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler2.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler2.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler2.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler2);
                    hodler2.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_CARD:
                    hodler3 = new DynamicListItemHodler3();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_card_item, viewGroup, false);

                    hodler3.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler3.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler3.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler3.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler3.dynamicVisitingCardExchangeRl = (RelativeLayout) view.findViewById(R.id.dynamic_visiting_card_exchange_rl);
                    // The two avatar views show the two parties of the exchange, filled from
                    // userinfo.a_avatar and userinfo.b_avatar in updateUI.
                    hodler3.dynamicAvatar1Iv = (ImageView) view.findViewById(R.id.dynamic_avatar1_iv);
                    hodler3.dynamicAvatar2Iv = (ImageView) view.findViewById(R.id.dynamic_avatar2_iv);
                    hodler3.dynamicExchangeNameTv = (TextView) view.findViewById(R.id.dynamic_exchange_name_tv);
                    hodler3.dynamicExchangeDescriptionTv = (TextView) view.findViewById(R.id.dynamic_exchange_description_tv);
                    hodler3.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler3.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler3.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler3.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler3);
                    hodler3.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_SYSTEM:
                    hodler4 = new DynamicListItemHodler4();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_system_item, viewGroup, false);
                    hodler4.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler4.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler4.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler4.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    // Multimedia block: one icon plus the supply title and content, filled in
                    // DynamicListItemHodler4.updateUI.
                    hodler4.dynamicMultimediaRl = (RelativeLayout) view.findViewById(R.id.dynamic_multimedia_rl);
                    hodler4.dynamicMultimediaIconIv = (ImageView) view.findViewById(R.id.dynamic_multimedia_icon_iv);
                    hodler4.dynamicMultimediaNameTv = (TextView) view.findViewById(R.id.dynamic_multimedia_name_tv);
                    hodler4.dynamicMultimediaDescriptionTv = (TextView) view.findViewById(R.id.dynamic_multimedia_description_tv);
                    hodler4.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler4.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler4.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler4.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler4);
                    hodler4.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_SHARE_CARD:
                    hodlerCS = new DynamicListItemHodlerCardShare();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_card_share_item, viewGroup, false);
                    hodlerCS.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodlerCS.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodlerCS.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodlerCS.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodlerCS.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodlerCS.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodlerCS.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodlerCS.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);

                    // Card-share block. Its container later gets the parsed DynamicCardShareBean
                    // as its tag, which extraClick reads when the block is tapped.
                    hodlerCS.dynamicCSRl = (RelativeLayout) view.findViewById(R.id.dynamic_card_share_rl);
                    hodlerCS.dynamicCSIv = (ImageView) view.findViewById(R.id.dynamic_card_share_img);
                    hodlerCS.dynamicCSNameTv = (TextView) view.findViewById(R.id.dynamic_card_share_name_tv);
                    hodlerCS.dynamicCSPositionTv = (TextView) view.findViewById(R.id.dynamic_card_share_position_tv);
                    hodlerCS.dynamicCSCompanyTv = (TextView) view.findViewById(R.id.dynamic_card_share_company_tv);

                    view.setTag(hodlerCS);
                    hodlerCS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_SHARE_NEWS:
                    hodlerNS = new DynamicListItemHodlerNewsShare();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_news_share_item, viewGroup, false);
                    hodlerNS.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodlerNS.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodlerNS.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodlerNS.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodlerNS.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodlerNS.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodlerNS.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodlerNS.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);

                    // News-share block. Its container later gets the parsed DynamicNewsShareBean
                    // as its tag for extraClick.
                    hodlerNS.dynamicNSRl = (RelativeLayout) view.findViewById(R.id.dynamic_news_rl);
                    hodlerNS.dynamicNSIv = (ImageView) view.findViewById(R.id.dynamic_news_img);
                    hodlerNS.dynamicNSDescriptionTv = (TextView) view.findViewById(R.id.dynamic_news_description);
                    view.setTag(hodlerNS);
                    hodlerNS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;

                // Relayed layouts hold the relayer's own header and buttons plus a nested block
                // for the original entry, whose views use the dynamic_diffusion ids.
                case TYPE_DUFFUSION_TEXT:
                    hodler5 = new DynamicListItemHodler5();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_duffusion_text_item, viewGroup, false);
                    hodler5.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler5.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler5.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler5.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler5.dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
                    hodler5.dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
                    hodler5.dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
                    hodler5.dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                    hodler5.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler5.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler5.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler5.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler5);
                    hodler5.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_IMG:
                    hodler6 = new DynamicListItemHodler6();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_duffusion_image_item, viewGroup, false);
                    hodler6.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler6.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler6.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler6.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler6.dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
                    hodler6.dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
                    hodler6.dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
                    hodler6.dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                    // This grid shows the original entry's images (feedinfo.images), not the
                    // relayer's.
                    hodler6.dynamicDiffusionImageGv = (ImageGridView) view.findViewById(R.id.dynamic_diffusion_image_gv);
                    hodler6.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler6.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler6.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler6.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler6);
                    hodler6.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_CARD:
                    hodler7 = new DynamicListItemHodler7();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_duffusion_card_item, viewGroup, false);
                    hodler7.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler7.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler7.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler7.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler7.dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
                    hodler7.dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
                    hodler7.dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
                    hodler7.dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                    // Exchange views for the original entry, filled from feedinfo.userinfo in
                    // DynamicListItemHodler7.updateUI.
                    hodler7.dynamicDiffusionVisitingCardExchangeRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_visiting_card_exchange_rl);
                    hodler7.dynamicDiffusionAvatar1Iv = (ImageView) view.findViewById(R.id.dynamic_diffusion_avatar1_iv);
                    hodler7.dynamicDiffusionAvatar2Iv = (ImageView) view.findViewById(R.id.dynamic_diffusion_avatar2_iv);
                    hodler7.dynamicDiffusionExchangeNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_exchange_name_tv);
                    hodler7.dynamicDiffusionExchangeDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_exchange_description_tv);
                    hodler7.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler7.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler7.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler7.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler7);
                    hodler7.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_SYSTEM:
                    hodler8 = new DynamicListItemHodler8();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_duffusion_system_item, viewGroup, false);
                    hodler8.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler8.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler8.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler8.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler8.dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
                    hodler8.dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
                    hodler8.dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
                    hodler8.dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                    // Multimedia views for the original entry, filled from feedinfo.images and
                    // feedinfo.supply.
                    hodler8.dynamicDiffusionMultimediaRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_multimedia_rl);
                    hodler8.dynamicDiffusionMultimediaIconIv = (ImageView) view.findViewById(R.id.dynamic_diffusion_multimedia_icon_iv);
                    hodler8.dynamicDiffusionMultimediaNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_multimedia_name_tv);
                    hodler8.dynamicDiffusionMultimediaDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_multimedia_description_tv);
                    hodler8.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler8.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler8.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler8.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);
                    view.setTag(hodler8);
                    hodler8.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_SHARE_CARD:
                    hodler_D_CS = new DynamicListItemHodler_D_CardShare();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_duffusion_card_share_item, viewGroup, false);
                    hodler_D_CS.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler_D_CS.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler_D_CS.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler_D_CS.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler_D_CS.dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
                    hodler_D_CS.dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
                    hodler_D_CS.dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
                    hodler_D_CS.dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                    hodler_D_CS.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler_D_CS.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler_D_CS.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler_D_CS.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);

                    // Card views of the relayed card share. The company text goes into the view
                    // with the _description_tv id, while the direct card-share layout uses a
                    // _company_tv id.
                    hodler_D_CS.dynamicDiffusionCardRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl_card_share_rl);
                    hodler_D_CS.dynamicDiffusionCardIv = (ImageView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_img);
                    hodler_D_CS.dynamicDiffusionCardNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_name_tv);
                    hodler_D_CS.dynamicDiffusionCardPositionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_position_tv);
                    hodler_D_CS.dynamicDiffusionCardCompanyTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_card_share_description_tv);

                    view.setTag(hodler_D_CS);
                    hodler_D_CS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_SHARE_NEWS:

                    hodler_D_NS = new DynamicListItemHodler_D_NewsShare();
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dynamic_listview_duffusion_news_share_item, viewGroup, false);
                    hodler_D_NS.dynamicAvatarIv = (ImageView) view.findViewById(R.id.dynamic_avatar_iv);
                    hodler_D_NS.dynamicNameTv = (TextView) view.findViewById(R.id.dynamic_name_tv);
                    hodler_D_NS.dynamicDescriptionTv = (TextView) view.findViewById(R.id.dynamic_description_tv);
                    hodler_D_NS.dynamicDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_description_spread_tv);
                    hodler_D_NS.dynamicDiffusionRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl);
                    hodler_D_NS.dynamicDiffusionNameTv = (TextView) view.findViewById(R.id.dynamic_diffusion_name_tv);
                    hodler_D_NS.dynamicDiffusionDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_tv);
                    hodler_D_NS.dynamicDiffusionDescriptionSpreadTv = (TextView) view.findViewById(R.id.dynamic_diffusion_description_spread_tv);
                    hodler_D_NS.dynamicReleaseTime = (TextView) view.findViewById(R.id.dynamic_release_time);
                    hodler_D_NS.dynamicOnlyRewardBtn = (Button) view.findViewById(R.id.dynamic_only_reward_btn);
                    hodler_D_NS.dynamicCommentBtn = (Button) view.findViewById(R.id.dynamic_comment_btn);
                    hodler_D_NS.dynamicDiffusionBtn = (Button) view.findViewById(R.id.dynamic_diffusion_btn);

                    // News views of the relayed news share, read from the ids under
                    // dynamic_diffusion_rl_news.
                    hodler_D_NS.dynamicDiffusionNewsRl = (RelativeLayout) view.findViewById(R.id.dynamic_diffusion_rl_news_rl);
                    hodler_D_NS.dynamicDiffusionNewsIv = (ImageView) view.findViewById(R.id.dynamic_diffusion_rl_news_img);
                    hodler_D_NS.dynamicDiffusionNewsDescriptionTv = (TextView) view.findViewById(R.id.dynamic_diffusion_rl_news_description);
                    view.setTag(hodler_D_NS);
                    hodler_D_NS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;

                // Cannot be reached with the current getItemViewType, which only returns the
                // twelve constants above; if it were reached, view would stay null.
                default:
                    break;

            }
        } else {

            // Recycled row: the tag holds the holder built for this same type, so only the data is
            // bound again. The row last showed a different entry, so any view that updateUI leaves
            // unset keeps that entry's content.
            switch (type) {
                case TYPE_TEXT:
                    hodler1 = (DynamicListItemHodler1) view.getTag();
                    hodler1.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_IMG:
                    hodler2 = (DynamicListItemHodler2) view.getTag();
                    hodler2.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_CARD:
                    hodler3 = (DynamicListItemHodler3) view.getTag();
                    hodler3.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_SYSTEM:
                    hodler4 = (DynamicListItemHodler4) view.getTag();
                    hodler4.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_SHARE_CARD:
                    hodlerCS = (DynamicListItemHodlerCardShare) view.getTag();
                    hodlerCS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_SHARE_NEWS:
                    hodlerNS = (DynamicListItemHodlerNewsShare) view.getTag();
                    hodlerNS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;

                case TYPE_DUFFUSION_TEXT:
                    hodler5 = (DynamicListItemHodler5) view.getTag();
                    hodler5.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_IMG:
                    hodler6 = (DynamicListItemHodler6) view.getTag();
                    hodler6.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_CARD:
                    hodler7 = (DynamicListItemHodler7) view.getTag();
                    hodler7.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_SYSTEM:
                    hodler8 = (DynamicListItemHodler8) view.getTag();
                    hodler8.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_SHARE_CARD:
                    hodler_D_CS = (DynamicListItemHodler_D_CardShare) view.getTag();
                    hodler_D_CS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                case TYPE_DUFFUSION_SHARE_NEWS:
                    hodler_D_NS = (DynamicListItemHodler_D_NewsShare) view.getTag();
                    hodler_D_NS.updateUI(viewGroup.getContext(), mDynamicListBean.list.get(i));
                    break;
                default:
                    break;

            }
        }


        // The row returned is either the one inflated above or the recycled one after rebinding;
        // it is null only through the default case.
        return view;
    }

    /**
     * One listener shared by every share row, direct and relayed. The tapped container's tag
     * chooses the action: a DynamicNewsShareBean opens the article and a DynamicCardShareBean
     * opens a card screen. A null tag or any other tag does nothing.
     */
    static View.OnClickListener extraClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The share holders' updateUI sets this tag, and clears it to null when extra_info
            // could not be parsed, so taps on such a row are ignored here.
            Object objBean = view.getTag();
            Context context = view.getContext();
            if (context != null) {
                // News: the shared fields are copied into an ArticleInfo, the form
                // SimpleWebViewActivity receives in its extras.
                if (objBean instanceof DynamicNewsShareBean) {
                    DynamicNewsShareBean bean = (DynamicNewsShareBean) objBean;
                    Intent intent = new Intent(view.getContext(), SimpleWebViewActivity.class);
                    InfoInterface infoInterface = new InfoInterface();
                    // ArticleCategory and ArticleInfo are inner classes, so each one needs an
                    // enclosing instance, which is why the outer.new form is used down the chain.
                    InfoInterface.ArticleCategory category = infoInterface.new ArticleCategory();
                    InfoInterface.ArticleCategory.ArticleInfo articleInfo = category.new ArticleInfo();
                    articleInfo.url = bean.newsURL;
                    articleInfo.thumbnail_pic_s = bean.newsImageURL;
                    articleInfo.title = bean.newsTitle;
                    Bundle bundle = new Bundle();
                    // The URL goes in twice, once alone under ARTICLE_URL and once inside the
                    // serialized ArticleInfo under ARTICLE_DATA, both keys taken from
                    // WebViewActivity.
                    bundle.putSerializable(WebViewActivity.ARTICLE_URL, articleInfo.url);
                    bundle.putSerializable(WebViewActivity.ARTICLE_DATA, articleInfo);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);
                } else if (objBean instanceof DynamicCardShareBean) {
                    // Card: whether the card belongs to the logged-in user decides between editing
                    // it and viewing its owner.
                    DynamicCardShareBean bean = (DynamicCardShareBean) objBean;
                    // The current user is read without a null check, so a logged-in user must
                    // exist whenever a card share can be tapped.
                    int myId = YunPianApplication.getApplication().getUser_2().getUserId();
                    // Own card: open the editor on the existing card, passed by its card id.
                    if (myId == bean.cardOwnerID) {
                        Intent it = new Intent();
                        it.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_EXIST_EDIT);
                        it.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
                        it.putExtra("card_id", bean.cardID);
                        it.setClass(view.getContext(), CardEditorActivity.class);
                        view.getContext().startActivity(it);
                    } else {
                        // Someone else's card: the detail screen is keyed by the owner's user id,
                        // not by the card id.
                        Intent it = new Intent(view.getContext(), CardDetailActivity.class);
                        it.putExtra("user_id", bean.cardOwnerID);
                        view.getContext().startActivity(it);
                    }
                }

            }
        }
    };

    /**
     * Holder for plain text rows. It only caches the child views; every field is filled by
     * updatePublicUI.
     */
    static class DynamicListItemHodler1 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
        }
    }

    /**
     * Holder for image rows. It keeps its own grid adapter so that rebinding a recycled row reuses
     * it.
     */
    static class DynamicListItemHodler2 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        ImageGridView dynamicImageGv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        DynamicListGridViewAdapter adapter;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            // The first bind creates the adapter and attaches it to the grid. Later binds of the
            // recycled row only hand it the new entry's image list.
            if (adapter == null) {
                adapter = new DynamicListGridViewAdapter(bean.images);
                dynamicImageGv.setAdapter(adapter);
            } else {
                adapter.setData(bean.images);
            }
        }
    }

    /**
     * Holder for card exchange rows: the shared header plus the two parties' avatars and the other
     * party's nickname.
     */
    static class DynamicListItemHodler3 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicVisitingCardExchangeRl;
        ImageView dynamicAvatar1Iv;
        ImageView dynamicAvatar2Iv;
        TextView dynamicExchangeNameTv;
        TextView dynamicExchangeDescriptionTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            // Requires bean.userinfo to be non-null. a_avatar goes to the first avatar view,
            // b_avatar to the second, and only b_nickname is written as text.
            ImageLoader.getInstance().displayImage(bean.userinfo.a_avatar, dynamicAvatar1Iv);
            ImageLoader.getInstance().displayImage(bean.userinfo.b_avatar, dynamicAvatar2Iv);
            dynamicExchangeNameTv.setText(bean.userinfo.b_nickname);
        }
    }

    /**
     * Holder for system multimedia rows: the shared header plus an icon, a title and a content
     * line taken from the entry.
     */
    static class DynamicListItemHodler4 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicMultimediaRl;
        ImageView dynamicMultimediaIconIv;
        TextView dynamicMultimediaNameTv;
        TextView dynamicMultimediaDescriptionTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            // Requires bean.images and bean.supply to be non-null. The icon is loaded only when
            // there is exactly one image. With none or several, the icon view is cleared.
            if (bean.images.size() == 1)
                ImageLoader.getInstance().displayImage(bean.images.get(0), dynamicMultimediaIconIv);
            else
                ImageLoader.getInstance().displayImage(null, dynamicMultimediaIconIv);
            dynamicMultimediaNameTv.setText(bean.supply.title);
            dynamicMultimediaDescriptionTv.setText(bean.supply.content);
        }
    }


    /**
     * Holder for card-share rows. The card details come from the entry's extra_info, which is
     * parsed once and cached on the bean.
     */
    static class DynamicListItemHodlerCardShare {//名片分享
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicCSRl;
        ImageView dynamicCSIv;
        TextView dynamicCSNameTv;
        TextView dynamicCSPositionTv;
        TextView dynamicCSCompanyTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            // Parses only when nothing is cached yet. The result stays in bean.extraObj, so
            // scrolling back to the entry does not parse it again; a null result is parsed again
            // on the next bind.
            if (bean.extraObj == null)
                bean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.extra_info), DynamicCardShareBean.class);
            if (bean.extraObj != null) {
                DynamicCardShareBean extraBean = (DynamicCardShareBean) bean.extraObj;
                // The container's tag is what extraClick reads to choose where a tap goes.
                dynamicCSRl.setTag(bean.extraObj);
                String url = extraBean.cardImageURL;
                // An empty URL or an empty text field leaves its view untouched, so on a recycled
                // row that view keeps the previous entry's image or text.
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(url, dynamicCSIv);
                }
                String name = extraBean.cardName;
                if (!TextUtils.isEmpty(name))
                    dynamicCSNameTv.setText(name);
                String position = extraBean.cardJob;
                if (!TextUtils.isEmpty(position))
                    dynamicCSPositionTv.setText(position);
                String company = extraBean.cardCompany;
                if (!TextUtils.isEmpty(company))
                    dynamicCSCompanyTv.setText(company);
                // The shared extraClick is set on every bind, so it is present whichever entry the
                // row shows now.
                dynamicCSRl.setOnClickListener(extraClick);
            } else {
                // With no parsed card the tag is cleared, so extraClick ignores taps on this row
                // even if an earlier bind attached it.
                dynamicCSRl.setTag(null);
            }
        }
    }

    /**
     * Holder for news-share rows. The news image and title come from extra_info, which is parsed
     * once and cached on the bean.
     */
    static class DynamicListItemHodlerNewsShare {//新闻分享
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicNSRl;
        ImageView dynamicNSIv;
        TextView dynamicNSDescriptionTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            // Same lazy parse as the card share, but into DynamicNewsShareBean. The cached
            // extraObj is cast to that class below, so a bean only ever caches the share type its
            // layout expects.
            if (bean.extraObj == null)
                bean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.extra_info), DynamicNewsShareBean.class);
            if (bean.extraObj != null) {
                DynamicNewsShareBean extraBean = (DynamicNewsShareBean) bean.extraObj;
                // Tagging the container with the parsed news lets extraClick build the article for
                // the web page.
                dynamicNSRl.setTag(bean.extraObj);
                String url = extraBean.newsImageURL;
                // An empty image URL or an empty title leaves the view as the previous entry left
                // it on a recycled row.
                if (!TextUtils.isEmpty(url)) {
                    ImageLoader.getInstance().displayImage(url, dynamicNSIv);
                }
                String title = extraBean.newsTitle;
                if (!TextUtils.isEmpty(title))
                    dynamicNSDescriptionTv.setText(title);

                dynamicNSRl.setOnClickListener(extraClick);

            } else {
                // Without parsed news the tag is cleared, so extraClick does nothing for this row.
                dynamicNSRl.setTag(null);
            }
        }
    }

    /**
     * Holder for relayed text rows. getItemViewType also sends here relays whose original is
     * missing or has an inner type with no relayed layout.
     */
    static class DynamicListItemHodler5 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            // A null feedinfo means the original entry is gone. The nested block then shows a
            // fixed notice in the name view and hides the text and its expand label.
            if (bean.feedinfo != null) {
                updateDiffusionPublicUI(context, dynamicDiffusionNameTv, dynamicDiffusionDescriptionTv, dynamicDiffusionDescriptionSpreadTv, bean);
            } else {
                //动态信息已被删除-该动态已经删除
                dynamicDiffusionNameTv.setText("该动态已经删除");
                // updateDiffusionPublicUI makes these two views visible again, so a recycled row
                // recovers when it later shows a relay whose original still exists.
                dynamicDiffusionDescriptionTv.setVisibility(View.GONE);
                dynamicDiffusionDescriptionSpreadTv.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Holder for relayed image rows. updateUI reads bean.feedinfo and its images directly, so
     * feedinfo must be present.
     */
    static class DynamicListItemHodler6 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        ImageGridView dynamicDiffusionImageGv;

        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        DynamicListGridViewAdapter adapter;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            updateDiffusionPublicUI(context, dynamicDiffusionNameTv, dynamicDiffusionDescriptionTv, dynamicDiffusionDescriptionSpreadTv, bean);
            // As in DynamicListItemHodler2: the adapter is created on the first bind, and later
            // binds of the recycled row only swap in the original entry's images.
            if (adapter == null) {
                adapter = new DynamicListGridViewAdapter(bean.feedinfo.images);
                dynamicDiffusionImageGv.setAdapter(adapter);
            } else {
                adapter.setData(bean.feedinfo.images);
            }
        }
    }

    /**
     * Holder for relayed card exchange rows. updateUI reads bean.feedinfo.userinfo directly, so
     * both must be present.
     */
    static class DynamicListItemHodler7 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionVisitingCardExchangeRl;
        ImageView dynamicDiffusionAvatar1Iv;
        ImageView dynamicDiffusionAvatar2Iv;

        TextView dynamicDiffusionExchangeNameTv;
        TextView dynamicDiffusionExchangeDescriptionTv;

        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            updateDiffusionPublicUI(context, dynamicDiffusionNameTv, dynamicDiffusionDescriptionTv, dynamicDiffusionDescriptionSpreadTv, bean);

            // Same layout as a direct exchange: a_avatar and b_avatar go to the two avatar views,
            // and b_nickname is the only text set.
            ImageLoader.getInstance().displayImage(bean.feedinfo.userinfo.a_avatar, dynamicDiffusionAvatar1Iv);
            ImageLoader.getInstance().displayImage(bean.feedinfo.userinfo.b_avatar, dynamicDiffusionAvatar2Iv);
            dynamicDiffusionExchangeNameTv.setText(bean.feedinfo.userinfo.b_nickname);
        }
    }

    /**
     * Holder for relayed system rows, built like DynamicListItemHodler4 but reading images and
     * supply from bean.feedinfo.
     */
    static class DynamicListItemHodler8 {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;

        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionMultimediaRl;
        ImageView dynamicDiffusionMultimediaIconIv;
        TextView dynamicDiffusionMultimediaNameTv;
        TextView dynamicDiffusionMultimediaDescriptionTv;

        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        void updateUI(Context context, DynamicBean bean) {

            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            updateDiffusionPublicUI(context, dynamicDiffusionNameTv, dynamicDiffusionDescriptionTv, dynamicDiffusionDescriptionSpreadTv, bean);

            // Requires feedinfo.images and feedinfo.supply to be non-null. With exactly one image
            // it becomes the icon; with none or several, the icon is loaded with null.
            if (bean.feedinfo.images.size() == 1)
                ImageLoader.getInstance().displayImage(bean.feedinfo.images.get(0), dynamicDiffusionMultimediaIconIv);
            else
                ImageLoader.getInstance().displayImage(null, dynamicDiffusionMultimediaIconIv);
            dynamicDiffusionMultimediaNameTv.setText(bean.feedinfo.supply.title);
            dynamicDiffusionMultimediaDescriptionTv.setText(bean.feedinfo.supply.content);
        }
    }

    /**
     * Holder for relayed card shares. The card comes from the original entry's extra_info and is
     * cached on feedinfo.extraObj rather than on the relaying bean.
     */
    static class DynamicListItemHodler_D_CardShare {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        RelativeLayout dynamicDiffusionCardRl;
        ImageView dynamicDiffusionCardIv;
        TextView dynamicDiffusionCardNameTv;
        TextView dynamicDiffusionCardPositionTv;
        TextView dynamicDiffusionCardCompanyTv;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            updateDiffusionPublicUI(context, dynamicDiffusionNameTv, dynamicDiffusionDescriptionTv, dynamicDiffusionDescriptionSpreadTv, bean);
            // With no feedinfo the card block is left as the row last showed it.
            if (bean.feedinfo != null) {
                // Parses once per original entry, just as the direct card share does with its own
                // bean.
                if (bean.feedinfo.extraObj == null)
                    bean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.feedinfo.extra_info), DynamicCardShareBean.class);
                if (bean.feedinfo.extraObj != null) {
                    DynamicCardShareBean extraBean = (DynamicCardShareBean) bean.feedinfo.extraObj;
                    // extraClick reads this tag, so a tap opens the original card's editor or
                    // detail screen.
                    dynamicDiffusionCardRl.setTag(bean.feedinfo.extraObj);
                    String url = extraBean.cardImageURL;
                    // Empty fields are skipped, so on a recycled row they keep the previous
                    // content.
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().displayImage(url, dynamicDiffusionCardIv);
                    }
                    String name = extraBean.cardName;
                    if (!TextUtils.isEmpty(name))
                        dynamicDiffusionCardNameTv.setText(name);
                    String position = extraBean.cardJob;
                    if (!TextUtils.isEmpty(position))
                        dynamicDiffusionCardPositionTv.setText(position);
                    String company = extraBean.cardCompany;
                    if (!TextUtils.isEmpty(company))
                        dynamicDiffusionCardCompanyTv.setText(company);
                    dynamicDiffusionCardRl.setOnClickListener(extraClick);
                } else {
                    // No parsed card: clearing the tag makes extraClick ignore taps on the block.
                    dynamicDiffusionCardRl.setTag(null);
                }
            }
        }
    }

    /**
     * Holder for relayed news shares. The news is parsed from the original entry's extra_info and
     * cached on feedinfo.extraObj.
     */
    static class DynamicListItemHodler_D_NewsShare {
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;
        TextView dynamicDescriptionTv;
        TextView dynamicDescriptionSpreadTv;
        RelativeLayout dynamicDiffusionRl;
        TextView dynamicDiffusionNameTv;
        TextView dynamicDiffusionDescriptionTv;
        TextView dynamicDiffusionDescriptionSpreadTv;
        TextView dynamicReleaseTime;
        Button dynamicOnlyRewardBtn;
        Button dynamicCommentBtn;
        Button dynamicDiffusionBtn;

        RelativeLayout dynamicDiffusionNewsRl;
        ImageView dynamicDiffusionNewsIv;
        TextView dynamicDiffusionNewsDescriptionTv;

        void updateUI(Context context, DynamicBean bean) {
            updatePublicUI(context, dynamicOnlyRewardBtn, dynamicCommentBtn, dynamicDiffusionBtn, dynamicAvatarIv, dynamicNameTv, dynamicDescriptionTv, dynamicDescriptionSpreadTv, dynamicReleaseTime, bean);
            updateDiffusionPublicUI(context, dynamicDiffusionNameTv, dynamicDiffusionDescriptionTv, dynamicDiffusionDescriptionSpreadTv, bean);
            if (bean.feedinfo != null) {
                // Parses only when nothing is cached, and casts to DynamicNewsShareBean below,
                // matching the layout that getItemViewType picked for inner code 7.
                if (bean.feedinfo.extraObj == null)
                    bean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.feedinfo.extra_info), DynamicNewsShareBean.class);
                if (bean.feedinfo.extraObj != null) {
                    DynamicNewsShareBean extraBean = (DynamicNewsShareBean) bean.feedinfo.extraObj;
                    // Tagging with the original's news lets extraClick open that article.
                    dynamicDiffusionNewsRl.setTag(bean.feedinfo.extraObj);
                    String url = extraBean.newsImageURL;
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().displayImage(url, dynamicDiffusionNewsIv);
                    }
                    String title = extraBean.newsTitle;
                    if (!TextUtils.isEmpty(title))
                        dynamicDiffusionNewsDescriptionTv.setText(title);
                    dynamicDiffusionNewsRl.setOnClickListener(extraClick);
                } else {
                    // No parsed news: the cleared tag makes extraClick do nothing.
                    dynamicDiffusionNewsRl.setTag(null);
                }
            }
        }
    }

    /**
     * Binds the parts every row type shares: avatar, name, text with its two-line clamp, time, and
     * the reward, comment and relay buttons. Each clickable view gets the DynamicBean as its tag,
     * so the listener can recover the entry from the View alone. Click handlers are replaced on
     * every bind, so a recycled row never forwards a click for the entry it showed before.
     */
    static void updatePublicUI(Context context, Button dynamicOnlyRewardBtn, Button dynamicCommentBtn, Button dynamicDiffusionBtn, final ImageView dynamicAvatarIv, TextView dynamicNameTv, final TextView dynamicDescriptionTv, final TextView dynamicDescriptionSpreadTv, TextView dynamicReleaseTime, final DynamicBean bean) {

        //头像
        dynamicAvatarIv.setImageResource(R.drawable.dynamic_default_avatar);
        // The default avatar set just above replaces a recycled row's old avatar at once and stays
        // until the loader delivers this entry's image.
        ImageLoader.getInstance().displayImage(bean.avatar, dynamicAvatarIv);
        //姓名
        dynamicNameTv.setText(bean.name);
        //描述文本
        dynamicDescriptionTv.setText(bean.textCharSequence);
        // The line count is only known once the new text has been laid out, so the check is posted
        // to run after the view's pending layout instead of running now.
        dynamicDescriptionTv.post(new Runnable() {
            @Override
            public void run() {
                // More than two lines: clamp the text to two and show the expand label, whose
                // handler toggles between the full line count and two lines. Example: a five-line
                // text is clamped to two lines with the label shown, while a two-line text keeps
                // two lines and hides the label.
                if (dynamicDescriptionTv.getLineCount() > 2) {
                    dynamicDescriptionTv.setLines(2);
                    dynamicDescriptionSpreadTv.setText("全文");
                    dynamicDescriptionSpreadTv.setVisibility(View.VISIBLE);
                    dynamicDescriptionSpreadTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The label's own text holds the toggle state, so the collapsed state
                            // must use exactly this string.
                            if (dynamicDescriptionSpreadTv.getText().toString().equals("全文")) {
                                dynamicDescriptionTv.setLines(dynamicDescriptionTv.getLineCount());
                                dynamicDescriptionSpreadTv.setText("收起");
                            } else {
                                dynamicDescriptionTv.setLines(2);
                                dynamicDescriptionSpreadTv.setText("全文");
                            }
                        }
                    });
                } else {
                    // Two lines or fewer: set the height to the actual line count and hide the
                    // label, which also undoes a clamp left over from the row's previous entry.
                    dynamicDescriptionTv.setLines(dynamicDescriptionTv.getLineCount());
                    dynamicDescriptionSpreadTv.setVisibility(View.GONE);
                }
            }
        });
        //发布时间
        dynamicReleaseTime.setText(bean.time);

        // The tag is how mListener.clickAvatar finds the entry from the clicked view.
        dynamicAvatarIv.setTag(bean);
        dynamicAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mListener is read at click time, so a listener set after the row was bound still
                // receives the click.
                if (mListener != null)
                    mListener.clickAvatar(view);
            }
        });

        //只看打赏按钮
        dynamicOnlyRewardBtn.setTag(bean);
        // The reward-only button forwards the button itself; the entry comes from its tag.
        dynamicOnlyRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onlyReward(view);
            }
        });
        //评论按钮
        dynamicCommentBtn.setText(bean.comment + "");
        // The empty-string concatenation above makes the label a String; TextView.setText with a
        // bare int would look it up as a string resource id.
        dynamicCommentBtn.setTag(bean);
        dynamicCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.comment(view);
            }
        });
        //散播按钮
        dynamicDiffusionBtn.setTag(bean);
        // The relay button is the only one that does work before forwarding: it captures the
        // avatar first.
        dynamicDiffusionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots whatever the avatar view currently shows into bean.bitmap, which is
                // the default avatar if loading has not finished. The copy is made before caching
                // is switched off, which releases the drawing cache, and only then is diffusion
                // called.
                if (mListener != null) {
                    dynamicAvatarIv.setDrawingCacheEnabled(true);
                    bean.bitmap = Bitmap.createBitmap(dynamicAvatarIv.getDrawingCache());
                    dynamicAvatarIv.setDrawingCacheEnabled(false);
                    mListener.diffusion(view);
                }
            }
        });
    }

    /**
     * Binds the nested original-entry block of relayed rows with the same two-line clamp and
     * toggle as updatePublicUI. Requires bean.feedinfo to be non-null. It first makes the text and
     * its label visible again, undoing the hidden state that DynamicListItemHodler5 sets for a
     * deleted original.
     */
    static void updateDiffusionPublicUI(Context context, TextView dynamicDiffusionNameTv, final TextView dynamicDiffusionDescriptionTv,
                                        final TextView dynamicDiffusionDescriptionSpreadTv, final DynamicBean bean) {
        dynamicDiffusionDescriptionTv.setVisibility(View.VISIBLE);
        dynamicDiffusionDescriptionSpreadTv.setVisibility(View.VISIBLE);
        //散播辅助信息
        //姓名
        dynamicDiffusionNameTv.setText(bean.feedinfo.name);
        //描述文本
        dynamicDiffusionDescriptionTv.setText(bean.feedinfo.textCharSequence);
        // Posted for the same reason as in updatePublicUI: getLineCount is only meaningful after
        // layout.
        dynamicDiffusionDescriptionTv.post(new Runnable() {
            @Override
            public void run() {
                // Example: a four-line original is clamped to two lines with the label shown; a
                // one-line original keeps one line and hides the label.
                if (dynamicDiffusionDescriptionTv.getLineCount() > 2) {
                    dynamicDiffusionDescriptionTv.setLines(2);
                    dynamicDiffusionDescriptionSpreadTv.setText("全文");
                    dynamicDiffusionDescriptionSpreadTv.setVisibility(View.VISIBLE);
                    dynamicDiffusionDescriptionSpreadTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The label text is again the toggle state: the collapsed text expands
                            // to the view's line count, and anything else collapses back to two.
                            if (dynamicDiffusionDescriptionSpreadTv.getText().toString().equals("全文")) {
                                dynamicDiffusionDescriptionTv.setLines(dynamicDiffusionDescriptionTv.getLineCount());
                                dynamicDiffusionDescriptionSpreadTv.setText("收起");
                            } else {
                                dynamicDiffusionDescriptionTv.setLines(2);
                                dynamicDiffusionDescriptionSpreadTv.setText("全文");
                            }
                        }
                    });
                } else {
                    // Short text: the height is fixed to its real line count and the label hidden,
                    // clearing any clamp from the row's previous entry.
                    dynamicDiffusionDescriptionTv.setLines(dynamicDiffusionDescriptionTv.getLineCount());
                    dynamicDiffusionDescriptionSpreadTv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Writes the static field, so the listener is replaced for every adapter instance; null stops
     * all forwarding.
     */
    public void setListener(IDynamicListItemListener listener) {
        this.mListener = listener;
    }

    /**
     * Receives the clicked view from each row. The DynamicBean is in that view's tag, so an
     * implementation reads it from there.
     */
    public interface IDynamicListItemListener {
        /**
         * Tap on a row's avatar.
         */
        void clickAvatar(View view);

        /**
         * Tap on the reward-only button.
         */
        void onlyReward(View view);

        /**
         * Tap on the comment button, whose label shows the entry's comment value.
         */
        void comment(View view);

        /**
         * Called only after bean.bitmap has been set from the avatar view, so an implementation
         * can use the snapshot.
         */
        void diffusion(View view);
    }
}
