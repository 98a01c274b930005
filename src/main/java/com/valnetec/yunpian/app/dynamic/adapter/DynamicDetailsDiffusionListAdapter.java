/*
 * Feeds the diffusion section of a post's details screen, reusing the comment row layout for each
 * entry. The list is shared by reference between setData, addData and getView. getCount never
 * reports fewer than one row, so a null or empty list still yields one row, and getView hides it.
 * A non-empty list fills each row with avatar, name, time and expression-rendered text. Tapping an
 * avatar opens either the viewer's own post page or the other user's page.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.FriendDynamicActivity;
import com.valnetec.yunpian.app.dynamic.MyDynamicActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 动态详情转发区数据适配器 */
public class DynamicDetailsDiffusionListAdapter extends BaseAdapter {

    /**
     * Backing rows. It may be null, in which case getCount still returns 1 and getView hides that
     * single row.
     */
    private List<DynamicCommentBean> mList;

    public DynamicDetailsDiffusionListAdapter(List<DynamicCommentBean> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // Example: 3 items give 3 rows. A null or empty list gives 1 placeholder row, which
        // getView sets to GONE.
        return mList == null || mList.size() == 0 ? 1 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps in the new list without calling notifyDataSetChanged, so the visible rows change only
     * after the caller notifies or the list redraws.
     */
    public void setData(List<DynamicCommentBean> list) {
        mList = list;
    }

    /**
     * Appends into whatever list object is currently held, so that list must be non-null and
     * modifiable. Then it asks the ListView to rebind.
     */
    public void addData(List<DynamicCommentBean> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicDetailsCommentListHolder holder;
        if (convertView == null) {
            // The holder caches the child views on the row's tag, so recycled rows skip the
            // findViewById lookups.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_details_viewpager_comment_item, parent, false);
            holder = new DynamicDetailsCommentListHolder();
            holder.diffusionAvatarIv = (ImageView) convertView.findViewById(R.id.dynamic_details_comment_avatar_iv);
            holder.diffusionNameTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_name_tv);
            holder.diffusionTimeTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_time_tv);
            holder.diffusionContentTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_content_tv);
            holder.diffusionReplyBtn = (Button) convertView.findViewById(R.id.dynamic_details_comment_reply_btn);
            convertView.setTag(holder);
        } else {
            holder = (DynamicDetailsCommentListHolder) convertView.getTag();
        }
        if (mList == null || mList.size() == 0) {
            // Empty data: the single placeholder row is hidden rather than filled.
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The shared comment layout carries a reply button that diffusion rows never show.
            holder.diffusionReplyBtn.setVisibility(View.GONE);
            // Resets to the default avatar first, so a recycled row does not show the previous
            // user's image while the loader fetches the new one.
            holder.diffusionAvatarIv.setImageResource(R.drawable.dynamic_default_avatar);
            ImageLoader.getInstance().displayImage(mList.get(position).avatar, holder.diffusionAvatarIv);
            // The bean is stored on the view's tag, so the click handler reads the row bound at
            // click time rather than a captured position.
            holder.diffusionAvatarIv.setTag(mList.get(position));
            holder.diffusionAvatarIv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DynamicCommentBean bean = (DynamicCommentBean) v.getTag();
                    // If the uid matches the provider center's uid for this context, the user's
                    // own page opens. Any other uid is sent as the "uid" extra to the friend page.
                    if (bean.uid == ProviderFactory.getYunMoFangProviderCenter().getUid(v.getContext())) {
                        Intent intent = new Intent(v.getContext(), MyDynamicActivity.class);
                        v.getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(v.getContext(), FriendDynamicActivity.class);
                        intent.putExtra("uid", bean.uid);
                        v.getContext().startActivity(intent);
                    }
                }
            });
            holder.diffusionNameTv.setText(mList.get(position).name);
            holder.diffusionTimeTv.setText(mList.get(position).time);
            // The raw text passes through ExpressionsUtils so it displays as a spannable string
            // instead of plain text.
            holder.diffusionContentTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(parent.getContext(), mList.get(position).text, true));
        }
        return convertView;
    }

    static class DynamicDetailsCommentListHolder {
        ImageView diffusionAvatarIv;
        TextView diffusionNameTv;
        TextView diffusionTimeTv;
        TextView diffusionContentTv;
        Button diffusionReplyBtn;
    }
}
