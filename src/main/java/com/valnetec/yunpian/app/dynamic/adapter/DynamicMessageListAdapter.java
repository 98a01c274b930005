/*
 * Lists the notifications a user received about their posts. Each row shows who acted, what they
 * did, when, and a preview of the post as either text or an image. The action (comment, reward or
 * share) is taken from the bean's type. All data arrives as one DynamicListBean through setData.
 * setData must run before the list asks for its count, because getCount dereferences that bean.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicListBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 动态消息数据适配器 */
public class DynamicMessageListAdapter extends BaseAdapter {

    /**
     * Set only through setData. getCount checks the inner list field for null but not this
     * reference itself.
     */
    private DynamicListBean mDynamicListBean;
    /**
     * 50dp converted to pixels. It stays 0 until the first setData converts it with the
     * application context; the zero check makes the conversion happen only once.
     */
    private int dip_50 = 0;

    @Override
    public int getCount() {
        // A bean whose list is null yields no rows.
        return mDynamicListBean.list == null ? 0 : mDynamicListBean.list.size();
    }

    @Override
    public Object getItem(int position) {
        return mDynamicListBean.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the data without notifying, so the caller triggers the redraw.
     */
    public void setData(DynamicListBean dynamicListBean) {
        mDynamicListBean = dynamicListBean;
        if(dip_50 == 0){
            dip_50 = DisplayUtil.dip2px(YunPianApplication.getApplication(), 50F);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicMessageListHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_message_listview_item, parent, false);
            holder = new DynamicMessageListHolder();
            holder.messageAvatarIv = (ImageView) convertView.findViewById(R.id.dynamic_avatar_iv);
            holder.messageNameTv = (TextView) convertView.findViewById(R.id.dynamic_name_tv);
            holder.messageDescriptionTv = (TextView) convertView.findViewById(R.id.dynamic_description_tv);
            holder.messageTimeTv = (TextView) convertView.findViewById(R.id.dynamic_release_time);
            holder.messageDesTv = (TextView) convertView.findViewById(R.id.dynamic_des);
            holder.messageDesIv = (ImageView) convertView.findViewById(R.id.dynamic_iv);
            convertView.setTag(holder);
        } else {
            holder = (DynamicMessageListHolder) convertView.getTag();
        }

        DynamicBean bean = mDynamicListBean.list.get(position);


        // Shows the default avatar before the async load, so recycled rows do not keep the
        // previous sender's picture.
        holder.messageAvatarIv.setImageResource(R.drawable.dynamic_default_avatar);
        ImageLoader.getInstance().displayImage(bean.bodyavatar, holder.messageAvatarIv);
        holder.messageNameTv.setText(bean.bodyname);
        // Type 1 reads as a comment and 2 as a reward. Every other value, e.g. 0 or 3, falls
        // through to the share text.
        if(bean.type == 1){
            holder.messageDescriptionTv.setText("评论了你的动态");
        }else if(bean.type == 2){
            holder.messageDescriptionTv.setText("打赏了你的动态");
        }else{
            holder.messageDescriptionTv.setText("分享了你的动态");
        }
        holder.messageTimeTv.setText(bean.time);
        // A null or empty image shows the text preview; otherwise only the image shows. Both
        // branches set both visibilities, so a recycled row never keeps the other state.
        if(TextUtils.isEmpty(bean.image)){
            holder.messageDesTv.setVisibility(View.VISIBLE);
            holder.messageDesIv.setVisibility(View.GONE);
            holder.messageDesTv.setText(bean.textCharSequence);
        } else {
            holder.messageDesTv.setVisibility(View.GONE);
            holder.messageDesIv.setVisibility(View.VISIBLE);
            CommonUtil.loadAvatar(holder.messageDesIv, bean.image, null);
        }


        return convertView;
    }

    static class DynamicMessageListHolder {

        ImageView messageAvatarIv;
        TextView messageNameTv;
        TextView messageDescriptionTv;
        TextView messageTimeTv;
        TextView messageDesTv;
        ImageView messageDesIv;
    }
}
