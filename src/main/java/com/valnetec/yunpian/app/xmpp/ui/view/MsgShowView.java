/*
 * Builds one row of a contact or message list. The constructor inflates the row layout under a
 * parent without attaching it, and caches the row's child views in a ViewHolder. Callers then fill
 * the row: setMsgShowView sets the nickname and presence icon, and setHeadView sets the avatar.
 * Two fixed JIDs get built-in avatar images, while other contacts get a server image or a
 * generated letter bitmap. The constructor sets mConvertView and mViewHolder, which every setter
 * uses.
 */
package com.valnetec.yunpian.app.xmpp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.xmpp.util.StatusMode;

public class MsgShowView
{
	private String TAG = MsgShowView.class.getName();
	/**
	 * Starts as an empty string; setHeadView treats a null value, or one shorter than 5
	 * characters, as having no URL.
	 */
	private String mHeadImgUrl = "";
	private String mRosterJid;

	private Context mContext;
	private LayoutInflater mInflater;// 组装视图
	/**
	 * Root view of the inflated row, set during construction and returned by getConvertView for
	 * the caller to place in a list.
	 */
	private View mConvertView;

	public View getConvertView()
	{
		return mConvertView;
	}

	private ViewHolder mViewHolder;

	public ViewHolder getViewHolder()
	{
		return mViewHolder;
	}

	public void setHeadView(String rosterAlias)
	{
		Log.d(TAG, "setHeadView: mRosterJid " + mRosterJid + "; rosterAlias:" + rosterAlias);
		// mRosterJid must contain '@': otherwise end is -1 and substring(0, -1) throws.
		int end = mRosterJid.indexOf("@");
		mRosterJid.substring(0, end);
		if (mRosterJid.equals("information@203.0.113.10"))
		{
			// 不需要作任何初始化操作，因为只有一张图片
			mViewHolder.getHeadView().setImageResource(R.drawable.news);
		}
		else if (mRosterJid.equals("new_friend@203.0.113.10"))
		{
			// 不需要作任何初始化操作，因为只有一张图片
			mViewHolder.getHeadView().setImageResource(R.drawable.ic_userphoto_default);
		}
		else
		{
			if (mHeadImgUrl == null || mHeadImgUrl.length() < 5)
			{
				// The alias must not be empty. For "Alice", the length is 5 and substring(4)
				// yields "e", which is drawn on a 100x100 bitmap with the head background colour.
				int userNameLen = rosterAlias.length();
				Bitmap bitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND,
						rosterAlias.substring(userNameLen - 1));
				mViewHolder.getHeadView().setImageBitmap(bitmap);
			}
			else
			{
				CommonUtil.setHeadImageFromServer(mViewHolder.getHeadView(), mHeadImgUrl);
			}
		}
	}

	public String getHeadImgUrl()
	{
		return mHeadImgUrl;
	}

	/**
	 * Picks the row variant by comparing rosterJid with the two fixed JIDs, so rosterJid must not
	 * be null; all three helpers inflate the same layout.
	 */
	public MsgShowView(Context context, String rosterJid, ViewGroup parent)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mRosterJid = rosterJid;
		Log.d(TAG, "MsgShowView rosterJid:" + rosterJid);
		if (mRosterJid.equals("information@203.0.113.10"))
		{
			// 不需要作任何初始化操作，因为只有一张图片
			mViewHolder = getInfoView(parent);
		}
		else if (mRosterJid.equals("new_friend@203.0.113.10"))
		{
			// 不需要作任何初始化操作，因为只有一张图片
			mViewHolder = getNameCardView(parent);
		}
		else
		{
			mViewHolder = getChatView(parent);
		}
	}

	public class ViewHolder
	{
		// 是框架为了提高列表滚动的性能而定的规则。把列表要显示的元素抽象化，
		// 再通过绑定类似与委托的方式把已经被隐藏的View内容套用给相同的View，减少重复创建和查找的消耗。
		private ImageView headView; // 头像
		private TextView nickView; // 消息来源即昵称
		private TextView statusMsgView; // 消息
		private ImageView statusView; // 消息状态
		private ImageView onlineModeView; // 在线状态

		public ImageView getHeadView()
		{
			return headView;
		}

		public TextView getNickView()
		{
			return nickView;
		}

		public ImageView getStatusView()
		{
			return statusView;
		}

		public ImageView getOnlineModeView()
		{
			return onlineModeView;
		}

		public TextView getStatusMsgView()
		{
			return statusMsgView;
		}

	}

	/**
	 * Sets the nickname text, then passes presenceMode to setViewImage to choose the status icon.
	 */
	public void setMsgShowView(String nickName, int presenceMode, String Jid)
	{
		mViewHolder.getNickView().setText(nickName);
		setViewImage(mViewHolder.getOnlineModeView(), mViewHolder.getStatusView(), presenceMode);
	}

	/**
	 * presenceMode is used directly as an array index, so it must lie between 0 and the number of
	 * StatusMode constants minus one, or the access throws.
	 */
	private int getIconForPresenceMode(int presenceMode)
	{
		// The index must correspond to the id number
		return StatusMode.values()[presenceMode].getDrawableId();
	}

	private void setViewImage(ImageView online, ImageView statusView, int presenceMode)
	{
		int statusDrawable = getIconForPresenceMode(presenceMode);
		// -1 marks a mode with no icon: the status view is hidden but keeps its space, and the
		// online-mode image is cleared. Any other value sets the icon and makes it visible again,
		// undoing an earlier hide on the same row.
		if (statusDrawable == -1)
		{
			statusView.setVisibility(View.INVISIBLE);
			online.setImageDrawable(null);
		}
		else
		{
			statusView.setImageResource(statusDrawable);
			statusView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the five child views by id in the inflated row; any id missing from the layout leaves
	 * its getter returning null.
	 */
	private ViewHolder initViewHolder(View convertView)
	{
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.headView = (ImageView) convertView.findViewById(R.id.icon);
		viewHolder.statusView = (ImageView) convertView.findViewById(R.id.stateicon);
		viewHolder.nickView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
		viewHolder.onlineModeView = (ImageView) convertView.findViewById(R.id.online_mode);
		viewHolder.statusMsgView = (TextView) convertView.findViewById(R.id.contact_list_item_state);
		return viewHolder;
	}

	// 显示每条消息
	private ViewHolder getChatView(final ViewGroup parent)
	{
		// attachToRoot is false, so the parent only supplies layout parameters and the caller adds
		// the row itself.
		mConvertView = mInflater.inflate(R.layout.contact_list_item_for_buddy, parent, false);
		ViewHolder viewHolder = initViewHolder(mConvertView);
		return viewHolder;
	}

	private ViewHolder getInfoView(final ViewGroup parent)
	{
		mConvertView = mInflater.inflate(R.layout.contact_list_item_for_buddy, parent, false);
		ViewHolder viewHolder = initViewHolder(mConvertView);
		return viewHolder;
	}

	private ViewHolder getNameCardView(final ViewGroup parent)
	{
		mConvertView = mInflater.inflate(R.layout.contact_list_item_for_buddy, parent, false);
		ViewHolder viewHolder = initViewHolder(mConvertView);
		return viewHolder;
	}

}
