/*
 * Feeds a RecyclerView with one avatar image per URL string in urlList. The list is held by
 * reference, so the owner must notify the adapter after changing it. Each holder looks up its
 * image view once, and onBind loads the URL through CommonUtil.loadAvatar. The exception is
 * position 23, which always gets the R.drawable.avamore image and a background color instead of
 * its URL.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

public class PureAvatarAdapter extends RecyclerView.Adapter<PureAvatarAdapter.AvatarHolder> {

    private Context mContext;
    private List<String> urlList;

    public PureAvatarAdapter(Context context, List<String> urlList) {
        this.mContext = context;
        this.urlList = urlList;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_recycler_item_layout, null));
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        holder.onBind(urlList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return urlList.size();
    }

    public class AvatarHolder extends RecyclerView.ViewHolder {
        private ImageView imgView;

        public AvatarHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.ivUserPhoto);
        }

        public void onBind(String url, int position) {
            // At position 23 the passed URL is ignored, so in a list of 24 or more entries that
            // entry's URL is never loaded.
            if (position == 23) {
                // create special avatar
                CommonUtil.loadAvatar(imgView, null, null, R.drawable.avamore);
                imgView.setBackgroundColor(mContext.getResources().getColor(R.color.dynamic_bg));
            } else {
                CommonUtil.loadAvatar(imgView, url, null);
            }
        }
    }
}
