/*
 * Binds InteractionEntity records to rows showing creation time, content text and an icon chosen
 * by the entity's type. An end marker is drawn only on the final row. The list is set through
 * setInteractionEntities, which rejects null, and each row caches its views in an
 * InteractViewHolder tag.
 */
package com.valnetec.yunpian.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.InteractionEntity;

import java.util.List;

public class InteractAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflate;
    private List<InteractionEntity> mInteractionEntities ;

    /**
     * Indexed by InteractionEntity.getType(), so a type must lie between 0 and 5 to pick one of
     * these six icons.
     */
    private static final int[] mResIds = new int[]{R.drawable.icon_interact_exchange,
    		R.drawable.icon_interact_info, R.drawable.icon_interact_sms,
    		R.drawable.icon_interact_call, R.drawable.icon_interact_email,
    		R.drawable.icon_interact_recommend };

    public InteractAdapter(Context context)
    {
        this.mContext = context;
        this.mInflate = LayoutInflater.from(context);
    }

    /**
     * Throws NullPointerException with a message instead of storing null; pass an empty list to
     * clear the rows.
     */
    public void setInteractionEntities(List<InteractionEntity> interactionEntities)
    {
        if (interactionEntities == null)
        {
            throw new NullPointerException("InteractionEntities is null !");
        }

        this.mInteractionEntities = interactionEntities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mInteractionEntities == null ? 0 : mInteractionEntities.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mInteractionEntities.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        InteractViewHolder interactViewHolder;
        // A recycled view that has no holder tag is treated like no view and inflated afresh.
        if (view == null || view.getTag() == null)
        {
            view = mInflate.inflate(R.layout.remark_layout, viewGroup, false);
            interactViewHolder = new InteractViewHolder();
            interactViewHolder.contentView = (TextView)view.findViewById(R.id.tvContent);
            interactViewHolder.createTimeView = (TextView)view.findViewById(R.id.tv_date);
            interactViewHolder.interactView = (ImageView)view.findViewById(R.id.iv_interact_image);
            interactViewHolder.endPoint= (ImageView)view.findViewById(R.id.end_point);
            view.setTag(interactViewHolder);
        }
        else
        {
            interactViewHolder = (InteractViewHolder)view.getTag();
        }

        InteractionEntity interactionEntity = mInteractionEntities.get(i);

        interactViewHolder.createTimeView.setText(interactionEntity.getCreateTime());

        String remark = interactionEntity.getContent();
        interactViewHolder.contentView.setText(remark);

        interactViewHolder.interactView.setImageResource(mResIds[interactionEntity.getType()]);
        
        // The marker is reset first because a recycled row that was last may now sit in the
        // middle. INVISIBLE keeps the marker's layout space.
        interactViewHolder.endPoint.setVisibility(View.INVISIBLE);
        // With three entities, only row 2 shows the end marker.
        if(i==mInteractionEntities.size()-1){
        	interactViewHolder.endPoint.setVisibility(View.VISIBLE);
        }

        return view;
    }

    static class InteractViewHolder
    {
        TextView createTimeView;
        TextView contentView;
        ImageView interactView,endPoint;
    }

}
