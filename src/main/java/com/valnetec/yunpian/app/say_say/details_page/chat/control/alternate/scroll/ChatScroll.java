/*
 * Scroll listener for a chat list that tracks whether the user is touching or flinging. When such
 * a scroll reaches the top of a non-empty list, it calls the subclass's scrollToTop about 100 ms
 * later. mIsLoading lets only one delayed call be pending at a time.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.control.alternate.scroll;

import android.os.Handler;
import android.widget.AbsListView;

/**
 * 描述: 滑动加载时间点 行为处理
 */
public abstract class ChatScroll implements AbsListView.OnScrollListener {

    /**
     * True only during a touch scroll or fling, so an onScroll callback that arrives while idle at
     * the top starts no load.
     */
    private boolean mIsBusy = false;
    private boolean mIsLoading = false;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        /**
         * SCROLL_STATE_IDLE:停止触摸，停止fling滚动
         * SCROLL_STATE_TOUCH_SCROLL:开始触摸滚动
         * SCROLL_STATE_FLING:fling滚动或者快速滑动
         */
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mIsBusy = false;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mIsBusy = true;
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mIsBusy = true;
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 0 && mIsBusy && visibleItemCount > 0 && totalItemCount > 0
                && !mIsLoading) {
            // 滑动到顶部时延迟触发加载

            mIsLoading = true;
            // Handler() binds to the calling thread's Looper, so the runnable runs on the thread
            // that delivered onScroll; mIsLoading is cleared there before scrollToTop.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                	mIsLoading = false;
                	scrollToTop();
                }
            }, 100);
        }
    }
    public abstract void scrollToTop();
}
