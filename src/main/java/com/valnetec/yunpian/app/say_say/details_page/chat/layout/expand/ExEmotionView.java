/*
 * Builds the emoji panel: six pages of 7-column grids in a ViewPager with a circle indicator. A
 * tapped cell's position goes into mClickId and the page on screen into mCurrentPage, and then the
 * ExClickListener is notified. The listener reads the selection back through getViewIndex and
 * getPageIndex, with getViewType returning 0 for this panel. inflateView must run before any
 * selection can occur, because the grids and their click handlers are only created there.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.input.ExClickListener;
import com.valnetec.yunpian.app.dynamic.adapter.ReleaseDynamicCommentExpressionAdapter;
import com.valnetec.yunpian.app.xmpp.adapter.FacePageAdeapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展视图 - 表情
 */
public class ExEmotionView extends AbstrExView {
    
    private Context mCtx;
    private LayoutInflater mInflater;
    
    private LinearLayout mFaceView;
    private ViewPager mVPFace;
    private CirclePageIndicator mCpIndicator;
    private ExClickListener mChangeListener;
    
    private int mClickId;
    private ViewGroup mRootView;

    /**
     * Kept across calls to inflateView, so a rebuilt panel reopens on the page last shown.
     */
    private int mCurrentPage = 0;
    
    public ExEmotionView(Context context, LayoutInflater inflater, ViewGroup rootView, ExClickListener listener) {
        mCtx = context;
        mRootView = rootView;
        mInflater = inflater;
        mChangeListener = listener;
        
    }
    
    private void initView(){
        mVPFace = (ViewPager) mFaceView.findViewById(R.id.vp_face_pager);
        mCpIndicator = (CirclePageIndicator) mFaceView.findViewById(R.id.cp_indicator);
        
        initFacePage();
        
    }

    @Override
    public View inflateView() {
        // Inflates a fresh layout on every call rather than caching it, so each call rebuilds all
        // six grids and their adapters.
        mFaceView = (LinearLayout) mInflater.inflate(R.layout.input_expend_face_layout, null);
        initView();
        return mFaceView;
    }
    
    /**
     * 初始化表情图片
     */
    private void initFacePage(){
        List<View> vpListView = new ArrayList<View>();
        // The page count is fixed at six; each index i is handed to the grid adapter to pick that
        // page's content.
        for(int i = 0; i < 6;i++){
            vpListView.add(getGridView(i));
        }
        FacePageAdeapter facePageAdapter = new FacePageAdeapter(vpListView);
        mVPFace.setAdapter(facePageAdapter);
        // Restores the remembered page before the indicator is attached, so the indicator starts
        // on that page.
        mVPFace.setCurrentItem(mCurrentPage);
        mCpIndicator.setViewPager(mVPFace);
        facePageAdapter.notifyDataSetChanged();
        
        // Registered on the indicator rather than the pager, because setViewPager above makes the
        // indicator the pager's own page-change listener and it forwards events to this one.
        mCpIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                mCurrentPage = arg0;
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        
    }
    
    private GridView getGridView(int i) {
        GridView gv = new GridView(mCtx);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gv.setGravity(Gravity.CENTER);
        // Each grid gets its own adapter built from the page index, so pages differ only by that
        // index.
        ReleaseDynamicCommentExpressionAdapter mGvAdapter = new ReleaseDynamicCommentExpressionAdapter(i);
        gv.setAdapter(mGvAdapter);
        // Blocks drag gestures inside the grid so swiping is left to the ViewPager.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parant, View v, int position,
                    long id) {

                // Whatever cell is tapped, its position within the current page is stored before
                // the listener fires. For example, the fourth cell on page 2 yields index 3 and
                // page 2.
                if (position == 20) {
                    mClickId = 20;
                    mChangeListener.onChange();
                } else {
                    mClickId = position;
                    mChangeListener.onChange();
                }

            }
        });

        return gv;
    }

    /**
     * 禁止滑动事件
     * 
     * @return
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE keeps the grid from scrolling, while down and up events
                // still pass through so taps register as item clicks.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public int getViewIndex() {
        return mClickId;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getPageIndex() {
        return mCurrentPage;
    }

}
