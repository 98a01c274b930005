/*
 * Lists only the reward records of a post's details screen, one row per DynamicCommentBean showing
 * avatar, name, time and the rewarded amount. The list reference is shared by setData, addData and
 * getView. A null or empty list still reports one row, which getView hides instead of binding.
 * Tapping an avatar routes to the viewer's own page or to the tapped user's page.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.FriendDynamicActivity;
import com.valnetec.yunpian.app.dynamic.MyDynamicActivity;
import com.valnetec.yunpian.app.dynamic.http.bean.DynamicCommentBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** 动态详情仅打赏记录列表数据适配器 */
public class DynamicDetailsOnlyRewardRecordListAdapter extends BaseAdapter {

    /**
     * Row data. Null or empty is allowed and produces one hidden placeholder row.
     */
    private List<DynamicCommentBean> mList;

    public DynamicDetailsOnlyRewardRecordListAdapter(List<DynamicCommentBean> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // Example: 5 records give 5 rows. A null or empty list gives 1, and getView makes that row
        // GONE.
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
     * Replaces the reference only. Nothing redraws until notifyDataSetChanged is called elsewhere.
     */
    public void setData(List<DynamicCommentBean> list) {
        mList = list;
    }

    /**
     * Adds to the list currently held, which must be non-null and accept addAll. It then triggers
     * a rebind of the visible rows.
     */
    public void addData(List<DynamicCommentBean> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DynamicDetailsCommentListHolder holder;
        if (convertView == null) {
            // Uses its own reward-record layout; the holder stores its views on the row's tag for
            // reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_details_viewpager_onlyrewardrecord_item, parent, false);
            holder = new DynamicDetailsCommentListHolder();
            holder.commentAvatarIv = (ImageView) convertView.findViewById(R.id.dynamic_details_comment_avatar_iv);
            holder.commentNameTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_name_tv);
            holder.commentTimeTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_time_tv);
            holder.commentRewardTv = (TextView) convertView.findViewById(R.id.dynamic_details_reward_tv);
            convertView.setTag(holder);
        } else {
            holder = (DynamicDetailsCommentListHolder) convertView.getTag();
        }
        if (mList == null || mList.size() == 0) {
            // No records: the placeholder row is collapsed instead of showing stale or empty
            // fields.
            convertView.setVisibility(View.GONE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // The default image is set before the async load, so recycled rows do not flash the
            // previous avatar.
            holder.commentAvatarIv.setImageResource(R.drawable.dynamic_default_avatar);
            ImageLoader.getInstance().displayImage(mList.get(position).avatar, holder.commentAvatarIv);
            // The tag carries the bean into the click handler, keeping clicks correct after the
            // row is recycled.
            holder.commentAvatarIv.setTag(mList.get(position));
            holder.commentAvatarIv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    DynamicCommentBean bean = (DynamicCommentBean) v.getTag();
                    // A uid equal to the current user's opens their own page. Others open the
                    // friend page with the uid passed as the "uid" extra.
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
            holder.commentNameTv.setText(mList.get(position).name);
            holder.commentTimeTv.setText(mList.get(position).time);
            // Prefixes the amount with a plus sign, e.g. num 5 is shown as "+5".
            holder.commentRewardTv.setText("+" + mList.get(position).num);
        }
        return convertView;
    }

    static class DynamicDetailsCommentListHolder {
        ImageView commentAvatarIv;
        TextView commentNameTv;
        TextView commentTimeTv;
        TextView commentRewardTv;
    }
}
