/*
 * Renders one introduction-type chat row, following the same convert, initViewHolder and
 * fillViewHolder path as IntroMsgView but with its own type code and an IntroRespShowModel. It
 * differs in two ways: the action button is hidden or shown according to the introduction node,
 * and a behaviour event is counted only for the Agency node. convert fills the model and parses
 * the body, and updateInfo parses the body again without touching the model's display fields. The
 * same order is needed: setInfo, then convert, then fill or click.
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
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.entity.chat.IntroMsg;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.IntroRespShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.VoicePopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.YunAlterDialog;

public class IntroRespMsgView extends MsgView {

    /**
     * The constructor's model cast to this subtype; it supplies the id, direction, content, date
     * and peer card name used below.
     */
    private IntroRespShowModel mIntroRespModel;
    /**
     * Rebuilt from the parsed body in convert and updateInfo; fillViewHolder uses its node to
     * decide the button's visibility.
     */
    private IntroModel         mIntroModel;
    private IntroMsg           mIntroMsg;

    private Context         mCtx;
    /**
     * Index 0 is the received (left) layout and index 1 the sent (right) one, the same layouts
     * IntroMsgView uses.
     */
    private final Integer[] mResId = {R.layout.intro_item_left,
            R.layout.intro_item_right};
    private LayoutInflater  mInflater;

    public IntroRespMsgView(Context ctx, ChatModel model) {
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws ClassCastException for any other ChatModel subtype.
        mIntroRespModel = (IntroRespShowModel) model;
    }

    @Override
    public int getType() {
        // Fixed code copied into holder.type by initViewHolder.
        return 513;
    }

    private void operClick() {
        // A behaviour event is counted only for the Agency node. For every node IntroActivity then
        // opens with the peer card name, this row's id and the IntroElement as extras.
        if (mIntroModel.getIntroNode() == EIntroNode.Agency) {
            UserBehaviorCountService.recordUserBehavior(mCtx, UserBehaviorTypeConstant.S_INTRO_AGENCY_RCV_RESP_CLICK);
        }

        IntroElement introElment = mIntroMsg.getIntroElement();
        Intent intent = new Intent(mCtx, IntroActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from_card_name", mIntroRespModel.getCardName());
        bundle.putInt("chat_db_id", id());
        bundle.putSerializable("intro_element", introElment);
        intent.putExtras(bundle);
        mCtx.startActivity(intent);
    }

    @Override
    public void convert(ChatDBInfo cell) {
        String msgBody = cell.getContent();
        // Parses the body once and fills the model, then the IntroModel from the same element.
        mIntroMsg = IntroMsg.analyseMsgBody(msgBody);
        mIntroRespModel.setId(cell.getId());
        mIntroRespModel.setContent(mIntroMsg.getIntroContent());
        mIntroRespModel.setIntroState(mIntroMsg.getState());
        mIntroRespModel.setDate(cell.getDate());
        mIntroRespModel.setDirection(cell.getDir());
        mIntroRespModel.setMsgState(cell.getState());
        mIntroRespModel.setIconUrl(mPeerIconUrl);
        // The card name comes from mPeerName set by setInfo; operClick later sends it as
        // from_card_name.
        mIntroRespModel.setCardName(mPeerName);
        long microSec = cell.getCurMicroSec();
        // The base class keeps this stamp so that isShowTime can compare it with the previous
        // row's.
        setMicroSec(microSec);
        mIntroModel = new IntroModel(mIntroMsg.getIntroElement());
    }

    @Override
    public void markAsRead() {
        // Marks the row read through the model's worker, using the id set in convert.
        mIntroRespModel.getWorker().markAsRead(mIntroRespModel.getId());
    }

    @Override
    public int id() {
        return mIntroRespModel.getId();
    }

    @Override
    public boolean getDir() {
        return mIntroRespModel.getDirection();
    }

    @Override
    public ViewHolder viewHolder() {
        // An empty holder whose views initViewHolder looks up.
        return new IntroRespViewHolder();
    }

    /**
     * Holds the four views bound in fillViewHolder.
     */
    private static class IntroRespViewHolder extends ViewHolder {
        TextView  timeView;
        ImageView avatarIcon;
        TextView  contentView;
        Button    operIntro;
    }

    @SuppressWarnings("static-access")
    @Override
    public void fillViewHolder(View view, ViewHolder holder) {
        IntroRespViewHolder viewHolder = (IntroRespViewHolder) holder;

        boolean dir = getDir();

        // Set intro oper button
        if (EIntroNode.Original == mIntroModel.getIntroNode()) {
            viewHolder.operIntro.setVisibility(View.GONE);
        } else if (EIntroNode.Agency == mIntroModel.getIntroNode()) {
            if (!dir) {// receive
                viewHolder.operIntro.setVisibility(View.VISIBLE);
            }
        }

        // User self Icon or Peer Icon
        if (dir) {
            loadUrl(viewHolder.avatarIcon,mSelfIconUrl);
        } else {
            loadUrl(viewHolder.avatarIcon,mIntroRespModel.getIconUrl());

            // Set intro oper
            viewHolder.operIntro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads mIntroModel and mIntroMsg at tap time, so the values from the latest
                    // convert or updateInfo apply.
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

        // Set date
        viewHolder.timeView.setText(mIntroRespModel.getDate());
        // Visible only when the gap since the previous stamp exceeds the base interval; the date
        // text is set either way.
        if (isShowTime()) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // Set content
        viewHolder.contentView.setText(mIntroRespModel.getContent());

        // Set listener
        viewHolder.avatarIcon.setOnClickListener(this);
        // Avatar taps go to onClick and long presses on the text to onLongClick of this class.
        viewHolder.contentView.setOnLongClickListener(this);
    }

    @Override
    public View initViewHolder(View view, ViewGroup viewGroup, ViewHolder holder) {
        IntroRespViewHolder viewHolder = (IntroRespViewHolder) holder;

        boolean dir = getDir();
        int index = dir ? 1 : 0;
        int resid = mResId[index];
        // A new row is inflated every time, so the passed view is not reused; the caller attaches
        // it.
        view = mInflater.inflate(resid, viewGroup, false);

        // The holder keeps the direction and type next to the looked-up views.
        viewHolder.dir = dir;
        viewHolder.type = getType();
        viewHolder.operIntro = (Button) view.findViewById(R.id.b_intro_oper);
        viewHolder.avatarIcon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.timeView = (TextView) view.findViewById(R.id.datetime);
        viewHolder.contentView = (TextView) view.findViewById(R.id.tv_content);

        return view;
    }

    @Override
    public void updateInfo(ChatDBInfo cell) {
        // Refreshes the base flag and the parsed message only, so content and date keep their
        // convert values.
        setDelete(cell.isValid());
        String msgBody = cell.getContent();
        mIntroMsg = IntroMsg.analyseMsgBody(msgBody);
        mIntroModel = new IntroModel(mIntroMsg.getIntroElement());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the peer's avatar on a received row opens card details.
        if (R.id.icon == id && !mIntroRespModel.getDirection()) {
            showCardDetail(mCtx, mPeerCardId);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Opens a VoicePopDialog on this row's model and consumes the long press by returning
        // true.
        YunAlterDialog dialog = new VoicePopDialog(mCtx, mIntroRespModel);
        dialog.show();
        return true;
    }

}
