/*
 * Binds one plain-text chat message to a list row. convert copies a ChatDBInfo record into the
 * TextShowModel. initViewHolder inflates the left or right row layout, chosen by direction, and
 * caches its views in a TextViewHolder; fillViewHolder then fills those cached views from the
 * model. The object itself listens for clicks on the avatar and long clicks on the text, and a
 * long click opens a TextPopDialog for the message.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.TextShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.TextPopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.YunAlterDialog;
import com.valnetec.yunpian.app.xmpp.util.XMPPHelper;

public class TextMsgView extends MsgView {
	private Context mCtx;
	/**
	 * Index 0 is used when getDir is false, where the peer's avatar is shown, and index 1 when it
	 * is true, where the own avatar is shown.
	 */
	private final Integer[] mResIds = { R.layout.chat_item_left,
			R.layout.chat_item_right };
	private LayoutInflater mInflater;
	private TextShowModel mTextModel;
	/**
	 * Holds System.currentTimeMillis from the latest ACTION_DOWN. It is shared by every touch
	 * listener this object installs, and ACTION_UP measures against it.
	 */
	private long beginMicroSec;

	public TextMsgView(Context ctx, ChatModel textModel) {
		super();
		this.mCtx = ctx;
		mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The model must be a TextShowModel, or this cast throws ClassCastException.
		this.mTextModel = (TextShowModel) textModel;
	}

	@Override
	public boolean getDir() {
		return mTextModel.getDirection();
	}

	@Override
	public int getType() {
		return 500;
	}

	/**
	 * Overwrites each field of the model from the record, except the avatar URL, which comes from
	 * mPeerIconUrl rather than the record.
	 */
	@Override
	public void convert(ChatDBInfo dbWokerInfo) {
		mTextModel.setContent(dbWokerInfo.getContent());
		mTextModel.setDate(dbWokerInfo.getDate());
		mTextModel.setDirection(dbWokerInfo.getDir());
		mTextModel.setMsgState(dbWokerInfo.getState());
		mTextModel.setId(dbWokerInfo.getId());
		mTextModel.setIconUrl(mPeerIconUrl);
		long curMicroSec = dbWokerInfo.getCurMicroSec();
		setMicroSec(curMicroSec);
	}

	@Override
	public void markAsRead() {

	}

	@Override
	public int id() {
		return mTextModel.getId();
	}

	@Override
	public ViewHolder viewHolder() {
		return new TextViewHolder();
	}

	public static class TextViewHolder extends ViewHolder {
		TextView timeView;
		ImageView avatarIcon;
		TextView contentView;
	}

	/**
	 * Needs a holder already set up by initViewHolder. Any exception while binding, such as from a
	 * view that was not found, is only logged, which can leave the row partly filled.
	 */
	@Override
	public synchronized void fillViewHolder(View view, ViewHolder holder) {
		TextViewHolder viewHolder = (TextViewHolder) holder;
		try {
			boolean dir = getDir();

			if (dir) {
				loadUrl(viewHolder.avatarIcon, mSelfIconUrl);
			} else {
				loadUrl(viewHolder.avatarIcon, mTextModel.getIconUrl());
			}

			viewHolder.avatarIcon.setOnClickListener(this);

			viewHolder.contentView.setText(XMPPHelper
					.convertNormalStringToSpannableString(mCtx,
							mTextModel.getContent(), true));

			if (isShowTime()) {
				viewHolder.timeView.setVisibility(View.VISIBLE);
				viewHolder.timeView.setText(mTextModel.getDate());
			} else {
				viewHolder.timeView.setVisibility(View.GONE);
			}

			viewHolder.contentView.setOnLongClickListener(this);
			viewHolder.contentView.setOnTouchListener(new View.OnTouchListener() {

				// Consume the touch when it was held longer than 150 ms
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						beginMicroSec = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						long endMicroSec = System.currentTimeMillis();
						// Example: down at 1000 ms and up at 1200 ms gives 200, which is over 150,
						// so true is returned; an up at 1100 ms gives 100 and returns false.
						if (endMicroSec - beginMicroSec > 150) {
							consumed = true;
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					case MotionEvent.ACTION_MOVE:
						break;

					}
					return consumed;
				}
			});
		} catch (Exception e) {
			LogUtil.d("fillViewHolder error: e " + (e.getMessage()));
		}
	}

	@Override
	public synchronized View initViewHolder(View view, ViewGroup parent,
			ViewHolder holder) {
		TextViewHolder viewHolder = (TextViewHolder) holder;
		boolean dir = getDir();
		// True selects the right-side layout and false the left one. The direction and type are
		// also saved in the holder next to the views found in that layout.
		int res = mResIds[dir ? 1 : 0];
		View convertView = mInflater.inflate(res, parent, false);

		viewHolder.dir = dir;
		viewHolder.type = getType();
		viewHolder.timeView = (TextView) convertView
				.findViewById(R.id.datetime);
		viewHolder.avatarIcon = (ImageView) convertView
				.findViewById(R.id.icon);
		viewHolder.contentView = (TextView) convertView
				.findViewById(R.id.textView2);

		return convertView;
	}

	@Override
	public void updateInfo(ChatDBInfo dbWokerInfo) {
		setDelete(dbWokerInfo.isValid());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:
			if (!mTextModel.getDirection()) {
				showCardDetail(mCtx, mPeerCardId);
			}

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		popupShow();
		return true;
	}

	private void popupShow() {
		// 弹出的“操作”文本内容
		YunAlterDialog mPopDialog = new TextPopDialog(mCtx, mTextModel);
		mPopDialog.show();

	}
}
