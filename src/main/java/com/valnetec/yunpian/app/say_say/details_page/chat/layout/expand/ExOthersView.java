/*
 * Builds the "more" panel with two icons and caches the inflated view, so later calls return the
 * same instance. A tap on either icon records which one was pressed in mExClickId: 1 for
 * iv_send_picture, 2 for iv_take_photo. It then notifies the listener, which reads the choice back
 * through getViewIndex. getViewType returns 1 to set this panel apart from the emoji panel's 0,
 * and the page index is always 0.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.expand;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.layout.input.ExClickListener;

public class ExOthersView extends AbstrExView {

    private Context mCtx;
    private LayoutInflater mInflater;
    private LinearLayout mExView;
    private ImageView mSendPicture;
    private ImageView mTakePhoto;
    private ViewGroup mViewGroup;
    private ExClickListener mListener;
    /**
     * Stays 0 until the first tap, so 0 means no icon has been chosen yet.
     */
    private int mExClickId;
    private String TAG = ExOthersView.class.getName();

    public ExOthersView(Context context, LayoutInflater inflater, ViewGroup viewGroup,
            ExClickListener listener) {
        mCtx = context;
        mViewGroup = viewGroup;
        mListener = listener;
        mInflater = inflater;
    }

    @Override
    public View inflateView() {
        // The null check makes inflation and listener wiring happen only once, so repeated calls
        // cannot stack duplicate click handlers.
        if (mExView == null) {
            mExView = (LinearLayout) mInflater.inflate(
                    R.layout.input_expend_more_layout, null);
            mSendPicture = (ImageView) mExView
                    .findViewById(R.id.iv_send_picture);
            mSendPicture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mExClickId = 1;
                    // A null listener is tolerated: the choice is still recorded but nobody is
                    // told.
                    if (mListener != null) {
                        mListener.onChange();
                    }
                }
            });

            mTakePhoto = (ImageView) mExView.findViewById(R.id.iv_take_photo);
            mTakePhoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mExClickId = 2;
                    if (mListener != null) {
                        mListener.onChange();
                    }

                }
            });

        }
        return mExView;
    }

    @Override
    public int getViewIndex() {
        return mExClickId;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

}
