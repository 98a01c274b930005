/*
 * Binds one voice chat message to a list row and plays it when tapped. convert loads the record
 * into the VoiceShowModel, including the voice file name and the clip length parsed from the
 * message. initViewHolder inflates the side that matches the direction and caches its views;
 * fillViewHolder sets the avatar, a padded bubble and the length label. Tapping the bubble marks
 * an unread incoming clip as read through the model's DBWoker and gives its file path to the
 * shared ChatMediaPlayer, while a long click opens a VoicePopDialog.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.VoiceShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.VoicePopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;
import com.valnetec.yunpian.app.util.YunAlterDialog;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.ui.view.ChatMediaPlayer;

public class VoiceMsgView extends MsgView {

	private Context mCtx;
	private final Integer[] mResIds = { R.layout.chat_item_left,
			R.layout.chat_item_right };
	private LayoutInflater mInflater;
	private VoiceShowModel mVoiceModel;

	/**
	 * Voice icon of the row most recently bound by fillViewHolder; onClick passes it to the
	 * player.
	 */
	private ImageView mPlayView;
	private ImageView mVoiceNewMsg;

	public VoiceMsgView(Context ctx, ChatModel voiceModel) {
		super();
		this.mCtx = ctx;
		mInflater = (LayoutInflater) mCtx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mVoiceModel = (VoiceShowModel) voiceModel;
	}

	@Override
	public int getType() {
		return 501;
	}

	@Override
	public void convert(ChatDBInfo dbWokerInfo) {
		mVoiceModel.setContent(dbWokerInfo.getContent());
		mVoiceModel.setDate(dbWokerInfo.getDate());
		mVoiceModel.setDirection(dbWokerInfo.getDir());
		mVoiceModel.setMsgState(dbWokerInfo.getState());
		mVoiceModel.setId(dbWokerInfo.getId());
		mVoiceModel.setIconUrl(mPeerIconUrl);
		long curMicroSec = dbWokerInfo.getCurMicroSec();
		setMicroSec(curMicroSec);
		Msg msg = dbWokerInfo.getMsg();
		mVoiceModel.setVoiceFileName(msg.getFileName());
		// The message time must be a whole-number string such as "7"; anything else makes
		// Integer.parseInt throw NumberFormatException.
		mVoiceModel.setVoiceTime(Integer.parseInt(msg.getTime()));
	}

	@Override
	public void markAsRead() {
		// Writes the read state through the model's worker by message id. The model's own state is
		// not changed here; updateInfo later copies it from a record.
		DBWoker worker = mVoiceModel.getWorker();
		worker.markAsRead(mVoiceModel.getId());
	}

	@Override
	public int id() {
		return mVoiceModel.getId();
	}

	@Override
	public boolean getDir() {
		return mVoiceModel.getDirection();
	}

	@Override
	public ViewHolder viewHolder() {
		return new VoiceViewHolder();
	}

	private static class VoiceViewHolder extends ViewHolder {
		TextView timeView;
		ImageView avatarIcon;
		TextView contentView;
		ImageView voiceView;
		TextView voiceLength;
		ImageView newMsg;
	}

	@Override
	public void fillViewHolder(View view, ViewHolder holder) {
		VoiceViewHolder viewHolder = (VoiceViewHolder) holder;
		boolean dir = getDir();
		mPlayView = viewHolder.voiceView;
		mVoiceNewMsg = viewHolder.newMsg;
		viewHolder.voiceView.setVisibility(View.VISIBLE);
		viewHolder.voiceLength.setVisibility(View.VISIBLE);

		if (dir) {
			loadUrl(viewHolder.avatarIcon, mSelfIconUrl);
		} else {
			loadUrl(viewHolder.avatarIcon, mVoiceModel.getIconUrl());
		}

		viewHolder.avatarIcon.setOnClickListener(this);
		// The bubble text is blank padding whose width grows with clip length, while the exact
		// seconds go to voiceLength; for example, 7 is shown as 7''.
		String showVoiceTime = getVoiceLength(mVoiceModel.getVoiceTime());
		viewHolder.contentView.setText(showVoiceTime);
		viewHolder.voiceLength.setText(mVoiceModel.getVoiceTime() + "''");

		// Only incoming clips change the unread marker. State 0 shows it, and any other state
		// hides it while keeping its space.
		if (!mVoiceModel.getDirection()) {
			if (mVoiceModel.getMsgState() == 0) {
				viewHolder.newMsg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.newMsg.setVisibility(View.INVISIBLE);
			}
		}

		if (isShowTime()) {
			viewHolder.timeView.setVisibility(View.VISIBLE);
			viewHolder.timeView.setText(mVoiceModel.getDate());
		} else {
			viewHolder.timeView.setVisibility(View.GONE);
		}

		viewHolder.contentView.setOnClickListener(this);
		viewHolder.contentView.setOnLongClickListener(this);

	}

	// 设置显示文件的长度
	private String getVoiceLength(int voiceTime) {

		// Returns ten spaces for clips under 5 seconds, plus one space per second above 5, capped
		// at 16 extra spaces. For example, 5 gives 10 spaces, 8 gives 13 and 30 gives 26.
		String result = "          ";
		if (voiceTime < 5) {
			return result;
		}
		for (int i = 5; i < voiceTime && i <= 20; i++) {
			result += " ";
		}

		return result;
	}

	@Override
	public View initViewHolder(View view, ViewGroup parent, ViewHolder holder) {
		VoiceViewHolder viewHolder = (VoiceViewHolder) holder;
		boolean dir = mVoiceModel.getDirection();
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
		viewHolder.newMsg = (ImageView) convertView
				.findViewById(R.id.iv_new_msg);
		viewHolder.voiceView = (ImageView) convertView
				.findViewById(R.id.iv_voice);
		viewHolder.voiceLength = (TextView) convertView
				.findViewById(R.id.iv_voice_length);
		return convertView;
	}

	@Override
	public void updateInfo(ChatDBInfo dbWokerInfo) {
		mVoiceModel.setMsgState(dbWokerInfo.getState());
		setDelete(dbWokerInfo.isValid());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:
			if (!mVoiceModel.getDirection()) {
				showCardDetail(mCtx, mPeerCardId);
			}

			break;
		case R.id.textView2:

			// An incoming clip still in state 0 is marked read before playback; outgoing or
			// already-read clips skip the database write.
			if (!mVoiceModel.getDirection() && mVoiceModel.getMsgState() == 0) {
				markAsRead();
			}
			Storage storage = new Storage();
			// The file is expected in Storage's file directory, under the stored voice file name.
			String path = storage.filePath() + "/"
					+ mVoiceModel.getVoiceFileName();
			Log.d("VOICE", "onClick voicePath:" + path);
			// The player is one shared instance, so it is given this clip's direction and icon
			// view before each play.
			ChatMediaPlayer player = ChatMediaPlayer.getInstace();
			player.setVoiceDir(mVoiceModel.getDirection());
			player.setVoiceView(mPlayView);
			player.playVoice(path);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long click, so the bubble's click handler does not also
		// start playback.
		YunAlterDialog mPopDialog = new VoicePopDialog(mCtx, mVoiceModel);
		mPopDialog.show();
		return true;
	}

}
