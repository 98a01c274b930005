/*
 * Abstract sound prompt whose on/off state is stored in the boolean preference "ringdone".
 * Subclasses supply the ring resource and do the ringing.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message;

import android.content.Context;

import com.valnetec.yunpian.app.xmpp.util.PreferenceUtils;

public abstract class SoundPrompt extends Prompt implements ISwitch {
    protected Context mContext;

    public abstract void setRingRes(int resId);
    public abstract void ringDone();

    public SoundPrompt(Context context) {
        super(context);

        mContext = context;
    }

    public final void switchOn() {
        PreferenceUtils.setPrefBoolean(mContext, "ringdone", true);
    }

    public final void switchOff() {
        PreferenceUtils.setPrefBoolean(mContext, "ringdone", false);
    }

    public final boolean isSwitchOn() {
        // Defaults to true, so the switch reads as on until switchOff stores false.
        return PreferenceUtils.getPrefBoolean(mContext, "ringdone",
                true);
    }
}
