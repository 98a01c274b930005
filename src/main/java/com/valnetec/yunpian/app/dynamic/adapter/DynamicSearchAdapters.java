/*
 * Renders post search results by reusing the data and view-type logic inherited from
 * DynamicMainAdapters with compact search rows. getView maps each view type to one of five holder
 * classes and a layout, then binds the row through updateUI. The two HD types get their own
 * layout; every other type uses the default one. All holders share a base that loads the avatar
 * and description, and subclasses set the headline saying who shared what. The card holder lazily
 * parses card details and caches them on the bean.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCardShareBean;
import com.valnetec.yunpian.app.dynamic.http.utils.UniversalUtils;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class DynamicSearchAdapters extends DynamicMainAdapters{

    public DynamicSearchAdapters(List<DynamicBean> beanList, Context context) {
        super(beanList, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // getItem and getItemViewType come from DynamicMainAdapters. The type picks both the
        // holder class and, for the HD types, the layout.
        DynamicBean bean = getItem(i);

        int type = getItemViewType(i);
        BaseDynamicListSearchHolder holder;
        // The default layout serves every type except the two HD types, which override it in the
        // switch.
        int layoutId = R.layout.dynamic_search_item_dt;
        if(convertView==null){
            switch (type) {
                case TYPE_TEXT:
                case TYPE_IMG:
                case TYPE_CARD:
                case TYPE_SYSTEM:
                    holder = new NormalDynamicListSearchHolder();
                    break;
                case TYPE_SHARE_CARD:
                case TYPE_DIFFUSION_SHARE_CARD:
                    holder = new DynamicListSearchDiffusionCardHolder();
                    break;
                case TYPE_SHARE_NEWS:
                case TYPE_DIFFUSION_SHARE_NEWS:
                    holder = new DynamicListSearchDiffusionNewsHolder();
                    break;
                case TYPE_HD:
                case TYPE_DIFFUSION_HD:
                    layoutId = R.layout.dynamic_search_item_hd;
                    holder = new DynamicListSearchHD();
                    break;
                case TYPE_DIFFUSION_TEXT:
                case TYPE_DIFFUSION_IMG:
                case TYPE_DIFFUSION_CARD:
                case TYPE_DIFFUSION_SYSTEM:
                    holder = new DynamicListSearchDiffusionHolder();
                    break;
                default:
                    // An unrecognised type falls back to the plain holder and the default layout.
                    holder = new NormalDynamicListSearchHolder();
                    break;
            }
            // Inflation waits until after the switch so the HD cases can change layoutId first.
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
            holder.findView(convertView);
            convertView.setTag(holder);
        }else{
            // The recycled view's tag is cast to the holder class of the current type. This relies
            // on the recycled view having been built for a type that maps to the same holder.
            switch (type) {
                case TYPE_TEXT:
                case TYPE_IMG:
                case TYPE_CARD:
                case TYPE_SYSTEM:
                    holder = (NormalDynamicListSearchHolder) convertView.getTag();
                    break;
                case TYPE_SHARE_CARD:
                case TYPE_DIFFUSION_SHARE_CARD:
                    holder = (DynamicListSearchDiffusionCardHolder) convertView.getTag();
                    break;
                case TYPE_SHARE_NEWS:
                case TYPE_DIFFUSION_SHARE_NEWS:
                    holder = (DynamicListSearchDiffusionNewsHolder) convertView.getTag();
                    break;
                case TYPE_HD:
                case TYPE_DIFFUSION_HD:
                    holder = (DynamicListSearchHD) convertView.getTag();
                    break;
                case TYPE_DIFFUSION_TEXT:
                case TYPE_DIFFUSION_IMG:
                case TYPE_DIFFUSION_CARD:
                case TYPE_DIFFUSION_SYSTEM:
                    holder = (DynamicListSearchDiffusionHolder) convertView.getTag();
                    break;
                default:
                    holder = (NormalDynamicListSearchHolder) convertView.getTag();
                    break;
            }
        }

        // Every holder is bound by the same call; each subclass adds its own headline on top of
        // the base binding.
        holder.updateUI(bean);
        return convertView;
    }

    /**
     * Common holder: finds the three views present in both layouts and binds the avatar and
     * description. Subclasses extend findView or updateUI.
     */
    abstract static class BaseDynamicListSearchHolder {
        TextView dynamicDescriptionTv;
        ImageView dynamicAvatarIv;
        TextView dynamicNameTv;

        void findView(View convertView){
            dynamicAvatarIv = (ImageView) convertView.findViewById(R.id.dynamic_avatar_iv);
            dynamicNameTv = (TextView) convertView.findViewById(R.id.dynamic_name_tv);
            dynamicDescriptionTv = (TextView) convertView.findViewById(R.id.dynamic_des);
        }

        void updateUI(DynamicBean bean){
            dynamicDescriptionTv.setText(bean.textCharSequence);
            // The display name is handed to CommonUtil.loadAvatar together with the avatar URL.
            CommonUtil.loadAvatar(dynamicAvatarIv, bean.avatar, bean.name);
        }
    }

    static class NormalDynamicListSearchHolder extends BaseDynamicListSearchHolder{
        @Override
        void updateUI(DynamicBean bean) {
            super.updateUI(bean);
            // Plain posts have no headline, so the name line is hidden.
            dynamicNameTv.setVisibility(View.GONE);
        }
    }

    static class DynamicListSearchDiffusionHolder extends BaseDynamicListSearchHolder{

        @Override
        void updateUI(DynamicBean bean) {
            super.updateUI(bean);
            dynamicNameTv.setVisibility(View.VISIBLE);
            // With feedinfo, e.g. sharer A and original author B, the line reads A分享了B的动态. Without
            // feedinfo it reads A分享了动态.
            if (bean.feedinfo != null) {
                dynamicNameTv.setText(bean.name + "分享了" + bean.feedinfo.name + "的动态");
            } else {
                dynamicNameTv.setText(bean.name + "分享了动态");
            }
        }
    }

    static class DynamicListSearchHD extends BaseDynamicListSearchHolder{

        /**
         * Found through dynamic_fqr, an id looked up from the HD layout that this holder is
         * inflated with.
         */
        TextView dynamicFqrTv;

        @Override
        void findView(View convertView) {
            super.findView(convertView);
            dynamicFqrTv = (TextView) convertView.findViewById(R.id.dynamic_fqr);
        }

        @Override
        void updateUI(DynamicBean bean) {
            super.updateUI(bean);
            // Same wording pattern as the diffusion holder, with 活动 as the object, e.g. A分享了B的活动,
            // or A分享了活动 when feedinfo is null.
            if(bean.feedinfo != null){
                dynamicNameTv.setText(bean.name + "分享了" + bean.feedinfo.name + "的活动");
            } else {
                dynamicNameTv.setText(bean.name + "分享了活动");
            }
        }
    }

    static class DynamicListSearchDiffusionNewsHolder extends BaseDynamicListSearchHolder{

        @Override
        void updateUI(DynamicBean bean) {
            super.updateUI(bean);
            dynamicNameTv.setVisibility(View.VISIBLE);
            // News shares read A分享了B的新闻 when the original author is known, and A分享了新闻 otherwise.
            if(bean.feedinfo != null){
                dynamicNameTv.setText(bean.name + "分享了" + bean.feedinfo.name + "的新闻");
            } else {
                dynamicNameTv.setText(bean.name + "分享了新闻");
            }
        }
    }

    static class DynamicListSearchDiffusionCardHolder extends BaseDynamicListSearchHolder{

        @Override
        void updateUI(DynamicBean bean) {
            super.updateUI(bean);
            dynamicNameTv.setVisibility(View.VISIBLE);
            DynamicCardShareBean csBean;
            // A shared post takes its card details from the original in feedinfo; otherwise they
            // come from the bean itself.
            if(bean.feedinfo != null){
                // extra_info is UTF-8 decoded and parsed once, then cached in extraObj, so later
                // binds of the same bean skip parsing.
                if (bean.feedinfo.extraObj == null) {
                    bean.feedinfo.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.feedinfo.extra_info), DynamicCardShareBean.class);
                }
                csBean = (DynamicCardShareBean) bean.feedinfo.extraObj;
            } else {
                if (bean.extraObj == null) {
                    bean.extraObj = UniversalUtils.parseString(UniversalUtils.decodeByUTF8(bean.extra_info), DynamicCardShareBean.class);
                }
                csBean = (DynamicCardShareBean) bean.extraObj;
            }
            String cardName = "";
            // If parsing gave null, the card owner's name is dropped: A分享了名片 instead of A分享了C的名片.
            if (csBean != null) {
                cardName = csBean.cardName + "的";
            }
            dynamicNameTv.setText(bean.name + "分享了" + cardName +"名片");
        }
    }
}
