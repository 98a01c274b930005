/*
 * Feeds a list of AreaEntity rows, sorted by sort_key, to an AdapterView: each row shows subTitle,
 * and the first row of each letter group also shows that letter as a header. setAreaData swaps the
 * list and refreshes. getView asks getViewType whether a row opens a group, and it forwards row
 * taps, by position, to the OnItemClickListener.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.AreaEntity;

import java.util.List;

public class SelectAreaAdapter extends BaseAdapter implements SectionIndexer {
	
    private static final String TAG = "SelectAreaAdapter";
    private static final int VIEW_HEADER = 1;
    private static final int VIEW_ITEM = 2;
    private List<AreaEntity> areaList;
    private LayoutInflater mInflater;
    private Context mContext;
	private OnItemClickListener callback;
    
    public SelectAreaAdapter(Context c, OnItemClickListener callback) {
        mInflater = LayoutInflater.from(c);
        mContext = c;
        this.callback = callback;
    }
    
	public interface OnItemClickListener {
    	void onItemClick(int position);
    }

    public void setAreaData(List<AreaEntity> l){
    	this.areaList = l;
        notifyDataSetChanged();
    }

    public int getCount() {
        // A list that was never set counts as empty, so no rows are requested before setAreaData.
        return (areaList == null) ? 0 : areaList.size();
    }

    public Object getItem(int position) {
    	return position>=areaList.size() ? null : areaList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	Log.d(TAG, "areaList="+areaList);
        // Each call inflates a fresh row, so nothing carries over from a recycled view.
        View view = mInflater.inflate(R.layout.area, parent, false);
        TextView tvArea = (TextView) view.findViewById(R.id.tvArea);
        TextView tvHeadName = (TextView) view.findViewById(R.id.tvHeadName);
        view.setTag(tvArea);
        
        if (position < areaList.size()) {
        	AreaEntity area = areaList.get(position);
        	Log.d(TAG, "subTitle="+area.subTitle);
        	tvArea.setText(area.subTitle);
        	int viewType = getViewType(area, position);
			// Keys of one character or none get "*" as the header; otherwise the header is the
			// first character, e.g. "beijing" gives "b".
			String headName = "*";
			   if(area.sort_key.length()>1){
				   headName = area.sort_key.substring(0, 1);
			   }
        	if (viewType == VIEW_HEADER) {
        		tvHeadName.setText(headName);
        		tvHeadName.setVisibility(View.VISIBLE);
        	} else {
        		tvHeadName.setVisibility(View.GONE);
        	}
        	
        	view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onItemClick(position);
				}
        	});
		}
        return view;
    }

	/**
	 * Keys shorter than two characters count as the empty string. Row 0 is compared with the empty
	 * string, so it is a header unless its own key is that short. Example: keys "baoding" then
	 * "beijing" both give "b", so row 1 is VIEW_ITEM.
	 */
	private int getViewType(AreaEntity area, int position) {
		String sort_key = area.sort_key;
        String headName = "";
        if(sort_key.length() >1){
        	headName = sort_key.substring(0, 1);
        }
        
        String pHeadName = "";
        if (position != 0) {
        	String pSort_key = areaList.get(position - 1).sort_key;
        	if(pSort_key.length() > 1){
        		pHeadName = pSort_key.substring(0, 1); 
        	}
        }
		int result = headName.compareTo(pHeadName);
        return result==0 ? VIEW_ITEM : VIEW_HEADER;
	}
    
	public Object[] getSections() {
		return new Object[0];
	}
	
	public int getPositionForSection(int section) {
		// section is compared as a character code; '↑' and '☆' get -1 at once.
		if (('↑' == section) || ('☆' == section)) {
            return -1;
        }
		if (areaList != null) {
			int index = 0;
			// Returns the counter at the first entry whose first sort_key character equals
			// section; the counter advances only for keys longer than one character.
			for (AreaEntity i : areaList) {
				if(i.sort_key.length() >1){
					 String headName = i.sort_key.substring(0, 1);
					 if (section == headName.charAt(0)) {
						 return index;
					 }
					 index++;
				}
			}
		}
		return -1;
	}
	
	public int getSectionForPosition(int position) {
		return areaList.size();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
