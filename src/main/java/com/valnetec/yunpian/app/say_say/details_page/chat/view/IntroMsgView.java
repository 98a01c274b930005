/*
 * Renders one introduction message as a chat row and opens the introduction screen from it.
 * convert parses the stored row's body into an IntroMsg, copies its fields plus the peer icon and
 * name into the shared IntroShowModel, and builds an IntroModel. updateInfo parses the body again
 * later. initViewHolder inflates the left or right layout by direction, and fillViewHolder binds
 * the avatar, text and time, plus the action button for received rows. setInfo on the base class
 * must run before convert, and convert must run before fillViewHolder or any click, because those
 * read the fields convert fills.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.cardexchange.IntroActivity;
import com.valnetec.yunpian.app.activity.cardexchange.IntroElement;
import com.valnetec.yunpian.app.activity.cardexchange.IntroModel;
import com.valnetec.yunpian.app.entity.chat.IntroMsg;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.IntroShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.VoicePopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.YunAlterDialog;

public class IntroMsgView extends MsgView {

    /**
     * The model handed to the constructor, cast once; it holds the row id, direction and display
     * text that id(), getDir() and the binders read.
     */
    private IntroShowModel mIntroShowModel;

    /**
     * Both are rebuilt by convert and by updateInfo from the parsed body; operClick reads the node
     * and fillViewHolder reads the message state.
     */
    private IntroModel mIntroModel;
    private IntroMsg   mIntroMsg;
    private Context         mCtx;
    /**
     * Index 0 is the received (left) layout and index 1 the sent (right) one, chosen in
     * initViewHolder from getDir().
     */
    private final Integer[] mResId = {R.layout.intro_item_left,
            R.layout.intro_item_right};
    private LayoutInflater  mInflater;

    public IntroMsgView(Context ctx, ChatModel model) {
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A ChatModel of any other subtype makes this cast throw ClassCastException.
        mIntroShowModel = (IntroShowModel) model;
    }

    @Override
    public int getType() {
        // Fixed code that initViewHolder copies into holder.type so rows of this kind can be told
        // apart.
        return 512;
    }

    /**
     * Counts a behaviour event first: 210 for the Agency node, 213 for Aimed, and none for any
     * other node. It then opens IntroActivity with the peer card name, this row's id and the
     * IntroElement as extras. It is wired only to the button of received rows.
     */
    private void operClick() {
        if (mIntroModel.getIntroNode() == EIntroNode.Agency) {
            UserBehaviorCountService.recordUserBehavior(mCtx, 210);
        } else if (mIntroModel.getIntroNode() == EIntroNode.Aimed) {
            UserBehaviorCountService.recordUserBehavior(mCtx, 213);
        }

        IntroElement introElment = mIntroMsg.getIntroElement();
        Intent intent = new Intent(mCtx, IntroActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from_card_name", mIntroShowModel.getCardName());
        // id() returns the row id that convert stored in the model.
        bundle.putInt("chat_db_id", id());
        bundle.putSerializable("intro_element", introElment);
        intent.putExtras(bundle);
        mCtx.startActivity(intent);
    }

    @Override
    public void convert(ChatDBInfo cell) {
        String msgBody = cell.getContent();
        // A new row replaces the parsed message, every display field and the IntroModel together.
        mIntroMsg = IntroMsg.analyseMsgBody(msgBody);
        mIntroShowModel.setId(cell.getId());
        mIntroShowModel.setContent(mIntroMsg.getIntroContent());
        mIntroShowModel.setIntroState(mIntroMsg.getState());
        mIntroShowModel.setDate(cell.getDate());
        mIntroShowModel.setDirection(cell.getDir());
        mIntroShowModel.setMsgState(cell.getState());
        // mPeerIconUrl and mPeerName come from setInfo, so they are still null here if setInfo has
        // not run.
        mIntroShowModel.setIconUrl(mPeerIconUrl);
        mIntroShowModel.setCardName(mPeerName);
        long microSec = cell.getCurMicroSec();
        // Kept on the base class, where isShowTime compares it with the previous message's stamp.
        setMicroSec(microSec);
        mIntroModel = new IntroModel(mIntroMsg.getIntroElement());
    }

    @Override
    public void markAsRead() {
        // Marks the row by the id stored in convert, using the worker that the model carries.
        DBWoker worker = mIntroShowModel.getWorker();
        worker.markAsRead(mIntroShowModel.getId());
    }

    @Override
    public int id() {
        return mIntroShowModel.getId();
    }

    @Override
    public boolean getDir() {
        return mIntroShowModel.getDirection();
    }

    @Override
    public ViewHolder viewHolder() {
        // Returns an empty holder; initViewHolder fills in its view references.
        return new IntroViewHolder();
    }

    /**
     * Caches the views found in the inflated layout so fillViewHolder does not look them up again.
     */
    private static class IntroViewHolder extends ViewHolder {
        TextView timeView;
        ImageView avatarIcon;
        TextView contentView;
        Button operIntro;
    }

    @SuppressWarnings("static-access")
    @Override
    public void fillViewHolder(View view, ViewHolder holder) {
        IntroViewHolder viewHolder = (IntroViewHolder) holder;

        // true means the user sent it: the user's own avatar is shown and the action button is
        // left exactly as inflated.
        boolean dir = getDir();

        // User self Icon or Peer Icon
        if (dir) {
            loadUrl(viewHolder.avatarIcon, mSelfIconUrl);
        } else {
            loadUrl(viewHolder.avatarIcon, mIntroShowModel.getIconUrl());

            // Set intro oper
            viewHolder.operIntro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads mIntroModel and mIntroMsg at tap time, so a later updateInfo changes
                    // which event is counted and which element is sent.
                    operClick();
                }

            });

            // State 2: the intro has already been handled
            if(mIntroMsg.getState() == 2){
                viewHolder.operIntro.setText(mCtx.getResources().getString(R.string.intro_have_done));
                int color = mCtx.getResources().getColor(R.color.app_primary_color_gray);
                viewHolder.operIntro.setBackgroundColor(color);
            }else{
                viewHolder.operIntro.setText(mCtx.getResources().getString(R.string.intro_click));
                int color = mCtx.getResources().getColor(R.color.deep_darker);
                viewHolder.operIntro.setBackgroundColor(color);
            }
        }

        // Set intro content
        viewHolder.contentView.setText(mIntroShowModel.getContent());

        // Set date
        viewHolder.timeView.setText(mIntroShowModel.getDate());
        // The time shows only when this stamp is more than the base interval past the previous
        // one, so setPreMicroSec must already be set.
        if (isShowTime()) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // Set listener
        viewHolder.avatarIcon.setOnClickListener(this);
        // Avatar taps reach onClick and long presses on the text reach onLongClick in this class.
        viewHolder.contentView.setOnLongClickListener(this);
    }

    @Override
    public View initViewHolder(View view, ViewGroup viewGroup, ViewHolder holder) {
        IntroViewHolder viewHolder = (IntroViewHolder) holder;

        boolean dir = getDir();
        int index = dir ? 1 : 0;
        int resid = mResId[index];
        // The passed-in view is ignored and a new row is always inflated; attachToRoot is false so
        // the caller attaches it.
        view = mInflater.inflate(resid, viewGroup, false);

        // Direction and type are stored on the holder next to the views found below.
        viewHolder.dir = dir;
        viewHolder.type = getType();
        viewHolder.timeView = (TextView) view.findViewById(R.id.datetime);
        viewHolder.avatarIcon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.contentView = (TextView) view.findViewById(R.id.tv_content);
        viewHolder.operIntro = (Button) view.findViewById(R.id.b_intro_oper);

        return view;
    }

    @Override
    public void updateInfo(ChatDBInfo cell) {
        // Only the base flag and the parsed message change here; content and date in the model
        // keep their convert values, while the button state in fillViewHolder reads the new
        // mIntroMsg.
        setDelete(cell.isValid());
        String msgBody = cell.getContent();
        mIntroMsg = IntroMsg.analyseMsgBody(msgBody);
        mIntroModel = new IntroModel(mIntroMsg.getIntroElement());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the peer's avatar opens card details; tapping one's own avatar on a sent row does
        // nothing.
        if (R.id.icon == id && !mIntroShowModel.getDirection()) {
            showCardDetail(mCtx, mPeerCardId);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Shows a VoicePopDialog for this row's model; returning true consumes the long press so
        // no click fires after it.
        YunAlterDialog dialog = new VoicePopDialog(mCtx, mIntroShowModel);
        dialog.show();
        return true;
    }
}
