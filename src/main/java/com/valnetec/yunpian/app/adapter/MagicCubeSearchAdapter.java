/*
 * Renders mixed search results in which each McSearchConvertEntity's type picks one of three row
 * layouts: people (1), dynamic posts (2) and business circles (3). Text fields go through
 * getString, which wraps occurrences of searchKey in a font tag and parses the result as HTML, so
 * setSearchKey must be called before rows are drawn. When the adapter is built with type 0, rows
 * also show a section title or a "more" footer. Clicking the footer opens
 * MCSingleTypeSearchActivity for that row's type and the current key.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MagicCube.MCSingleTypeSearchActivity;
import com.valnetec.yunpian.app.dynamic.utils.ExpressionsUtils;
import com.valnetec.yunpian.app.entity.McSearchConvertEntity;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 魔方搜索适配器
 *
 */
public class MagicCubeSearchAdapter extends CommonAdapter<McSearchConvertEntity> {

    /**
     * Estimated count of 15sp characters that fit on one line; covertDynamic uses it to trim long
     * post text.
     */
    private int columnTextCount = 0;
    private int colorCount = 0;
    private String searchKey;
    private int searchType;

    /**
     * Reads the result type that upDatePublicUi stored as the view's tag and passes it, with the
     * current searchKey, to MCSingleTypeSearchActivity.
     */
    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int type = (Integer) view.getTag();

