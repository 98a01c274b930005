/*
 * Renders contact search results in a list grouped by initial. setCardHolderItems stores the
 * result list together with the search string, and getView binds each SearchedItemEntity into a
 * recycled row. Every occurrence of the search string in the name, company, phone and job is
 * wrapped in a colored font tag, and the text is set through Html.fromHtml. getViewType compares
 * the first character of an item's sort_key with the previous item's, and shows a letter header
 * above the row only when the two differ. The list must therefore already be ordered by sort_key
 * for each initial to get a single header.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.SearchedItemEntity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function:列表适配器
 */
@Deprecated
public class SearchContactAdapter extends BaseAdapter{

    private static final String TAG = SearchContactAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SearchedItemEntity> mCardHolderItems = new ArrayList<>();
    /**
     * Must be non-null before any row is bound, because getMatchPosition passes it to
     * Pattern.quote.
     */
    private String mSearchStr;

    private static final int VIEW_HEADER = 1;
    private static int VIEW_ITEM = 2;

    public SearchContactAdapter(Context context) {
        mContext = context;
        mInflater  = LayoutInflater.from(context);
    }

    /**
     * The items and the filter are replaced together so the highlighting always refers to the
     * search that produced this list.
     */
    public void setCardHolderItems(List<SearchedItemEntity> cardHolderItems, String filterStr) {
        this.mCardHolderItems = cardHolderItems;
        this.mSearchStr = filterStr;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null){
            //在layout_list_view设置自定义item布局
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_search_contact, parent, false);
            viewHolder.tvCardItemHeader = (TextView) convertView.findViewById(R.id.tvCardItemHeader);
            viewHolder.ivUserPhoto = (ImageView) convertView.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) convertView.findViewById(R.id.tvCompanyName);
            viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.tvJob);
            viewHolder.tvConnections = (TextView) convertView.findViewById(R.id.tvConnections);
            viewHolder.tvUserPhone = (TextView) convertView.findViewById(R.id.tvUserPhone);
            // 将viewHodler与ConvertView进行绑定
            convertView.setTag(viewHolder);
        }else{
            // 从缓存中获得viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 为viewHolder中的视图进行赋值
        SearchedItemEntity cardHolderItem = mCardHolderItems.get(position);
        int viewType = getViewType(cardHolderItem, position);
        // The initial is the first character of sort_key only when the key has at least two
        // characters; a one-character key such as "A" gives "".
        String initial = "";
        if(cardHolderItem.sort_key.length()>1)
            initial = cardHolderItem.sort_key.substring(0,1);

        String head_img_url = cardHolderItem.headImgUrl;
        CommonUtil.loadImage(viewHolder.ivUserPhoto, head_img_url, null);

        // 根据关键字实现颜色标记
        int nameP = getMatchPosition(cardHolderItem.name);
        String name = cardHolderItem.name;
        // The empty-string check matters because getMatchPosition finds "" at index 0, and
        // replace("", tag) would put a tag at every character boundary. A non-empty search is
        // matched case-sensitively and every occurrence is wrapped, so "王小王" with "王" gets two
        // tags.
        if( (nameP >= 0) && (!"".equals(mSearchStr)) ) {
            name = cardHolderItem.name.replace(mSearchStr, "<font color='#17a1e6'>" + mSearchStr + "</font>");
            Log.i(TAG, "name :" + name);
        }
        viewHolder.tvUserName.setText(Html.fromHtml(name));

        // 根据关键字实现颜色标记
        String company = cardHolderItem.companyName;
        // Company and job treat null and "" alike as blank, while phone below checks only for
        // null; blanks are set as "" so a reused row does not keep old text.
        if(!TextUtils.isEmpty(company)) {
            int companyP = getMatchPosition(cardHolderItem.companyName);
            if ((companyP >= 0) && (!"".equals(mSearchStr))) {
                company = cardHolderItem.companyName.replace(mSearchStr, "<font color='#17a1e6'>" + mSearchStr + "</font>");
            }
        }else{
            company = "";
        }
        viewHolder.tvCompanyName.setText(Html.fromHtml(company));

        // 根据关键字实现颜色标记
        String phone = cardHolderItem.userPhone;
        if(cardHolderItem.userPhone != null){
            int phoneP = getMatchPosition(cardHolderItem.userPhone);
            if ((phoneP >= 0) && (!"".equals(mSearchStr))) {
                phone = cardHolderItem.userPhone.replace(mSearchStr, "<font color='#17a1e6'>" + mSearchStr + "</font>");
            }
        }else{
            phone = "";
        }
        viewHolder.tvUserPhone.setText(Html.fromHtml(phone));

        // 根据关键字实现颜色标记
        String job = cardHolderItem.position;
        if(!TextUtils.isEmpty(cardHolderItem.position)) {
            int jobP = getMatchPosition(cardHolderItem.position);
            if ((jobP >= 0) && (!"".equals(mSearchStr))) {
                job = cardHolderItem.position.replace(mSearchStr, "<font color='#17a1e6'>" + mSearchStr + "</font>");
            }
        }else{
            job = "";
        }
        viewHolder.tvPosition.setText(Html.fromHtml(job));

        viewHolder.tvConnections.setText("人脉值：" + cardHolderItem.friend_num);

        // Header visibility is set in both cases because the row may be recycled from a header
        // row.
        if (viewType == VIEW_HEADER) {
            viewHolder.tvCardItemHeader.setText(initial);
            viewHolder.tvCardItemHeader.setVisibility(View.VISIBLE);
        } else
            viewHolder.tvCardItemHeader.setVisibility(View.GONE);

        return convertView;
    }

    /*优化版：findViewByid()只调用少数几次*/
    public final class ViewHolder{
        /**
         * Letter header label, shown only on the first row of each run of equal initials.
         */
        public TextView tvCardItemHeader;
        public ImageView ivUserPhoto;
        public TextView tvUserName;
        public TextView tvUserPhone;
        public TextView tvCompanyName;
        public TextView tvPosition;
        public TextView tvConnections;
    }

    /**
     * 查询所有数据中，符合mSearchStr字符串的位置。（搜索，字符串标红（不同颜色显示））
     * @param rawString 原始字符串
     * @return >=0 匹配的位置，不匹配时为 -1
     */
    private int getMatchPosition(String rawString){

        // 按字面文本匹配搜索词
        Pattern pattern = Pattern.compile(Pattern.quote(mSearchStr));
        // Pattern.quote makes characters such as . or + match literally, so the first match found
        // here is the same first occurrence that indexOf returns.
        Matcher matcher = pattern.matcher(rawString);

        if( matcher.find() ){
            return rawString.indexOf(mSearchStr);
        }

        return -1;
    }

    /**
     * 获取当前位置的ViewType
     * @param cardHolderItem 当前的
     * @param current 当前的位置
     * @return VIEW_HEADER 或 VIEW_ITEM
     */
    private int getViewType(SearchedItemEntity cardHolderItem, int current) {
        String sortKey = cardHolderItem.sort_key;
        String initial = "";
        if(sortKey.length()>1)
            initial = sortKey.substring(0, 1);
        String p_initial = "";
        // Row 0 is compared with an empty initial, so it gets a header whenever its key has two or
        // more characters. For example, with keys "LI SI", "LIU" and "WANG", rows 0 and 2 get
        // headers and row 1 does not.
        if (current != 0) {
            String p_sortKey = mCardHolderItems.get(current-1).sort_key;
            if(p_sortKey.length()>1)
                p_initial = p_sortKey.substring(0, 1);
        }
        return initial.compareTo(p_initial) != 0 ? VIEW_HEADER : VIEW_ITEM;
    }

    @Override
    public int getCount() {
        return mCardHolderItems.size();
    }

    @Override
    public SearchedItemEntity getItem(int position) {
        return  mCardHolderItems.get(position);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
