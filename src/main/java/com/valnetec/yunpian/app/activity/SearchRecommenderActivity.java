/*
 * Searches the recommended friends of the logged-in user by name, company or job. A CursorLoader
 * reads them from the recommend content provider. onLoadFinished copies every cursor row into
 * mCardList. setData filters that list against mSearchText into mFilterCardHolderItems, sorts the
 * result and hands it to the adapter. The lists, the search text, the adapter and the prompt views
 * are inherited fields shared with SearchBaseActivity.
 */
package com.valnetec.yunpian.app.activity;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.RecommendContentProvider;
import com.valnetec.yunpian.app.entity.RecommendFriend;
import com.valnetec.yunpian.app.entity.SearchedItemEntity;

import java.util.Collections;

public class SearchRecommenderActivity extends SearchBaseActivity<RecommendFriend> {

    private static final String TAG = SearchRecommenderActivity.class.getSimpleName();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows are limited to the logged-in user's id and type 2. The id is bound as a string
        // selection argument instead of being joined into the selection text.
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        final String selection = "user_id = ? AND type = 2";
        final String[] selectionArgs = {userId + ""};
        return new CursorLoader(this,
                RecommendContentProvider.CONTENT_URI, RecommendFriend.PROJECTION, selection, selectionArgs, null);
    }


    @Override
    protected void initView() {
        super.initView();

        String hintNone = getString(R.string.search_hint_no_recommend_tv);
        SpannableString ss = new SpannableString(hintNone);
        // The colored span runs from the last "姓名" up to, but not including, the last "去". Both
        // markers must occur in the string resource with start before end, or setSpan throws.
        int start = hintNone.lastIndexOf("姓名");
        int end = hintNone.lastIndexOf("去");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#93a8c0")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSearchPrompt.setText(ss);

        hintNone = getString(R.string.search_hint_recommend_tv);

        SpannableString ss1 = new SpannableString(hintNone);
        // The second hint gets the same highlighting, but it ends before the last "来" instead.
        start = hintNone.lastIndexOf("姓名");
        end = hintNone.lastIndexOf("来");
        ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#93a8c0")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchHint.setText(ss1);
        searchET.setHint(R.string.search_hint_recommend);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mCardList.clear();
        mFilterCardHolderItems.clear();

        // Rewinding to -1 makes the loop start at the first row even if this cursor was already
        // read, for example when the loader delivers the same cursor again.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            RecommendFriend recommendFriend = new RecommendFriend(data);

            mCardList.add(recommendFriend);
        }

        // The flag is set only after every row has been copied into mCardList.
        mIsDataLoadFinished = true;
    }

    @Override
    protected void setData() {
        mFilterCardHolderItems.clear();
        // An empty search text matches nothing. The filtered list then stays empty, and the branch
        // below shows the search hint instead of the no-result panel.
        if (mCardList != null && !mCardList.isEmpty() && !TextUtils.isEmpty(mSearchText)) {
            for (RecommendFriend item : mCardList) {
                if (containSearchStr(item)) {
                    SearchedItemEntity cardHolderItem = new SearchedItemEntity();
                    cardHolderItem.card_id = item.getCardId();
                    cardHolderItem.headImgUrl = item.getHeadUrl();
                    cardHolderItem.uid = item.getRecommendUserId();
                    cardHolderItem.name = item.getName();
                    cardHolderItem.sort_key = item.getSort_key();
                    cardHolderItem.companyName = item.getCompany();
                    cardHolderItem.position = item.getJob();
                    // The recommendation weight is carried in the friend_num field of the shared
                    // item type.
                    cardHolderItem.friend_num = item.getWeight();

                    mFilterCardHolderItems.add(cardHolderItem);
                }
            }
        }

        // The order comes from SearchedItemEntity's own compareTo.
        Collections.sort(mFilterCardHolderItems);
        mAdapter.setCardHolderItems(mFilterCardHolderItems, mSearchText);

        // There are three outcomes. Matches show only the list. No matches with empty text show
        // the hint. No matches with text show the no-result panel.
        if (mFilterCardHolderItems.size() != 0) {
            rlNoneSearch.setVisibility(View.GONE);
            searchHint.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(mSearchText)) {
                searchHint.setVisibility(View.VISIBLE);
                rlNoneSearch.setVisibility(View.GONE);
            } else {
                searchHint.setVisibility(View.GONE);
                rlNoneSearch.setVisibility(View.VISIBLE);
            }
            mListView.setVisibility(View.GONE);
        }
    }


    @Override
    protected boolean containSearchStr(RecommendFriend recommendFriend) {
        String beComparedName = recommendFriend.getName();
        String beComparedCom = recommendFriend.getCompany();
        String beComparedJob = recommendFriend.getJob();

        // This is a case-sensitive substring test that is true if any one non-empty field contains
        // the text. For example, "李" matches a friend whose company contains it even if the name
        // does not. && binds tighter than ||, so each empty check guards only its own field.
        return !TextUtils.isEmpty(beComparedName) && beComparedName.contains(mSearchText) ||
                !TextUtils.isEmpty(beComparedCom) && beComparedCom.contains(mSearchText) ||
                !TextUtils.isEmpty(beComparedJob) && beComparedJob.contains(mSearchText);
    }
}
