package com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message;

import android.content.Context;
import android.media.MediaPlayer;

import com.valnetec.yunpian.app.R;

public class NewMsgSoundPrompt extends SoundPrompt {
    /*
     * 铃声
     */
    private int mRingResId = R.raw.office;
    /**
     * Static, so the 1500 ms throttle is shared by every instance.
     */
    private static long mPlayMills = 0;

    public NewMsgSoundPrompt(Context context) {
        super(context);
    }

    @Override
    public void ringDone() {
        if (!isSwitchOn())
            return;

        // needPlay runs last, so a ring skipped because a chat screen is on top leaves the
        // throttle untouched.
        if (!isOnChatActivity() && needPlay()) {
            MediaPlayer mp = MediaPlayer.create(mContext, mRingResId);
            mp.start();
        }
    }

    @Override
    public void setRingRes(int resId) {
        mRingResId = resId;
    }

    /**
     * Example: rings at 0 and 1000 ms play once; a ring at 1600 ms plays again.
     */
    private boolean needPlay() {
        boolean needPlay;
        long nowPlayMills = System.currentTimeMillis();

        if (nowPlayMills - mPlayMills < 1500)
            needPlay = false;
        else {
            needPlay = true;
            mPlayMills = nowPlayMills;
        }

        return needPlay;
    }
}
