package com.valnetec.yunpian.app.say_say.recent_contact;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.say_say.recent_contact.model.BaseModel;
import com.valnetec.yunpian.app.xmpp.util.TimeUtil;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the recent-contact list. Each row shows a model's icon, title, info, time and unread
 * badge.
 */
public class MsgShowAdapter extends BaseAdapter {
    /*
     * 显示的消息列表
     */
	private List<BaseModel> mMsgVector;
    /*
     * android系统界面类指针
     */
	private LayoutInflater mInflater;
    /*
     * 上下文类指针
     */
	private Context mCtx;


	public MsgShowAdapter(Context context) {
		mCtx = context;
		mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMsgVector = new ArrayList<BaseModel>();
	}


	/**
	 * The given list is kept by reference, not copied. The previous list is cleared first, so a
	 * caller must not pass the same instance again or reuse one it handed over earlier. Null gives
	 * a count of 0.
	 */
	public void refresh(List<BaseModel> vector) {
		if (mMsgVector != null && mMsgVector.size() != 0) {
			mMsgVector.clear();
		}
		
		mMsgVector = vector;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mMsgVector == null) ? 0 : mMsgVector.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null on an empty list. Otherwise i must be in range.
		if (getCount() == 0) {
			return null;
		}

		return mMsgVector.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
		// A recycled view with no ViewHolder tag is inflated again rather than reused.
		if (view == null || view.getTag() == null) {
			viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.say_say_list_layout, null);
            viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            viewHolder.title = (TextView) view.findViewById(R.id.tvName);
			viewHolder.description = (TextView) view.findViewById(R.id.tv_description);
			viewHolder.lastTime = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.msgNumber = (ImageView) view.findViewById(R.id.tv_new_msg);
			
			// Each row owns one BadgeView, created with its holder and reused with it.
			viewHolder.badgeView = getBadgeView();
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final BaseModel model = mMsgVector.get(i);

        // The model fills the icon itself, so a recycled row's icon is handed to its current
        // model.
        model.setIconView(viewHolder.icon);
		
		viewHolder.title.setText(model.getTitle());
		viewHolder.description.setText(model.getInfo());
		viewHolder.lastTime.setText(getDateShow(model.getTime()));
		viewHolder.badgeView.setBackground(9, YunPianApplication.getApplication().getResources().getColor(R.color.badge_background_color));
		
		setBadge(viewHolder.badgeView, viewHolder.msgNumber, model.getNewMsgCnt());
		
		// Listeners are set on every bind, so a recycled row acts on the model it shows now, not
		// the one it showed before.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				model.getClickListener().onClick(model.getUserId());
			}
		});
		
		view.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View view){
				model.getClickListener().onLongClick(model.getUserId());
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		return view;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView description;
		public TextView lastTime;
		public BadgeView badgeView;
        public ImageView msgNumber;
	}
	
	private String getDateShow(long date){
		String showDate = TimeUtil.getChatTime(date);
		
		return showDate;
	}
	
	private BadgeView getBadgeView(){
		BadgeView badgeView = new BadgeView(mCtx);
		badgeView.setBackground(9, YunPianApplication.getApplication().getResources().getColor(R.color.badge_background_color));
		
		return badgeView;
	}
	
	/**
	 * A count of 0 gives the badge a null target. Any other count, negatives included, is shown to
	 * the right of view.
	 */
	private void setBadge(BadgeView mBadgeView, ImageView view, int rcvCardNum) {
		if(rcvCardNum == 0){
			mBadgeView.setTargetView(null);
		}
		else{
			mBadgeView.setBadgeCount(rcvCardNum);
			mBadgeView.setBadgeGravity(Gravity.RIGHT);
			mBadgeView.setBadgeMargin(36, 0, 5, 0);
			mBadgeView.setTargetView(view);
		}
		
	}
}
