/*
 * Stand-in for the umeng feedback SDK (com.umeng.fb.FeedbackAgent), written from the app's
 * callers: the SDK's feedback screen is not available, so opening it only tells the user so.
 */
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void startFeedbackActivity() {
		Toast.makeText(mContext, "意见反馈暂不可用", Toast.LENGTH_SHORT).show();
	}
}
