/*
 * Transparent activity that turns its intent extras into a WeChat webpage share request and
 * finishes at once. buildReq chooses the title and the scene from the extras.
 */
package com.valnetec.yunpian.app.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 把传入的链接作为网页消息发给微信：share_type 1 发给好友，2 发到朋友圈，3、4 由 wx_share_flag 决定（0 好友，1 朋友圈）
 */
public class SendToWXActivity extends Activity {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras nothing is sent. finish still runs, so the activity never stays on
		// screen.
		Bundle args = getIntent().getExtras();
		if (args != null) {
			IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
			api.registerApp(APP_ID);
			api.sendReq(buildReq(args));
		}
		finish();
	}

	private SendMessageToWX.Req buildReq(Bundle args) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = args.getString("wx_share_url");
		WXMediaMessage msg = new WXMediaMessage(webpage);
		String title = args.getString("wx_share_title");
		if (TextUtils.isEmpty(title)) {
			title = args.getString("wx_share_name");
		}
		String description = args.getString("wx_share_description");
		// Title falls back in order: wx_share_title, then wx_share_name, then the description. If
		// all are empty, the title is the description as it stands.
		msg.title = TextUtils.isEmpty(title) ? description : title;
		msg.description = description;
		msg.thumbData = args.getByteArray("wx_share_bitmap_byte");

		// A missing share_type counts as 1, a friend chat.
		int type = args.getInt("share_type", 1);
		// Any type other than 2, 3 or 4 goes to a chat. For example, type 3 with wx_share_flag 0
		// or missing sends to a chat, and with flag 1 it posts to Moments.
		boolean timeline = type == 2 || ((type == 3 || type == 4) && args.getInt("wx_share_flag") == 1);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time suffix gives each request its own transaction string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return req;
	}
}
