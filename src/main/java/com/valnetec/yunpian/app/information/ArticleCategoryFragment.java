/*
 * Renders one page of six articles: slot 0 as a picture with its title, and slots 1 to 5 as a
 * title and an author line each. The adapter sets the page on a new instance before the pager
 * creates its view. onCreateView then binds every view, and tapping the picture or any title opens
 * WebViewActivity with that article's URL and title. Without a page the inflated layout is
 * returned unfilled.
 */
package com.valnetec.yunpian.app.information;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.WebViewActivity;
import com.valnetec.yunpian.app.util.CommonUtil;

@Deprecated
public class ArticleCategoryFragment extends Fragment {

    private View mInflate = null;
    /**
     * Held only in this field, not in arguments or saved state, so an instance the system
     * recreates from saved state has it null.
     */
    private ArticleCategoryActivity.AritlcePage mArtilcePage;

    /**
     * The page must be set before the view is created. onCreateView reads all six slots, and a
     * missing article throws NullPointerException; without a page the layout is left empty.
     */
    public void setArtilcePage(ArticleCategoryActivity.AritlcePage page) {
        mArtilcePage = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflate = inflater.inflate(R.layout.fragment_article_category, container, false);
        // Covers a fragment recreated without a page; the views keep their layout defaults.
        if (mArtilcePage == null) {
            return mInflate;
        }
        ImageView articleImage = (ImageView)mInflate.findViewById(R.id.article_iamge);
        // Slot 0's thumbnail is the one initAdapter tries to make a picture; if the page had none,
        // a pictureless article still lands here.
        CommonUtil.loadInfoImage(articleImage, mArtilcePage.getArticle(0).thumbnail_pic_s);
        articleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the page field when tapped, not a value captured while
                // binding.
                startWebView(mArtilcePage.getArticle(0).url, mArtilcePage.getArticle(0).title);
            }
        });

        TextView title = (TextView) mInflate.findViewById(R.id.title);
        title.setText(mArtilcePage.getArticle(0).title);

        TextView titleOne = (TextView) mInflate.findViewById(R.id.title_one);
        // Slots 1 to 5 follow one pattern: title_N gets the title and a click handler, and
        // source_N gets that slot's author_name.
        titleOne.setText(mArtilcePage.getArticle(1).title);
        titleOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView(mArtilcePage.getArticle(1).url, mArtilcePage.getArticle(1).title);
            }
        });

        TextView sourceOne = (TextView) mInflate.findViewById(R.id.source_one);
        sourceOne.setText(mArtilcePage.getArticle(1).author_name);


        TextView titleTwo = (TextView) mInflate.findViewById(R.id.title_two);
        titleTwo.setText(mArtilcePage.getArticle(2).title);
        titleTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView(mArtilcePage.getArticle(2).url, mArtilcePage.getArticle(2).title);
            }
        });

        TextView sourceTwo = (TextView) mInflate.findViewById(R.id.source_two);
        sourceTwo.setText(mArtilcePage.getArticle(2).author_name);


        TextView titleThree = (TextView) mInflate.findViewById(R.id.title_three);
        titleThree.setText(mArtilcePage.getArticle(3).title);
        titleThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView(mArtilcePage.getArticle(3).url, mArtilcePage.getArticle(3).title);
            }
        });

        TextView sourceThree = (TextView) mInflate.findViewById(R.id.source_three);
        sourceThree.setText(mArtilcePage.getArticle(3).author_name);


        TextView titleFour = (TextView) mInflate.findViewById(R.id.title_four);
        titleFour.setText(mArtilcePage.getArticle(4).title);
        titleFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView(mArtilcePage.getArticle(4).url, mArtilcePage.getArticle(4).title);
            }
        });

        TextView sourceFour = (TextView) mInflate.findViewById(R.id.source_four);
        sourceFour.setText(mArtilcePage.getArticle(4).author_name);


        TextView titleFive = (TextView) mInflate.findViewById(R.id.title_five);
        titleFive.setText(mArtilcePage.getArticle(5).title);
        titleFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startWebView(mArtilcePage.getArticle(5).url, mArtilcePage.getArticle(5).title);
            }
        });

        TextView sourceFive = (TextView) mInflate.findViewById(R.id.source_five);
        sourceFive.setText(mArtilcePage.getArticle(5).author_name);

        // mInflate is replaced on each onCreateView, so it holds only the latest view.
        return mInflate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Needs the fragment attached, since getActivity() supplies both the intent's context and the
     * activity that starts it.
     */
    private void startWebView(String articleUrl, String description) {
        Log.d("ArticleCategoryFragment", "description:" + description);
        Intent webViewIntent = new Intent();
        webViewIntent.setClass(getActivity(), WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(WebViewActivity.ARTICLE_URL, articleUrl);
        // The article title travels as the DESCRIPTION extra alongside the URL.
        bundle.putString(WebViewActivity.DESCRIPTION, description);
        webViewIntent.putExtras(bundle);
        getActivity().startActivity(webViewIntent);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
