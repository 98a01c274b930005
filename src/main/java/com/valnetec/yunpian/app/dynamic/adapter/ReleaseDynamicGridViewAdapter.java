/*
 * Shows a grid of image paths in which the last list entry is always drawn as an "add picture"
 * cell rather than a photo, so a list of N photos plus one trailing entry fills N+1 cells. getView
 * loads each photo through ImageLoader and gives every photo cell a delete button whose tag is its
 * position. The shared deleteClick listener uses that tag to remove the entry and refresh the
 * grid. The list is held by reference, so deletions also change the caller's list.
 */
package com.valnetec.yunpian.app.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.iInterface.ItemSelectCallBack;
import com.valnetec.yunpian.app.dynamic.photo.ImageLoader;

import java.util.List;

public class ReleaseDynamicGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mList;

    /**
     * Cap on photos: once the trailing add cell sits at this index, the add icon is hidden.
     */
    private int maxCount = 9;
    
    private ItemSelectCallBack callBack;
    public void setCallBack(ItemSelectCallBack callBack) {
		this.callBack = callBack;
	}
    
    public ReleaseDynamicGridViewAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    
    /**
     * Only swaps the reference and does not refresh, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<String> list){
    	this.mList=list;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    View.OnClickListener deleteClick=new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The tag is the position set in getView; unboxing to int makes the next call
            // List.remove(int), removing by index rather than by value.
            int position = (Integer)v.getTag();
            mList.remove(position);
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReleaseDynamicIconViewHolder iconViewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.dynamic_releasedynamic_gridview_item, parent, false);
            iconViewHolder = new ReleaseDynamicIconViewHolder();
            iconViewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.icon_iv);
            iconViewHolder.deleteImageView = (ImageView) convertView.findViewById(R.id.icon_Delete);
            convertView.setTag(iconViewHolder);
        } else {
            iconViewHolder = (ReleaseDynamicIconViewHolder) convertView.getTag();
        }

        iconViewHolder.iconImageView.setVisibility(View.VISIBLE);
        iconViewHolder.deleteImageView.setVisibility(View.VISIBLE);
        // The value stored in the final entry is never loaded; that cell is always the add slot.
        // With 3 photos the list has 4 entries: positions 0 to 2 load images and position 3 shows
        // the add icon.
        if (position == mList.size() - 1) {
        	iconViewHolder.iconImageView.setImageResource(R.drawable.dt_addpic);
        	
        	// With maxCount 9 and 9 photos, the add slot is at index 9, so it is hidden to stop
        	// further additions.
        	if(position==maxCount){
        		iconViewHolder.iconImageView.setVisibility(View.GONE);
        	}
        	
        	iconViewHolder.deleteImageView.setVisibility(View.GONE);
        	
        	// Fires on every bind of the add cell, so it can run many times per layout pass.
        	if(callBack!=null){
        		callBack.onItemSelect();
        	}
			
		}
        else{
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mList.get(position), iconViewHolder.iconImageView);
		}
        
        // Reset on every bind because recycled views keep the tag of their previous position.
        iconViewHolder.deleteImageView.setTag(position);
        iconViewHolder.deleteImageView.setOnClickListener(deleteClick);
        
        return convertView;
    }

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	static class ReleaseDynamicIconViewHolder {
	    ImageView iconImageView;
	    ImageView deleteImageView;
	}
}
