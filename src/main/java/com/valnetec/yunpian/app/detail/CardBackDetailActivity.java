/*
 * Shows the back-side items of one card as swipeable pages, one CardBackDetailFragment per item,
 * with a cube transition and a dot indicator when there is more than one page. onCreate reads the
 * card id and scan type from the launching intent and, only when an id is present, binds the views
 * and calls init, which fetches the card and builds the pages. For scan type 1 the edit label and
 * an options menu are shown. Choosing the edit action hands the currently visible item to
 * EditCardBackActivity and closes this screen.
 */
package com.valnetec.yunpian.app.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.CardBackDetailAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.editor.EditCardBackActivity;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CardBackDetailActivity extends BaseActivity{
    private ImageView ivReturn;
    private TextView tvEdit;
    private JazzyViewPager vpContent;
    private ImageView ivCardBackNoData;
    private CirclePageIndicator mCircleIndicator;
    private Card mCard;
    private String mCardId;
    /**
     * Replaced in init by the card's own list, which may be null; init and onOptionsItemSelected
     * both check for null and empty before indexing into it.
     */
    private List<CardItem> mCardBackItems = new ArrayList<>();
    private List<CardBackDetailFragment> mFragments = new ArrayList<>();
    /**
     * Page to open first; stays 0, the first page, unless an item's id matches mItemId.
     */
    private int mIndex;
    private static final int REQUEST_EDIT_DATA = 10;
    private static final int SCAN_MYSELF = 1;
    private static final int SCAN_OTHER = 2;
    /**
     * Read from the "scantype" extra with default 0, so a missing extra takes the non-editable
     * path with no edit label and no menu.
     */
    private int scanType = 0;
    /**
     * Overwritten from the intent only for scan type 1; a null "itemid" extra matches no item, so
     * the first page opens.
     */
    private String mItemId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_back_detail);
        mCardId = getIntent().getStringExtra("cardid");
        scanType = getIntent().getIntExtra("scantype",0);
        // Without a card id no views are looked up and init never runs, leaving the layout exactly
        // as inflated.
        if(mCardId != null){
            tvEdit = (TextView) findViewById(R.id.tvEdit);
            ivCardBackNoData = (ImageView) findViewById(R.id.ivCardBackNoData);
            ivReturn = (ImageView) findViewById(R.id.ivReturn);
            vpContent = (JazzyViewPager) findViewById(R.id.vpContent);
            mCircleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
            ivReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            init();
        }
    }

    private void init() {
        if(scanType == SCAN_MYSELF){
            tvEdit.setVisibility(View.VISIBLE);
            mItemId = getIntent().getStringExtra("itemid");
        }else{
            tvEdit.setVisibility(View.GONE);
        }
        mCard = Card.getCardInfo(mCardId);
        mCardBackItems = mCard.getCardBackItems();
        if(mCardBackItems != null && !mCardBackItems.isEmpty()){
            tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            ivCardBackNoData.setVisibility(View.GONE);
            vpContent.setVisibility(View.VISIBLE);
            // Fragments are built in list order, so pager position i shows mCardBackItems index i.
            // Example: items with ids a, b, c and mItemId b give mIndex 1; if two items match, the
            // later one wins.
            for(int i = 0; i < mCardBackItems.size(); i++){
                CardItem backItem = mCardBackItems.get(i);
                if(backItem.item_id.equals(mItemId)){
                    mIndex = i;
                }
                CardBackDetailFragment fragment = new CardBackDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("cardbackitem",backItem);
                fragment.setArguments(bundle);
                mFragments.add(fragment);
            }
            // The adapter must be set before setCurrentItem, because a pager without an adapter
            // ignores the position.
            vpContent.setAdapter(new CardBackDetailAdapter(getSupportFragmentManager(), mFragments));
            vpContent.setCurrentItem(mIndex);
            vpContent.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
            // A single page gets no indicator, and the indicator is attached to the pager only
            // when it is shown.
            if (mFragments.size() > 1){
                mCircleIndicator.setVisibility(View.VISIBLE);
                mCircleIndicator.setViewPager(vpContent);
            }else{
                mCircleIndicator.setVisibility(View.GONE);
            }
        }else{
            // Only the pager is hidden here; the no-data image and the indicator keep their layout
            // visibility.
            vpContent.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 在这里添加一些选项
        boolean rtn ;
        // The edit menu is offered only for scan type 1, the same case in which init shows tvEdit.
        if(scanType == SCAN_MYSELF){
            new MenuInflater(this);
            this.getMenuInflater().inflate(R.menu.menu_card_back_detail, menu);
            rtn = true;
        }else{
            rtn = super.onCreateOptionsMenu(menu);
        }
        return rtn;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The non-empty check keeps getCurrentItem inside the list's range; for a card with no
        // items the action does nothing here.
        if(item.getItemId() == R.id.action_edit_back && mCardBackItems != null && !mCardBackItems.isEmpty()){
            Intent intent = new Intent(this, EditCardBackActivity.class);
            intent.putExtra("cardid",mCardId);
            Bundle bundle = new Bundle();
            // The page currently displayed; pager position i is mCardBackItems index i.
            bundle.putSerializable("carditem",mCardBackItems.get(vpContent.getCurrentItem()));
            intent.putExtras(bundle);
            startActivity(intent);
            // finish removes this screen from the back stack, so leaving the editor does not
            // return to these pages.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
