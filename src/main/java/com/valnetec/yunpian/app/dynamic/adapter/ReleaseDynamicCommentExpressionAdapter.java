/*
 * Supplies one page of a 21-cell emoji grid. Cells 0 to 19 show emoji drawables looked up by name
 * for the page given at construction, and cell 20 always shows the delete icon. getView reuses
 * cells through a holder and tags each cell with its resource id under R.id.icon_iv, so a click
 * handler can read which image was picked.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.utils.ResourceHelper;

public class ReleaseDynamicCommentExpressionAdapter extends BaseAdapter {

    /**
     * 表情页的页码
     */
    private int mPage;

    public ReleaseDynamicCommentExpressionAdapter(int mPage) {
        this.mPage = mPage;
    }

    @Override
    public int getCount() {
        // Fixed at 20 emoji cells plus one delete cell per page.
        return 21;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpressionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamic_comment_expression_gridview_item, parent, false);
            holder = new ExpressionHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon_iv);
            convertView.setTag(holder);
        } else {
            holder = (ExpressionHolder) convertView.getTag();
        }
        //动态渲染表情
        int resId = getImageResourceId(parent.getContext(), position);
        holder.imageView.setImageResource(resId);
        // Uses a keyed tag because the plain tag already holds the ExpressionHolder.
        convertView.setTag(R.id.icon_iv, resId);
        return convertView;
    }

    /**
     * Offsets the cell by 20 per page and zero-pads the key to three digits before looking the
     * drawable up by name. Page 1, cell 5 gives key 25 and "f_static_025"; page 0, cell 3 gives
     * "f_static_003"; page 5, cell 0 gives "f_static_100".
     */
    private int getImageResourceId(Context context, int key) {
        int id = 0;
        if (key != 20) {
            key += mPage * 20;
            if (key < 10) {
                String name = "f_static_00" + key;
                id = ResourceHelper.getDrawableIdentifier(context, name);
            } else if (key < 100) {
                String name = "f_static_0" + key;
                id = ResourceHelper.getDrawableIdentifier(context, name);
            } else {
                String name = "f_static_" + key;
                id = ResourceHelper.getDrawableIdentifier(context, name);
            }
        } else {
            id = R.drawable.emotion_del_normal;
        }
        return id;
    }

    static class ExpressionHolder {
        ImageView imageView;
    }
}
