/*
 * Lists the children of one Children set, each row with a request button and a row tap that opens
 * card details. For each row, getView builds an IntroElement that links the current user, that
 * child and the target passed to the constructor. The button is disabled while the IntroModel
 * state machine for that chain is alive. A button tap hands the child to OperListener and redraws,
 * so each button's state is read again from its model.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.activity.cardexchange.IntroModel;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.entity.Child;
import com.valnetec.yunpian.app.entity.Children;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.view.ViewAdjust;

/**
 * 好友介绍列表中child的adapter类实现方法
 *
 */
public class IntroduceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private String TAG = IntroduceAdapter.class.getName();
    private Children mChildren;
    private OperListener mListener;
    /**
     * The target card and user are fixed per adapter and fill the aimed side of every
     * IntroElement.
     */
    private String mFinalCardId;
    private int mFinalUserId;

    public IntroduceAdapter(Context context,Children children,OperListener listener,String finalCardId ,int finalUserId) {
        mContext = context;
        mChildren = children;
        mListener = listener;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFinalCardId = finalCardId;
        mFinalUserId = finalUserId;
    }

    @Override
    public int getCount() {
        // A null Children gives an empty list.
        return mChildren == null ? 0 : mChildren.getChildSize();
    }

    @Override
    public Object getItem(int i) {
        return mChildren.getChild(i);
    }

    @Override
    public long getItemId(int itemId) {
        return itemId;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup viewGroup) {
        final ChildHolder childHolder;

        if (convertView == null  ||  convertView.getTag() == null) {
            childHolder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.listview_item_introduce, null);
            childHolder.childName = (TextView)convertView.findViewById(R.id.tvName);
            childHolder.childMobile = (TextView)convertView.findViewById(R.id.tvPhone);
            childHolder.chidHead = (ImageView)convertView.findViewById(R.id.ivUserPhoto);
            childHolder.childCompany = (TextView)convertView.findViewById(R.id.tvCompany);
            childHolder.childTop = (TextView)convertView.findViewById(R.id.tvConnections);
            childHolder.childOper = (Button)convertView.findViewById(R.id.btnOper);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder)convertView.getTag();
        }

        final Child friend = mChildren.getChild(index) ;

        //操作按钮
        childHolder.childOper.setText(R.string.intro_beg);
        childHolder.childOper.setVisibility(View.VISIBLE);
        // The text size is set in pixels from DisplayUtil.tranferPx applied to 28, and the button
        // layout is rebuilt through ViewAdjust on every bind, including for recycled rows.
        int textSize = DisplayUtil.tranferPx(mContext,28);
        childHolder.childOper.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        ViewAdjust buttonAdjust = new ViewAdjust(mContext,childHolder.childOper);
        buttonAdjust.adjustLayout(146,50, 0, 0, 16, 0);
        buttonAdjust.addCenterVertical();
        buttonAdjust.alignRight(R.id.tv_right_label);
        buttonAdjust.setAdjustLayout();

        childHolder.childName.setText(friend.getName());
        childHolder.childCompany.setText(friend.getCompany());
        childHolder.childMobile.setVisibility(View.VISIBLE);
        childHolder.childMobile.setText(friend.getMobile());

        // Example: with a weight of 80, the label reads the intro_connections string, then a
        // colon, then 80.
        String connection = mContext.getResources().getString(R.string.intro_connections);
        connection = connection + ":";
        childHolder.childTop.setText(connection + friend.getWeight());

        CommonUtil.setHeadImageFromServer(childHolder.chidHead, friend.getHeadUrl());

        IntroElement element = createIntroElement(friend);
        IntroModel introModel = new IntroModel(element);

        // When the model's state machine for this original, agency and aimed combination is alive,
        // the button is grayed out and disabled.
        boolean isStarted = introModel.getFsm().isAlive();
        setBtnClickable(childHolder.childOper, !isStarted);

        final Child clickedFriend = friend;
        childHolder.childOper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing, not even the behavior count; with one,
                // the redraw after the click lets every row check its state machine again.
                if (mListener != null) {
                    UserBehaviorCountService.recordUserBehavior(mContext, UserBehaviorTypeConstant.C_BTN_REQ_SOMEONE_RECMMD);
                    mListener.click(clickedFriend);
                    notifyDataSetChanged();
                }
            }
        });
        // Needed because setOnClickListener makes the button clickable again, which would undo the
        // disabled state set by setBtnClickable above.
        childHolder.childOper.setClickable(!isStarted);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The row tap opens the child's own card details, keyed by the child's user id in
                // "user_id".
                intent.putExtra("user_id",friend.getUserId());
                intent.setClass(mContext,CardDetailActivity.class);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * The current user's id and primary card fill the original side, the row's child fills the
     * agency side, and the adapter's target fills the aimed side.
     */
    private IntroElement createIntroElement(Child agencyChild){
        IntroElement element = new IntroElement();

        int fromUserId = YunPianApplication.getApplication().getUser_2().getUserId();
        String fromCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);

        element.setOriginalUserId(fromUserId);
        element.setOriginalCardId(fromCardId);
        element.setAgencyCardId(agencyChild.getCardId());
        element.setAgencyUserId(agencyChild.getUserId());
        element.setAimedUserId(mFinalUserId);
        element.setAimedCardId(mFinalCardId);

        return element;
    }


    /**
     * A gray background marks the button as disabled and the primary color as enabled, and
     * clickability is set to match.
     */
    private void setBtnClickable(Button operBrn, boolean clickAble){
        int gray = mContext.getResources().getColor(R.color.gray);
        int domain = mContext.getResources().getColor(R.color.app_primary_color);

        if(!clickAble){
            operBrn.setBackgroundColor(gray);
        } else {
            operBrn.setBackgroundColor(domain);
        }
        operBrn.setClickable(clickAble);
    }

    /**
     * Receives the tapped child; the adapter leaves the handling of the request to it.
     */
    public static interface OperListener {
        public abstract void click(Child child);
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the lookups.
     */
    static class ChildHolder {
        TextView childName,childCompany,childMobile,childTop;
        Button childOper;
        ImageView chidHead;
    }
}
