/*
 * Renders rows of a chat-message cursor as sent (right-side) or received (left-side) bubbles,
 * choosing a picture or plain layout from the parsed message type. getView reads the row's columns
 * and inflates a view. It builds a ViewHolder with buildHolder, binds text, voice or picture
 * content with bindViewData, and then decides whether to show the timestamp by comparing the row
 * with the one above it. Received unread messages are marked read through the content provider
 * after a delay. The host supplies two callbacks: one resends a failed message once the user
 * confirms in tipDialog, and the other plays voice clips.
 */
package com.valnetec.yunpian.app.xmpp.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgAttribute;
import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgType;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.xmpp.util.OpenfileFunction;
import com.valnetec.yunpian.app.xmpp.util.PreferenceUtils;
import com.valnetec.yunpian.app.xmpp.util.TimeUtil;
import com.valnetec.yunpian.app.xmpp.util.Utils;
import com.valnetec.yunpian.app.xmpp.util.XMPPHelper;

import java.util.ArrayList;

public class ChatAdapter extends SimpleCursorAdapter {

  /**
   * Delay in milliseconds before a received message is written back as read, both when its row is
   * shown and when its voice clip is played.
   */
  private static final int DELAY_NEWMSG = 500;
  private LayoutInflater mInflater;
  private Context mContext;
  /**
   * Avatar URL for the other party; this user's own rows use the primary card image instead.
   */
  private String mHeadImgUrl;
	/**
	 * Called only from the resend dialog's confirm button.
	 */
	public ResendNotAckMsg mResndMsg;
	public PlayVoiceListner mPlayVoice;
	/**
	 * Cleared after the first missing-primary-card toast, so that tip appears at most once per
	 * adapter.
	 */
	private boolean mIsShowTip = true;
	/**
	 * Only the first entry is read, as the card to open when the other party's avatar is tapped.
	 */
	private ArrayList<String> mCardIds;
	/**
	 * Its last character is drawn as a fallback avatar when no usable image URL exists.
	 */
	private String mName;

  /**
   * Standard constructor.
   * 
   * @param context The context.
   * @param c The cursor from which to get the data.
   * @param from A list of column names representing the data to bind to the UI.
   */
  public ChatAdapter(Context context, Cursor c, String[] from, String headImgUrl, ResendNotAckMsg rsndMsgFunc, 
  		PlayVoiceListner playVoiceFunc, ArrayList<String> cardIds, String name) {
    // Layout 0 and a null target-id array are passed because getView inflates and binds each row
    // itself rather than relying on the superclass's column-to-view binding.
    super(context, 0, c, from, null);
    mContext = context;
    mHeadImgUrl = headImgUrl;
    mResndMsg = rsndMsgFunc;
    mPlayVoice = playVoiceFunc;
    mCardIds = cardIds;
    mName = name;
  }

	@Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The shared cursor is moved here and again to position - 1 below, so every column for this
    // row must be read before the timestamp check.
    Cursor mCursor = getCursor();
    mCursor.moveToPosition(position);

    long dateMilliseconds = mCursor.getLong(mCursor
        .getColumnIndex("date"));
    final int _id = mCursor.getInt(mCursor
        .getColumnIndex("_id"));
    String date = TimeUtil.getChatTime(dateMilliseconds);
    String message = mCursor.getString(mCursor
        .getColumnIndex("message"));
    final String packetID = mCursor.getString(mCursor
        .getColumnIndex("pid"));
    // 1 means this user sent the message; that value picks the right-side layouts and the
    // own-avatar logic.
    int come = mCursor.getInt(mCursor.getColumnIndex("from_me"));
    final boolean from_me = come == 1 ? true : false;
    final String jid = mCursor.getString(mCursor
        .getColumnIndex("other_jid"));
    // The read column serves as delivery status: 0 marks an unread received message, and 1
    // combined with a failed receive state marks a sent message that may be resent.
    final int delivery_status = mCursor.getInt(mCursor
        .getColumnIndex("read"));

    final Msg chatMsg = Msg.analyseMsgBody(message);

    mInflater = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // whether the chat message is sent by me or reply

    if (come == 1) {
      // Four layouts are possible, sent or received crossed with picture or other. A new view is
      // inflated on every call, so convertView is never reused.
      if (chatMsg.getType() == MsgType.CHAT_MSG_TYPE_PICTURE)
        convertView = mInflater.inflate(R.layout.chat_item_pic_right, parent,
            false);
      else
        convertView = mInflater.inflate(R.layout.chat_item_right, parent,
            false);
    } else {
      if (chatMsg.getType() == MsgType.CHAT_MSG_TYPE_PICTURE)
        convertView = mInflater.inflate(R.layout.chat_item_pic_left, parent,
            false);
      else
        convertView = mInflater.inflate(R.layout.chat_item_left, null);
    }

