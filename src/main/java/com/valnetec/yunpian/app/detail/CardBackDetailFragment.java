/*
 * Displays one back-side item passed in the "cardbackitem" argument: an image from data0, a title
 * from data1 and text from data2. onCreateView looks up the views, reads the argument and then
 * fills the views through setData.
 */
package com.valnetec.yunpian.app.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.util.CommonUtil;

public class CardBackDetailFragment extends Fragment {

    private static final String TAG = CardBackDetailFragment.class.getSimpleName();
    /**
     * Assigned only from the fragment arguments in onCreateView.
     */
    private CardItem mCardBackItem;

    // Views
    private ImageView ivCardBackPhoto;
    private TextView tvCardBackTitle, tvCardBackContent;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_back_detail,container,false);
        ivCardBackPhoto = (ImageView) view.findViewById(R.id.ivCardBackPhoto);
        tvCardBackTitle = (TextView) view.findViewById(R.id.tvCardBackTitle);
        tvCardBackContent = (TextView) view.findViewById(R.id.tvCardBackContent);
        // Read here rather than in onCreate, so a setData call made before the view exists finds
        // mCardBackItem null and does nothing.
        mCardBackItem = (CardItem) getArguments().getSerializable("cardbackitem");
        setData();
        return view;

    }

    public void setData(){
        if(mCardBackItem != null){
            String imgUrl = mCardBackItem.data0;
            // A null or empty image value leaves the image view as the layout defines it.
            if(imgUrl != null && !"".equals(imgUrl)){
                CommonUtil.setComIcon(ivCardBackPhoto,imgUrl);
            }
            String backTitle = mCardBackItem.data1;
            // The title is shown only when non-empty, while the content below is shown for any
            // non-null value, including an empty one.
            if(backTitle != null && !"".equals(backTitle)){
                tvCardBackTitle.setText(backTitle);
                tvCardBackTitle.setVisibility(View.VISIBLE);
            }
            String backContent = mCardBackItem.data2;
            if(backContent != null){
                tvCardBackContent.setText(backContent);
                tvCardBackContent.setVisibility(View.VISIBLE);
            }
        }
    }

}
