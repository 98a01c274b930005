/*
 * Backs a ListView of comments on a dynamic's detail page, reusing each row's views through a
 * holder stored in the row's tag. When the list is null or empty, the adapter still reports one
 * row and hides it, so the list shows nothing. The reply button passes its clicked view, tagged
 * with the comment, to the listener from setListener. Tapping an avatar opens the viewer's own
 * dynamics or the commenter's.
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

public class DynamicDetailsCommentListAdapter extends BaseAdapter {

    private List<DynamicCommentBean> mList;
    private IDynamicDetailsListItemListener mListener;

    public DynamicDetailsCommentListAdapter(List<DynamicCommentBean> list){
        mList = list;
    }
    @Override
    public int getCount() {
        // Reports one row for a null or empty list so that getView runs once and can hide that
        // single row.
        return (mList == null ||  mList.size() == 0) ? 1 : mList.size();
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
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged for the
     * ListView to redraw.
     */
    public void setData(List<DynamicCommentBean> list){
        mList = list;
    }

    /**
     * Appends to the current list and redraws, so mList must be non-null first.
     */
    public void addData(List<DynamicCommentBean> list){
        mList.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DynamicDetailsCommentListHolder holder ;

        // A new row is inflated and its views looked up once; a reused row gets its views back
        // from the holder tag.
        if(convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_details_viewpager_comment_item,parent,false);
            holder = new DynamicDetailsCommentListHolder();
            holder.commentAvatarIv = (ImageView)convertView.findViewById(R.id.dynamic_details_comment_avatar_iv);
            holder.commentNameTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_name_tv);
            holder.commentTimeTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_time_tv);
            holder.commentContentTv = (TextView) convertView.findViewById(R.id.dynamic_details_comment_content_tv);
            holder.commentReplyBtn = (Button) convertView.findViewById(R.id.dynamic_details_comment_reply_btn);
            convertView.setTag(holder);
        }else{
            holder = (DynamicDetailsCommentListHolder) convertView.getTag();
        }

        // The single placeholder row of an empty list is hidden instead of being bound.
        if(mList == null || mList.size() ==0){
            convertView.setVisibility(View.GONE);
        }else{
            convertView.setVisibility(View.VISIBLE);
            // The button's tag holds the comment, so reply(v) can tell which comment was chosen
            // from the view alone.
            holder.commentReplyBtn.setTag(mList.get(position));
            holder.commentReplyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null){
                        mListener.reply(v);
                    }
                }
            });

            // Sets the default avatar before the async load, so a reused row does not show the
            // previous commenter's picture while loading.
            holder.commentAvatarIv.setImageResource(R.drawable.dynamic_default_avatar);
            ImageLoader.getInstance().displayImage(mList.get(position).avatar, holder.commentAvatarIv);
            holder.commentAvatarIv.setTag(mList.get(position));
            holder.commentAvatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DynamicCommentBean bean = (DynamicCommentBean) view.getTag();
                    // Your own avatar opens MyDynamicActivity; anyone else's opens
                    // FriendDynamicActivity with the commenter's id as "uid".
                    if (bean.uid == ProviderFactory.getYunMoFangProviderCenter().getUid(view.getContext())) {
                        view.getContext().startActivity(new Intent(view.getContext(), MyDynamicActivity.class));
                    } else {
                        Intent intent = new Intent(view.getContext(), FriendDynamicActivity.class);
                        intent.putExtra("uid", bean.uid);
                        view.getContext().startActivity(intent);
                    }
                }
            });
            holder.commentNameTv.setText(mList.get(position).name);
            holder.commentTimeTv.setText(mList.get(position).time);

            // A reply gets the replied-to user's name as a prefix only when supplyuid is non-zero
            // and supplyuname is non-null, as in the nested comment list.
            if (mList.get(position).supplyuid != 0 && mList.get(position).supplyuname != null) {
                String content = "回复 " + mList.get(position).supplyuname + "：" + mList.get(position).text;
                holder.commentContentTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(parent.getContext(), content, true));
            } else {
                holder.commentContentTv.setText(ExpressionsUtils.convertNormalStringToSpannableString(parent.getContext(), mList.get(position).text, true));
            }
        }

        return convertView;
    }

    public void setListener(IDynamicDetailsListItemListener l){
        mListener = l;
    }
    /**
     * Callback for the reply button; the view passed in carries the DynamicCommentBean as its tag.
     */
    public static interface IDynamicDetailsListItemListener{

        void reply(View v);
    }

    static class DynamicDetailsCommentListHolder {
        ImageView commentAvatarIv;
        TextView commentNameTv;
        TextView commentTimeTv;
        TextView commentContentTv;
        Button commentReplyBtn;
    }
}
