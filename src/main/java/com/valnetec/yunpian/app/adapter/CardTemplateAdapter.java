/*
 * Supplies a scrolling list of card template previews, one per drawable in mTemplateLayoutIds.
 * Each preview is built on its first getView call and cached by position, so later calls return
 * the same wrapper and ignore convertView. Building a preview inflates a wrapper plus the card
 * layout, loads the template drawable through Picasso, recolors every TextView in the card via a
 * breadth-first walk, sizes the card from the screen width, and wires the wrapper's select button
 * to report the drawable's resource entry name to the listener.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.fragment.VisualCardFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CardTemplateAdapter extends BaseAdapter {

    private static final String TAG = CardTemplateAdapter.class.getSimpleName();

    /**
     * Each entry is both the list item and the drawable shown as that card's background; its order
     * fixes the positions and its length sets both the item count and the size of the view cache.
     */
    public static int[] mTemplateLayoutIds = {R.drawable.template_100_001, R.drawable.template_100_002,
            R.drawable.template_100_003, R.drawable.template_100_004, R.drawable.template_100_005};

    private Context mContext;
    private DisplayMetrics mMetric;
    private int mScreenWidth;
    private float mDensity;

    // 卡片模板点击事件处理接口
    private OnCardTemplateListener mOnCardTemplateListener;

    /**
     * Built wrappers indexed by position, where null means that position has not been built yet.
     */
    private ArrayList<RelativeLayout> templateViewArray = new ArrayList<>();

    public CardTemplateAdapter(Context c, DisplayMetrics metric, OnCardTemplateListener onCardTemplateListener) {

        mContext = c;
        mMetric = metric;
        mScreenWidth = metric.widthPixels;
        mDensity = metric.density;
        mOnCardTemplateListener = onCardTemplateListener;
        // Pre-filling with nulls sizes the list to the template count so that get(position) and
        // set(position, ...) in getView work before any view exists; set on a shorter list would
        // throw IndexOutOfBoundsException.
        for (int index = 0; index < mTemplateLayoutIds.length; index++) {
            templateViewArray.add(index, null);
        }
    }

    @Override
    public int getCount() {
        return mTemplateLayoutIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mTemplateLayoutIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RelativeLayout localContentView;
        RelativeLayout templateWrapper;
        // Only the first request for a position builds views; afterwards the cached wrapper is
        // returned, so each template's views are inflated and loaded once per adapter.
        if (templateViewArray.get(position) == null) {

            final LayoutInflater inflater = LayoutInflater.from(mContext);

            final int templateLayoutId = mTemplateLayoutIds[position];

            templateWrapper = (RelativeLayout) inflater.inflate(R.layout.layout_template_wrapper, parent, false);

            // Inflating with the wrapper as parent but attachToRoot false gives the card
            // RelativeLayout.LayoutParams, which the cast further down relies on; the card is
            // attached to the wrapper only after sizing.
            localContentView = (RelativeLayout) inflater.inflate(R.layout.fragment_visual_card, templateWrapper, false);

            FrameLayout cardView = (FrameLayout) localContentView.findViewById(R.id.flCardTemplateContainer);
            ImageView cardBackground = (ImageView) cardView.findViewById(R.id.ivCardBackground);
            Picasso.with(YunPianApplication.getApplication()).load(templateLayoutId).fit().centerCrop().into(cardBackground);

            cardView.setVisibility(View.VISIBLE);

            // 动态设置卡片文本颜色
            int colorResId = VisualCardFragment.getTemplateTextColor(templateLayoutId);
            int color = mContext.getResources().getColor(colorResId);
            // The walk includes nested groups, so TextViews at any depth under the card container
            // get the template's text color, not just direct children.
            ArrayList<View> allChildViews = getAllChildrenBFS(cardView);
            for (View child : allChildViews) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(color);
                }
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) localContentView.getLayoutParams();

            // Width is screen width minus 40 raw pixels and height follows the aspect ratio, both
            // truncated to int; with widthPixels 1080 the card is 1040 wide and 1040 times
            // CARD_ASPECT_RATIO high. Margins are also raw pixels, not scaled by mDensity.
            float new_width = mScreenWidth - 40;
            float new_height = (float) (new_width * VisualCardFragment.CARD_ASPECT_RATIO); // 0.616 为卡片的 height/width
            layoutParams.width = (int) new_width;
            layoutParams.height = (int) new_height;
            layoutParams.topMargin = 10;
            layoutParams.leftMargin = 20;
            layoutParams.rightMargin = 30;
            layoutParams.bottomMargin = 15;
            localContentView.setLayoutParams(layoutParams);

            Button selectTemplateBtn = (Button) templateWrapper.findViewById(R.id.oper_select_template);
            selectTemplateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mview) {
                    // The drawable id captured for this position is turned into its resource entry
                    // name at click time, so the listener receives a name string rather than the
                    // int id.
                    String templateLayoutName = mContext.getResources().getResourceEntryName(templateLayoutId);
                    mOnCardTemplateListener.onSelectTemplate(templateLayoutName);
                }
            });

            // Index 0 puts the card first among the wrapper's children, so it is drawn beneath
            // anything already in the wrapper layout.
            templateWrapper.addView(localContentView, 0);

            templateViewArray.set(position, templateWrapper);
        } else {
            templateWrapper = templateViewArray.get(position);
        }

        return templateWrapper;
    }

    /**
     * Callback for template actions; within this adapter only onSelectTemplate is invoked, from
     * the select button.
     */
    public interface OnCardTemplateListener {
        void onSelectTemplate(String templateName);
        void onShowTemplateDetail(int position);
    }

    /**
     * Returns v followed by all its descendants in breadth-first order; removing from index 0
     * makes unvisited act as a FIFO queue, and views that are not ViewGroups are leaves.
     */
    private static ArrayList<View> getAllChildrenBFS(View v) {
        ArrayList<View> visited = new ArrayList<View>();
        ArrayList<View> unvisited = new ArrayList<View>();
        unvisited.add(v);

        while (!unvisited.isEmpty()) {
            View child = unvisited.remove(0);
            visited.add(child);
            if (!(child instanceof ViewGroup)) continue;
            ViewGroup group = (ViewGroup) child;
            final int childCount = group.getChildCount();
            for (int i=0; i<childCount; i++) unvisited.add(group.getChildAt(i));
        }

        return visited;
    }
}