            Intent intent = new Intent(mContext,MCSingleTypeSearchActivity.class);
            intent.putExtra("type",type);
            intent.putExtra("key",searchKey);
            mContext.startActivity(intent);
        }
    };

    /**
     * columnTextCount is the screen width minus 80dp, divided by the width of one 15sp character.
     * For example, if the width is 1080px, the 80dp margin 240px and 15sp 45px, the result is 840
     * / 45 = 18. type is kept as searchType, where 0 turns on the header and footer views.
     */
    public MagicCubeSearchAdapter(Context context, ArrayList<McSearchConvertEntity> datas,int type) {
        super(context, datas, -1);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int desTextWidth = width - DisplayUtil.dip2px(context,80);
        int singleTextWidth = DisplayUtil.sp2px(context,15);
        columnTextCount = desTextWidth / singleTextWidth;
        searchType = type;
    }

    /**
     * Replaces the rows without calling notifyDataSetChanged, so the list redraws only when the
     * caller triggers it.
     */
    public void setData(ArrayList<McSearchConvertEntity> datas){
        this.mDatas = datas;
    }

    public void setSearchKey(String key){
        this.searchKey = key;
    }

    /**
     * The entity's own type is used as the view type. ListView expects it to be below the 4
     * returned by getViewTypeCount so that recycled views reach rows of the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        McSearchConvertEntity entity = mDatas.get(position);
        return entity.type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Each type uses its own layout and binder. The shared title and footer views are updated
     * afterwards, and only when searchType is 0.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        McSearchConvertEntity entity = mDatas.get(position);
        int type = getItemViewType(position);
        CommonViewHolder viewHolder = null;

        switch (type){
            case 1:
                viewHolder = CommonViewHolder.
                        get(mContext,convertView,parent, R.layout.listview_item_hotspot_person_more,position);
                covertUserInfo(viewHolder, entity);
                break;

            case 2:
                viewHolder = CommonViewHolder.
                        get(mContext,convertView,parent, R.layout.listview_item_hotspot_opportunity_more,position);
                covertDynamic(viewHolder, entity);
                break;
            case 3:
                viewHolder = CommonViewHolder.
                        get(mContext,convertView,parent, R.layout.listview_item_hotspot_business_more,position);
                covertBusinessCircle(viewHolder, entity);
                break;
            default:
                break;
        }

        if(searchType==0){
            upDatePublicUi(viewHolder, entity);
        }

        return viewHolder.getConvertView();
    }

    /**
     * getView does all binding itself, so this override has no work.
     */
    @Override
    public void convert(CommonViewHolder viewHolder, McSearchConvertEntity s,int position) {

    }


    /** 更新用户信息 */
    private void covertUserInfo(CommonViewHolder viewHolder,McSearchConvertEntity entity) {

        viewHolder.setText(R.id.tvUserName,getString(entity.name));
        viewHolder.setText(R.id.tvUserJob,getString(entity.title));

        viewHolder.setText(R.id.tvCompanyName,getString(entity.des));

        viewHolder.setText(R.id.tvConnections, mContext.getString(R.string.magic_fans)+"："+entity.extraInfo_1);

        // The supply and need lines are filled only when present and hidden when empty, so
        // recycled rows never show another user's values.
        if(!TextUtils.isEmpty(entity.extraInfo_2))
            viewHolder.setText(R.id.tvSupply,mContext.getString(R.string.my_supply)+"："+entity.extraInfo_2);
        viewHolder.setVisible(R.id.tvSupply,!TextUtils.isEmpty(entity.extraInfo_2));

        if(!TextUtils.isEmpty(entity.extraInfo_3))
            viewHolder.setText(R.id.tvNeed,mContext.getString(R.string.my_damend)+"："+entity.extraInfo_3);
        viewHolder.setVisible(R.id.tvNeed,!TextUtils.isEmpty(entity.extraInfo_3));

        CommonUtil.loadAvatar((ImageView) viewHolder.getView(R.id.ivUserPhoto),entity.icon ,entity.name);

    }

    /** 更新Dynamic */
    private void covertDynamic(CommonViewHolder viewHolder,McSearchConvertEntity entity){
        // Runs once per entity: correctStr caches the converted text, and emojiStr is shortened in
        // place. For each character of the lowercased key, the loop finds the highlight font tag
        // followed by that character in the lowercased text. It keeps the largest such index,
        // skipping any index below the current key.
        if(TextUtils.isEmpty(entity.correctStr)){
            int maxLength = entity.emojiStr.length();
            int key = -1;
            char[] cs = searchKey.toLowerCase().toCharArray();
            for(char c : cs) {
                int indexOf = entity.emojiStr.toString().toLowerCase().indexOf("<font color='#00c681'>" +c);
                if(indexOf > -1 && !((key != -1) & (indexOf < key)))
                    key = indexOf;
            }

            // When the match starts beyond two lines' worth of characters, the text is cut to
            // begin one line before it. For example, with columnTextCount 18 and key 50 (> 36), it
            // keeps text from index 32, prefixed with "...".
            if(key > columnTextCount*2){
                entity.emojiStr = "..." + entity.emojiStr.subSequence(key - columnTextCount, maxLength);
            }
            entity.correctStr = ExpressionsUtils.convertNormalStringToSpannableString(YunPianApplication.getApplication(),entity.emojiStr.toString(),true);
        }

        viewHolder.setText(R.id.tvUserName, getString(entity.name));
        viewHolder.setText(R.id.tvDescription, entity.correctStr);

        CommonUtil.loadAvatar((ImageView)viewHolder.getView(R.id.ivUserPhoto), entity.icon, entity.name);
    }

    /** 更新商圈信息
     * */
    private void covertBusinessCircle(CommonViewHolder viewHolder,McSearchConvertEntity entity){
        viewHolder.setText(R.id.tvName, getString(entity.name));
        viewHolder.setText(R.id.tvDescription, getString(entity.des));
        viewHolder.setText(R.id.tvMemberNum, mContext.getString(R.string.member_num)+"："+entity.extraInfo_1);
        CommonUtil.loadImageHasLocal((ImageView)viewHolder.getView(R.id.ivUserPhoto),entity.icon,R.drawable.shangquan_default, Constants.groupOptions);
    }

    /** 初始化公共 view */
    private void upDatePublicUi(CommonViewHolder viewHolder,McSearchConvertEntity entity){
        // viewPosition 0 shows the section title, 2 shows the "more" footer, and any other value
        // hides both, which also clears them on recycled rows.
        boolean isHeadShow = false;
        boolean isFooterShow = false;

        switch(entity.viewPosition){
            case 0:
                isHeadShow = true;
                break;
            case 2:
                isFooterShow = true;
                break;
        }

        viewHolder.setVisible(R.id.search_title,isHeadShow);
        viewHolder.setVisible(R.id.search_more,isFooterShow);
        // Stores the result type here for footerClickListener to read.
        viewHolder.setTag(R.id.search_more,Integer.valueOf(entity.type));
        viewHolder.setOnClickListener(R.id.search_more,footerClickListener);
    }

    /**
     * Highlights only the all-uppercase and all-lowercase forms of searchKey. Each form is quoted
     * so regex characters match literally, and $0 keeps the matched text inside the font tag. For
     * example, key "ab" highlights "AB" and "ab" but not "Ab". Empty input gives an empty Spanned;
     * any other input needs a non-null searchKey.
     */
    private Spanned getString(String str){
        if(TextUtils.isEmpty(str))
            return Html.fromHtml("");
        else{
            return Html.fromHtml(
            		str.replaceAll(Pattern.quote(searchKey.toUpperCase()) + "|" + Pattern.quote(searchKey.toLowerCase()),
            				"<font color='#00c681'>$0</font>")
            		);
        }

    }

}
