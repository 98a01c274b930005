/*
 * Binds CardHolderItem rows into the given layout, showing the head image, name and position, and
 * reuses views through a holder kept in each view's tag.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;

public class SearchResultAdapter extends ArrayAdapter<CardHolderItem> {
    private static final String TAG = SearchResultAdapter.class.getSimpleName();
    private int m_layout;
    private LayoutInflater mLayoutInflater;

    /**
     * Caches the three child views, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView position;

        ViewHolder(View v) {
            icon = (ImageView)v.findViewById(R.id.card_item_icon);
            name = (TextView)v.findViewById(R.id.card_item_name);
            position = (TextView)v.findViewById(R.id.card_item_position);
        }
    }

    public SearchResultAdapter(Context context, int layout, ArrayList<CardHolderItem> data) {
        super(context, layout, data);
        m_layout = layout;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vView = convertView;
        // Only a new view is inflated and tagged; recycled views already carry their holder, which
        // the lines below read back.
        if (vView == null) {
            vView = mLayoutInflater.inflate(m_layout, parent, false);
            // store the holder with the view.
            ViewHolder vh = new ViewHolder(vView);
            vView.setTag(vh);
        }
        CardHolderItem cardBoxItem = getItem(position);

        ViewHolder vh = (ViewHolder)vView.getTag();
        // Image loading is left to CommonUtil, using the item's URL.
        CommonUtil.setHeadImage(vh.icon, cardBoxItem.headImgUrl, null);
        Log.d("bindView", "url=" + cardBoxItem.headImgUrl);
        vh.name.setText(cardBoxItem.name);
        vh.position.setText(cardBoxItem.position);
        return vView;
    }
}
