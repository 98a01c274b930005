/*
 * Binds a list of CardItem records to ListView rows, showing an image from data0, a title from
 * data1 and content from data2, each with a delete icon. The adapter keeps the caller's list
 * itself rather than a copy. A delete therefore changes the caller's data too. Pressing delete
 * opens a confirmation YunDialog. Confirming deletes the record, starts a remote sync, removes the
 * item from the shared list, redraws the rows and asks a hosting MyCardBackListActivity to
 * refresh.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.mine.MyCardBackListActivity;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;

import java.util.List;

public class MyCardBackListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CardItem> mCardBackItems;
    private Context mContext;
    /**
     * Holds only the most recently opened confirmation dialog, because its callbacks dismiss
     * through this field rather than through a local reference.
     */
    private YunDialog mYunDialog;

    /**
     * The list must be non-null, because getCount calls size on it without a check.
     */
    public MyCardBackListAdapter(Context context, List<CardItem> cardBackItems) {
        mContext = context;
        mCardBackItems = cardBackItems;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mCardBackItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mCardBackItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids of later rows shift down by one after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so findViewById runs only once for
        // each inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_my_card_back, parent, false);
            holder = new ViewHolder();
            holder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
            holder.tvCardBackTitle = (TextView) convertView.findViewById(R.id.tvCardBackTitle);
            holder.tvCardBackContent = (TextView) convertView.findViewById(R.id.tvCardBackContent);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the delete listener below captures this row's item, not whatever the
        // recycled view showed before.
        final CardItem cardBackItem = mCardBackItems.get(position);

        String imgUrl = cardBackItem.data0;

        // The requested size is a 100 dp square converted to pixels for this display.
        int imgWidth = DisplayUtil.dip2px(mContext, 100);
        int imgHeight = DisplayUtil.dip2px(mContext, 100);
		CommonUtil.setComIcon(holder.ivUserPhoto, imgUrl, imgWidth, imgHeight);

        String backTitle = cardBackItem.data1;
        // A null field is set to empty text so a recycled row never keeps the previous item's
        // title.
        if (backTitle != null) {
            holder.tvCardBackTitle.setText(backTitle);
        } else {
            holder.tvCardBackTitle.setText("");
        }

        String backContent = cardBackItem.data2;
        if (backContent != null) {
            holder.tvCardBackContent.setText(backContent);
        } else {
            holder.tvCardBackContent.setText("");
        }

        // The listener is replaced on every bind so a recycled row always deletes the item it
        // currently shows.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mYunDialog = new YunDialog(mContext, R.string.confirm_delete_card_back, R.string.btn_confim,
                        R.string.btn_cancel, new YunDialog.OnClickListener() {
                    @Override
                    public void commitClick(String strProofWords) {
                        mYunDialog.dismiss();
                        // The stored record is deleted and synced first. The in-memory list then
                        // loses the item and the rows are redrawn.
                        cardBackItem.delete();
                        RemoteSyncService.startActionSync(mContext);
                        mCardBackItems.remove(cardBackItem);
                        notifyDataSetChanged();
                        // The host is refreshed only when the context is that activity, so the
                        // adapter can still be used under other contexts.
                        if (mContext != null && mContext instanceof MyCardBackListActivity) {
                            ((MyCardBackListActivity) mContext).refreshUi();
                        }
                    }
                    @Override
                    public void cancelClick() {
                        mYunDialog.dismiss();
                    }
                });
                mYunDialog.show();
                mYunDialog.setTipInfo(null);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        public ImageView ivUserPhoto;
        public TextView tvCardBackTitle;
        public TextView tvCardBackContent;
        public ImageView ivDelete;
    }
}
