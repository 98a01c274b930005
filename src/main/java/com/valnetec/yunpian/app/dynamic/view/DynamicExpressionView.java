/*
 * Builds a six-page expression picker. Six grids, each given its page index 0 to 5 through its
 * adapter, are paged by a ViewPager. A row of dots under the pager tracks the current page. A grid
 * tap is turned back into a face-map key from the resource id on the tapped view, and that key
 * goes to the listener. A tap whose id is not in the map is reported as a delete. The send button
 * reports sendClick. The listener is optional, and every callback checks it for null first.
 */
package com.valnetec.yunpian.app.dynamic.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.adapter.ReleaseDynamicCommentExpressionAdapter;
import com.valnetec.yunpian.app.util.XmppApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicExpressionView extends LinearLayout {
    private IDynamicExpressionListener mIDynamicExpressionListener;
    private List<View> mList;
    private List<ImageView> mDotList;
    private ViewPager mViewPager;

    /**
     * All six grids share this listener. It reads the Integer tag stored under R.id.icon_iv on the
     * tapped cell. Any resource id that is not among the face map's values is treated as the
     * delete key.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int resourceId = (Integer) view.getTag(R.id.icon_iv);

            if (XmppApplication.getInstance().getFaceMap().containsValue(resourceId)) {
                // Every entry is scanned. If several keys map to the same resource id,
                // expressionClick fires once for each of them.
                for (Map.Entry<String, Integer> entry : XmppApplication.getInstance().getFaceMap().entrySet()) {
                    if (resourceId == (int) entry.getValue()) {
                        String str = entry.getKey();

                        if (mIDynamicExpressionListener != null) {
                            mIDynamicExpressionListener.expressionClick(str);
                        }
                    }
                }
            } else {
                if (mIDynamicExpressionListener != null) {
                    mIDynamicExpressionListener.deleteClick();
                }
            }
        }
    };

    /**
     * Pages come straight from mList. instantiateItem returns the page View itself as the key, so
     * isViewFromObject can be an identity check.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(mList.get(position));
            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView(mList.get(position));
        }
    };

    /**
     * Only page selection matters here. Dot i gets the pressed drawable when i equals the new
     * index, and every other dot gets the normal one. This relies on mDotList holding exactly one
     * dot per page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {

            for (int i = 0; i < mDotList.size(); i++) {
                if (i == index) {
                    mDotList.get(i).setImageResource(R.drawable.dot_press);
                } else {
                    mDotList.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public DynamicExpressionView(Context context) {
        super(context);
        init();
    }

    public DynamicExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The outer layout is inflated with attachToRoot false and then added explicitly as this
        // view's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_expression_view, this, false);
        addView(view);
        mList = new ArrayList<View>();
        // Pages are inflated without a parent because the pager adds and removes them in
        // instantiateItem and destroyItem.
        View expressionView1 = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_comment_expression_gridview, null);
        ImageGridView expressiongv1 = (ImageGridView) expressionView1.findViewById(R.id.dynamic_comment_gv);
        // The six pages differ only in the index passed to the adapter. Each grid gets the same
        // click listener.
        expressiongv1.setAdapter(new ReleaseDynamicCommentExpressionAdapter(0));
        expressiongv1.setOnItemClickListener(mOnItemClickListener);
        View expressionView2 = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_comment_expression_gridview, null);
        ImageGridView expressiongv2 = (ImageGridView) expressionView2.findViewById(R.id.dynamic_comment_gv);
        expressiongv2.setAdapter(new ReleaseDynamicCommentExpressionAdapter(1));
        expressiongv2.setOnItemClickListener(mOnItemClickListener);
        View expressionView3 = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_comment_expression_gridview, null);
        ImageGridView expressiongv3 = (ImageGridView) expressionView3.findViewById(R.id.dynamic_comment_gv);
        expressiongv3.setAdapter(new ReleaseDynamicCommentExpressionAdapter(2));
        expressiongv3.setOnItemClickListener(mOnItemClickListener);
        View expressionView4 = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_comment_expression_gridview, null);
        ImageGridView expressiongv4 = (ImageGridView) expressionView4.findViewById(R.id.dynamic_comment_gv);
        expressiongv4.setAdapter(new ReleaseDynamicCommentExpressionAdapter(3));
        expressiongv4.setOnItemClickListener(mOnItemClickListener);
        View expressionView5 = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_comment_expression_gridview, null);
        ImageGridView expressiongv5 = (ImageGridView) expressionView5.findViewById(R.id.dynamic_comment_gv);
        expressiongv5.setAdapter(new ReleaseDynamicCommentExpressionAdapter(4));
        expressiongv5.setOnItemClickListener(mOnItemClickListener);
        View expressionView6 = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_comment_expression_gridview, null);
        ImageGridView expressiongv6 = (ImageGridView) expressionView6.findViewById(R.id.dynamic_comment_gv);
        expressiongv6.setAdapter(new ReleaseDynamicCommentExpressionAdapter(5));
        expressiongv6.setOnItemClickListener(mOnItemClickListener);

        mList.add(expressionView1);
        mList.add(expressionView2);
        mList.add(expressionView3);
        mList.add(expressionView4);
        mList.add(expressionView5);
        mList.add(expressionView6);
        LinearLayout dotLinearLayout = (LinearLayout) view.findViewById(R.id.expression_dot_ll);
        mDotList = new ArrayList<ImageView>();

        // One dot is made per page. Dot 0 starts pressed to match the pager's first page, since no
        // selection callback has run yet.
        for (int i = 0; i < mList.size(); i++) {
            ImageView dot = new ImageView(getContext());

            if (i == 0) {
                dot.setImageResource(R.drawable.dot_press);
            } else {
                dot.setImageResource(R.drawable.dot_normal);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not density-scaled values.
            params.leftMargin = 4;
            params.rightMargin = 4;
            dotLinearLayout.addView(dot, params);
            mDotList.add(dot);
        }

        view.findViewById(R.id.expression_send_tv).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIDynamicExpressionListener != null) {
                    mIDynamicExpressionListener.sendClick();
                }
            }
        });
        mViewPager = (ViewPager) view.findViewById(R.id.expression_viewpager);
        // The adapter is attached only after mList is filled, because getCount reads its size.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * A null listener is allowed; the callbacks then do nothing.
     */
    public void setIDynamicExpressionListener(IDynamicExpressionListener listener) {
        mIDynamicExpressionListener = listener;
    }

    /**
     * expressionClick receives the face-map key of the tapped expression, not its resource id.
     */
    public interface IDynamicExpressionListener {
        public void expressionClick(String info);
        public void deleteClick();
        public void sendClick();
    }
}
