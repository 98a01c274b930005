/*
 * Backs a list of card holders: setCardHolderItems swaps in a new list and search string and
 * triggers a redraw, and getView then binds each row from that list. Each row highlights the
 * search string in the name and phone. A row shows a letter header whenever its initial differs
 * from the previous row's. The adapter keeps its own list rather than ArrayAdapter's storage, so
 * getCount and getItem are overridden to read it. As a SectionIndexer it reports no sections, but
 * it maps a character code to the first row whose initial has that code.
 */
package com.valnetec.yunpian.app.cardholder.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.cardholder.CardHolderItem;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardHolderAdapter extends ArrayAdapter<CardHolderItem> implements SectionIndexer {
	private static final String TAG = CardHolderAdapter.class.getSimpleName();
	/**
	 * Markers returned by getViewType; both kinds use the same layout, and getView only toggles
	 * the header view between them.
	 */
	private static final int VIEW_HEADER = 1;
	private static int VIEW_ITEM = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Replaced by reference in setCardHolderItems, not copied; getCount calls size on it, so it
	 * must not be null.
	 */
	private List<CardHolderItem> mCardHolderItems = new ArrayList<CardHolderItem>();
	private String mSearchStr = "";

	public CardHolderAdapter(Context context, int resourceId) {
		super(context, resourceId);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setCardHolderItems(List<CardHolderItem> items, String searchStr) {
		mCardHolderItems = items;
		mSearchStr = searchStr;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled rows carry their ViewHolder in the tag, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_card_holder, parent, false);
			viewHolder.tvCardItemHeader = (TextView) convertView.findViewById(R.id.tvCardItemHeader);
			viewHolder.ivUserPhoto      = (ImageView)convertView.findViewById(R.id.ivUserPhoto);
			viewHolder.tvUserName       = (TextView) convertView.findViewById(R.id.tvUserName);
			viewHolder.tvCompanyName    = (TextView) convertView.findViewById(R.id.tvCompanyName);
			viewHolder.tvUserPhone      = (TextView) convertView.findViewById(R.id.tvUserPhone);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CardHolderItem item = mCardHolderItems.get(position);
		int viewType = getViewType(item, position);
		
		String initial = "";
		// The initial is the first char of sort_key only when sort_key has at least two chars:
		// "li" gives "l", but "l" gives an empty initial; getViewType and getPositionForSection
		// use the same rule.
		if (item.sort_key.length() > 1) {
			initial = item.sort_key.substring(0, 1);
		}
		
		String head_img_url = item.headImgUrl;
		CommonUtil.setHeadImage(viewHolder.ivUserPhoto, head_img_url, null);
		
		int nameP = getMatchPosition(item.name);
		String name = TextUtils.htmlEncode(item.name);
		// The text is escaped, every literal occurrence of the search text is wrapped in a font
		// tag, and the result is then parsed as HTML.
		if (nameP >= 0 && (!"".equals(mSearchStr))) {
			// For name "A<B" and search "B", highlight yields "A&lt;" followed by "B" inside the
			// font tag.
			name = highlight(item.name);
			Log.i(TAG, "name :" + name);
		}
		viewHolder.tvUserName.setText(Html.fromHtml(name));
		
		int matchPosition = getMatchPosition(item.name);
		Log.i("matchPosition:", matchPosition + "");
		
		viewHolder.tvCompanyName.setText((item.companyName == null) ? "" : item.companyName);
		
		// A null phone becomes an empty string, so a recycled row never keeps the previous
		// contact's phone.
		String phone = (item.userPhone == null) ? null : TextUtils.htmlEncode(item.userPhone);
		if (item.userPhone != null) {
			int phoneP = getMatchPosition(item.userPhone);
			if (phoneP >= 0 && (!"".equals(mSearchStr))) {
				phone = highlight(item.userPhone);
			}
		} else {
			phone = "";
		}
		viewHolder.tvUserPhone.setText(Html.fromHtml(phone));
		
		// Both branches set visibility because a recycled view may still show the header from an
		// earlier row.
		if (viewType == VIEW_HEADER) {
			viewHolder.tvCardItemHeader.setText(initial);
			viewHolder.tvCardItemHeader.setVisibility(View.VISIBLE);
		} else {
			viewHolder.tvCardItemHeader.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Escapes text for Html.fromHtml and wraps every literal occurrence of mSearchStr in a font tag.
	 */
	private String highlight(String text) {
		// With an empty search string, indexOf would match at start forever without advancing, so
		// that case returns before the loop.
		if ("".equals(mSearchStr)) {
			return TextUtils.htmlEncode(text);
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int idx;
		// Each match resumes after its end, so matches never overlap: text "aaa" with search "aa"
		// matches once at 0, then start is 2 and the trailing "a" is appended escaped.
		while ((idx = text.indexOf(mSearchStr, start)) >= 0) {
			sb.append(TextUtils.htmlEncode(text.substring(start, idx)));
			sb.append("<font color='#17a1e6'>").append(TextUtils.htmlEncode(mSearchStr)).append("</font>");
			start = idx + mSearchStr.length();
		}
		sb.append(TextUtils.htmlEncode(text.substring(start)));
		return sb.toString();
	}

	/**
	 * Returns the index of the first literal occurrence of mSearchStr in str, or -1; for example
	 * "Zhang" with "an" gives 2.
	 */
	private int getMatchPosition(String str) {
		// the search text is matched literally, not as a regular expression
		Pattern pattern = Pattern.compile(Pattern.quote(mSearchStr));
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return str.indexOf(mSearchStr);
		}
		return -1;
	}
	
	/**
	 * A row is a header when its initial differs from the previous row's; row 0 is compared with
	 * an empty string, so it is a header unless its own initial is empty. Sort keys "li", "liu",
	 * "wang" give header, item, header, and "Li" after "li" starts a new header because the
	 * comparison is case-sensitive.
	 */
	private int getViewType(CardHolderItem item, int position) {
		String sortKey = item.sort_key;
		String initial = "";
		if (sortKey.length() > 1) {
			initial = sortKey.substring(0, 1);
		}
		
		String p_initial = "";
		if (position != 0) {
			String p_sortKey = mCardHolderItems.get(position-1).sort_key;
			if (p_sortKey.length() > 1) {
				p_initial = p_sortKey.substring(0, 1);
			}
		}
		return (initial.compareTo(p_initial) != 0) ? VIEW_HEADER : VIEW_ITEM;
	}
	
	public final class ViewHolder {
		public TextView  tvCardItemHeader;
		public ImageView ivUserPhoto;
		public TextView  tvUserName;
		public TextView  tvCompanyName;
		public TextView  tvUserPhone;
	}
	
	
    @Override  
    public Object[] getSections() {  
    	return new Object[0]; 
    }

    
	/**
	 * The superclass was built with no objects, so this count and getItem must read
	 * mCardHolderItems for getView's positions to match.
	 */
	@Override
	public int getCount() {
		return mCardHolderItems.size();
	}

	@Override
	public CardHolderItem getItem(int position) {
		return mCardHolderItems.get(position);
	}


	@Override
	public int getSectionForPosition(int i) {  
       return 0;  
	}

	
	@Override
	public int getPositionForSection(int section) {  
	    // These two section values return -1 without scanning the list.
	    if (8593 == section) {  
	       return -1;  
	    }  
	    if (9734 == section) {  
	       return -1;  
	    }  
	    // section is compared as a char code with each initial. pos advances for every item, so it
	    // is the row position. The first match wins, and -1 means no match.
	    int pos = 0;
	    // With sort keys "li" and "wang", section 'w' (119) returns 1, while 'W' returns -1
	    // because the char comparison is exact.
	    for(CardHolderItem item : mCardHolderItems) {
	    	if (item.sort_key.length() > 1) {
				String initial = item.sort_key.substring(0, 1);
				if (section == initial.charAt(0)) {
					return pos;
				}
			}
			++pos;
	    }
	    return -1;  
	}

}