    // build the view holder
    final ViewHolder holder = buildHolder(convertView, chatMsg.getType(),
        chatMsg.getReceive(), chatMsg.getUploadProgress(), delivery_status, from_me);
    // The holder is stored under a key that differs for sent and received rows, and that key is
    // itself stored under R.string.app_name.
    convertView.setTag(2130837866 + come, holder);
    convertView.setTag(R.string.app_name, 2130837866 + come);

    /**
     * For the unread message.
     */
    // received non-voice messages are marked as read after a short delay
    if (!from_me && delivery_status == 0
        && (chatMsg.getType() != MsgType.CHAT_MSG_TYPE_VOICE)) {
      // Voice messages are skipped here so they stay unread until their clip is played in the
      // click handler.
      markAsReadDelayed(_id, DELAY_NEWMSG);
    }

    bindViewData(holder, date, from_me, jid, chatMsg, delivery_status, come, _id, packetID);

    // The first row always shows its time; every later row is compared with the row above it.
    if (position == 0) {
    	holder.time.setVisibility(View.VISIBLE);
    	holder.time.setText(date);
    } else {
      mCursor = getCursor();
      mCursor.moveToPosition(position - 1);
      long lastMilliseconds = mCursor.getLong(mCursor
          .getColumnIndex("date"));

      // show the time only if more than ten minutes passed since the previous message
      if ((dateMilliseconds - lastMilliseconds) > 600000L) {
      	// For example, a gap of 599000 ms hides the label, while 600001 ms shows it; a gap of
      	// exactly 600000 ms also hides it.
      	holder.time.setVisibility(View.VISIBLE);
      	holder.time.setText(date);
      } else {
      	holder.time.setVisibility(View.GONE);
      }

    }

