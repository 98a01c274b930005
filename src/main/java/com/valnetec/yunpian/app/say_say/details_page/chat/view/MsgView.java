/*
 * Base class for chat row views. It holds the peer and self details given through setInfo, a
 * delete flag, and the current and previous timestamps that decide whether a row shows its time.
 * Subclasses supply parsing (convert, updateInfo), holder creation and binding, and handle taps
 * through the two listener interfaces declared here.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.util.CommonUtil;

public abstract class MsgView implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Starts true; setDelete stores the inverse of its argument, and isDelete returns this field
     * unchanged.
     */
    private boolean  mValid = true;

    /**
     * Subclasses set it from the row in convert; mPreMicroSec is the previous message's stamp,
     * supplied by the caller through setPreMicroSec.
     */
    private long     mMicroSec;
    private long     mPreMicroSec;
    protected String mPeerIconUrl;
    // 与你聊天的人的名片ID
    protected String mPeerCardId;
    protected String mSelfIconUrl;
    // 与你聊天的人
    protected int    mPeerUserId;

    protected String mPeerName;

    public final void setDelete(boolean del) {
        mValid = !del;
    }

    public final boolean isDelete() {
        return mValid;
    }

    public final void setInfo(int peerUserId, String peerCardId, String peerIconUrl,
            String selfIconUrl, String peerName) {
        this.mPeerUserId = peerUserId;
        this.mPeerIconUrl = peerIconUrl;
        this.mPeerCardId = peerCardId;
        this.mSelfIconUrl = selfIconUrl;
        this.mPeerName = peerName;
    }

    /**
     * Equals 120000, in the same units as the two stamps.
     */
    private final long MSG_TIME_INTERVAL = 2 * 60 * 1000;

    /**
     * For example, stamps 300000 and 150000 differ by 150000, which is over 120000, so the time
     * shows; a gap of exactly 120000 does not.
     */
    public final boolean isShowTime() {
        return (mMicroSec - mPreMicroSec) > MSG_TIME_INTERVAL;
    }

    public final void setMicroSec(long microSec) {
        mMicroSec = microSec;
    }

    public final void setPreMicroSec(long microSec) {
        mPreMicroSec = microSec;
    }

    /**
     * 获取此消息的时间
     */
    public final long microSec() {
        return mMicroSec;
    }

    public abstract int getType();

    public abstract void convert(ChatDBInfo cell);

    public abstract int id();

    public abstract boolean getDir();

    public abstract ViewHolder viewHolder();

    public abstract void fillViewHolder(View convertView, ViewHolder holder);

    public abstract View initViewHolder(View convertView, ViewGroup parent, ViewHolder holder);

    public abstract void markAsRead();

    public abstract void updateInfo(ChatDBInfo cell);

    /**
     * 打开与你聊天的人的名片详情
     */
    public final void showCardDetail(Context ctx, String cardId) {
        // Starts CardDetailActivity with mPeerUserId under the user_id extra.
        Intent i = new Intent();
        i.putExtra("user_id", mPeerUserId);
        i.setClass(ctx, CardDetailActivity.class);
        ctx.startActivity(i);
    }

    public void loadUrl(ImageView iv,String url){
        // The literal palt_intro_url selects a bundled drawable without loading anything; null and
        // every other value go to CommonUtil.loadImage.
        if(url!= null &&url.equals("palt_intro_url")){
            iv.setImageResource(R.drawable.ic_plat_intro);
        }else{
            CommonUtil.loadImage(iv,url,null);
        }
    }
}