    return convertView;
  }

  private void markAsReadDelayed(final int id, int delay) {
    // The Handler binds to the calling thread's looper, which is the UI thread for getView and
    // click listeners, so markAsRead runs there.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        markAsRead(id);
      }
    }, delay);
  }

  private void markAsRead(final int id) {

    // Updates only the chat row with this _id, setting read to 1, and then asks attached views to
    // redraw.
    Uri rowuri = Uri.parse("content://com.valnetec.yunpian.app.xmpp.db.Chatss/chats/" + id);
    ContentValues values = new ContentValues();
    values.put("read", 1);
    mContext.getContentResolver()
        .update(rowuri, values, null, null);
    notifyDataSetChanged();
  }

	/**
	 * Fills the holder according to the message type and wires click handlers for media playback
	 * or opening, and for resending.
	 */
	private void bindViewData(final ViewHolder holder, String date, final boolean from_me, final String from, final Msg chatMsg, final int delivery_status, final int come, final int _id, final String packetID) {
		if (from_me) {
			// Hides this user's avatar when the show_my_head preference is off; the preference
			// defaults to shown.
			if (!PreferenceUtils.getPrefBoolean(mContext, "show_my_head", true)) {
				holder.avatar.setVisibility(View.GONE);
			}
		}
    // bind view data
		try {
			if (MsgType.CHAT_MSG_TYPE_TEXT == chatMsg.getType()) {
				holder.content.setText(XMPPHelper.
					convertNormalStringToSpannableString(
						mContext, chatMsg.getMsg(), false));
			} else if (MsgType.CHAT_MSG_TYPE_VOICE == chatMsg.getType()) {
				int time;
				try {
					// For voice, the time field holds the clip length shown with a trailing ". A
					// value that does not parse becomes 0.
					time = Integer.parseInt(chatMsg.getTime());
				} catch (NumberFormatException e) {
					Log.w("ChatAdapter", "invalid voice duration: " + chatMsg.getTime(), e);
					time = 0;
				}
				String voiceLength = "      ";// the initial length of the voice item
				// Pads the bubble by two spaces per unit of length, capped at 51 steps. For
				// example, 3 gives 6 + 6 = 12 spaces, while 0 keeps the base 6 and anything over
				// 50 gives 108.
				for (int i = 0; i < time && i <= 50; i++) {
					voiceLength += "  ";
				}
				holder.content.setText(voiceLength);
				holder.voiceLength.setText(time + "\"");
			} else if (MsgType.CHAT_MSG_TYPE_PICTURE == chatMsg.getType()) {
				String path;
				if (come == 1) { // 自己发送的
					// For this user's own pictures, the local path is carried in the time field
					// and the upload progress drives the overlay.
					path = chatMsg.getTime();
					int progress = chatMsg.getUploadProgress();
					holder.relativePicState.setVisibility(View.VISIBLE);
					// Progress 0 or 100 hides the overlay; any other value, such as 42, shows
					// "42%".
					if (progress == 100 || progress == 0) {
						holder.relativePicState.setVisibility(View.GONE);
					} else {
						holder.percentage.setText(chatMsg.getUploadProgress() + "%");
					}
				} else {
					// Received pictures are looked up by file name prefixed with a slash.
					path = "/" + chatMsg.getFileName();
				}
				Utils my = Utils.getInstance();
				Bitmap bitmap = my.getimage(holder.iv_sendPicture, path);
				// Falls back to the default image when no bitmap is returned.
				if (bitmap == null) {
					holder.iv_sendPicture.setImageResource(R.drawable.default_image);
				} else {
					holder.iv_sendPicture.setImageBitmap(bitmap);
				}
			}

			// Voice and picture rows respond to taps. Voice goes to the play callback, and
			// anything else is opened through an intent built from the file path.
			if (MsgType.CHAT_MSG_TYPE_TEXT != chatMsg.getType()) {
				holder.relativeLayout1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pathon;
						if (come == 1 && MsgType.CHAT_MSG_TYPE_PICTURE == chatMsg.getType()) { // 自己发送的  
							pathon = chatMsg.getTime();
						} else {
							pathon = "/" + chatMsg.getFileName();
						}
						if (MsgType.CHAT_MSG_TYPE_VOICE == chatMsg.getType()) {
							mPlayVoice.playVoice(pathon, holder.iv_voice, come == 1 ? true : false);
							// iv_new_msg is only looked up for unread received voice, so a
							// non-null value means the unread marker was shown.
							if (holder.iv_new_msg != null && !from_me  && delivery_status == 0) {
								markAsReadDelayed(_id, DELAY_NEWMSG);
							}
						} else {
							Intent in = OpenfileFunction.openFile(pathon);
							// Nothing is started when openFile returns no intent for the path.
							if (in != null) {
								mContext.startActivity(in);
							}
						}
					}
				});
				// Only voice rows look up iv_voice, so only they give the icon the same tap
				// handling as the bubble.
				if (holder.iv_voice != null) {
				holder.iv_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String pathon;
						if (come == 1 && MsgType.CHAT_MSG_TYPE_PICTURE == chatMsg.getType()) { // 自己发送的
							pathon = chatMsg.getTime();
						}
						else {
							pathon = "/" + chatMsg.getFileName();
						}
						if (MsgType.CHAT_MSG_TYPE_VOICE == chatMsg.getType()) {
							mPlayVoice.playVoice(pathon, holder.iv_voice, come == 1 ? true : false);
							if (holder.iv_new_msg != null && !from_me && delivery_status == 0) {
								markAsReadDelayed(_id, DELAY_NEWMSG);
							}
						} else {
							Intent in = OpenfileFunction.openFile(pathon);
							if (in != null) {
								mContext.startActivity(in);
							}
						}
					}
				});
				}
			}
			// buildHolder makes this icon visible only for failed sent messages. A null packet id
			// means there is nothing to resend, so no dialog opens.
			holder.send_state.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (packetID != null) {
						tipDialog(_id, from, chatMsg, packetID);
					}
				}
			});
		} catch (Exception e) {
			// A failure while binding one row is logged, and that row is left partly bound instead
			// of the exception leaving getView.
			Log.e("ChatAdapter", "failed to bind chat row " + _id, e);
		}
	}

  /**
   * Shows a confirm or cancel dialog. Confirm passes the row id, peer JID, parsed message and
   * packet id to the resend callback, and both buttons then dismiss the dialog.
   */
  protected void tipDialog(final int _id, final String toJID, final Msg chatMsg, final String packetID) {
    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    builder.setMessage("确认重发消息吗？");
    builder.setTitle("重发消息");
    builder.setPositiveButton("确认",
        new android.content.DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
						mResndMsg.sendNotAckedMsg(_id, toJID, chatMsg, packetID);
            dialog.dismiss();
          }
        });

    builder.setNegativeButton("取消",
        new android.content.DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    builder.create().show();
  }

	/**
	 * Looks up the views needed for this message type, sets the avatar, and shows the unread
	 * marker and resend icon when their conditions hold.
	 */
	private ViewHolder buildHolder(final View convertView, final int type, int rcv_state, int progress, int delivery_state, final boolean isSndMsg) {
		final ViewHolder holder = new ViewHolder();
    holder.time = (TextView) convertView.findViewById(R.id.datetime);

		// 设置用户头像
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		String headImgUrl = null;  	
		if (isSndMsg) {
			// Without a primary card, the URL becomes "default" and the missing-head-image tip is
			// shown once.
			String primaryCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(mContext);
			if (primaryCardId == null) {
				headImgUrl = "default";
				if (mIsShowTip) {
					CommonUtil.showToast(R.string.tip_no_show_head_img, Toast.LENGTH_LONG);
					mIsShowTip = false;
				}
			} else {
				headImgUrl = Card.get_card_img_url(primaryCardId);
			}	
		} else {
			headImgUrl = mHeadImgUrl;
		}
		// "default" has 7 characters and so loads from the server. A null URL or one shorter than
		// 5 characters falls back to the last character of mName (for example "abc" gives "c"),
		// or, if mName is empty, is still passed to the server loader.
		if (headImgUrl != null && 5 <= headImgUrl.length()) {
			CommonUtil.setHeadImageFromServer(holder.avatar, headImgUrl);
		} else if (mName != null && 1 <= mName.length()) {
			int len = mName.length();
			Bitmap bitmap = CommonUtil.convertText2Bitmap(100, 100, CommonUtil.COLOR_HEAD_BACKGROUND, mName.substring(len - 1));
			holder.avatar.setImageBitmap(bitmap);
		} else {
			CommonUtil.setHeadImageFromServer(holder.avatar, headImgUrl);
		}
		// Only the other party's avatar opens CardDetailActivity, using the first card id.
		if (!isSndMsg) {
			holder.avatar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("card_id", mCardIds.get(0));
							intent.setClass(mContext, CardDetailActivity.class);
							mContext.startActivity(intent);
						}
					});
		}

    holder.send_state = (ImageView) convertView.findViewById(R.id.send_state);
    holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
    // Voice rows reveal the voice icon and the length label; other types leave these fields null.
    if (type == MsgType.CHAT_MSG_TYPE_VOICE) {
      holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
      holder.iv_voice.setVisibility(View.VISIBLE);
      holder.voiceLength = (TextView) convertView.findViewById(R.id.iv_voice_length);
      holder.voiceLength.setVisibility(View.VISIBLE);
    }
    // Picture rows get the image and progress views; every other type uses the textView2 content
    // view instead.
    if (type == MsgType.CHAT_MSG_TYPE_PICTURE) {
      holder.iv_sendPicture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
      holder.relativePicState = (LinearLayout) convertView.findViewById(R.id.ll_loading);
      holder.picUploadProgress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
      holder.percentage = (TextView) convertView.findViewById(R.id.percentage);
    } else {
    	holder.content = (TextView) convertView.findViewById(R.id.textView2);
      // The unread marker is shown only for received voice messages that are still unread, and
      // hidden otherwise when present.
      if (type == MsgType.CHAT_MSG_TYPE_VOICE &&
      		delivery_state == 0 &&
      		!isSndMsg) {
      	if (holder.iv_new_msg == null) {
      		Log.e("TMP", "iv_new_msg is null");
      		holder.iv_new_msg = (ImageView) convertView.findViewById(R.id.iv_new_msg);
      	}
      	if (holder.iv_new_msg != null) {
      		holder.iv_new_msg.setVisibility(View.VISIBLE);
      	}
      } else {
      	if (holder.iv_new_msg != null) {
      		holder.iv_new_msg.setVisibility(View.GONE);
      	}
      }
    }
    // The resend icon appears only for this user's messages whose status is 1 and whose receive
    // state is CHAT_MSG_STATE_FAIL.
    if (1 == delivery_state &&
    		MsgAttribute.CHAT_MSG_STATE_FAIL == rcv_state &&
    		isSndMsg) {
      holder.send_state.setVisibility(View.VISIBLE);
    }
		return holder;
	}

  /**
   * Holds per-row views. Members not used by a row's type stay null, which is why iv_voice and
   * iv_new_msg are checked before use.
   */
  private static class ViewHolder {
    TextView time, content, voiceLength, percentage;
    ImageView avatar, send_state, iv_new_msg, iv_voice, iv_sendPicture;
    RelativeLayout relativeLayout1;
    LinearLayout relativePicState;
    ProgressBar picUploadProgress;
  }

	/**
	 * Implemented by the host to resend a message, given its row id, peer JID, parsed message and
	 * packet id.
	 */
	public interface ResendNotAckMsg {
		void sendNotAckedMsg(int id, String toJid, Msg chatMsg, String packetId);
	}

	/**
	 * Implemented by the host to play a clip from its path; isOwnerChat is true for messages this
	 * user sent.
	 */
	public interface PlayVoiceListner {
		void playVoice(String path, ImageView voiceView, boolean isOwnerChat);
	}
}
