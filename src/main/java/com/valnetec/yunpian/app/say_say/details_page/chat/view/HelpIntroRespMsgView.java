/*
 * Renders a reply to a help-introduction request as a text chat row. convert fills the
 * HelpIntroRespShowModel from the database record and parses the JSON body into a HelpIntroEntity,
 * and fillViewHolder turns the entity's introState into the reply text. Both directions look up
 * the same three views, so every holder field is set whichever layout is inflated. updateInfo
 * refreshes the deleted flag and parses the body again.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.HelpIntroRespShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.VoicePopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.YunAlterDialog;

import java.text.MessageFormat;

public class HelpIntroRespMsgView extends MsgView
{
    // 消息resource id
    private final Integer[] mResId = {
            R.layout.chat_item_left, R.layout.chat_item_right
    };

    // mCtx
    private Context mCtx;
    private LayoutInflater mInflater;

    // 自帮忙推荐显示model
    private HelpIntroRespShowModel mHelpIntroShowModel;

    // 请求帮忙推荐实体类
    private HelpIntroEntity mHelpEntroEntity;

    public HelpIntroRespMsgView(Context ctx, ChatModel model)
    {
        mCtx = ctx;
        // Obtained once here and reused for every inflate in initViewHolder.
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Casts the model to HelpIntroRespShowModel, so a model of any other type throws
        // ClassCastException.
        mHelpIntroShowModel = (HelpIntroRespShowModel) model;
    }


    @Override
    public int getType()
    {
        return 515;
    }

    /**
     * 更新 Observer 数据
     * @param chatDBInfo ChatDBInfo
     */
    @Override
    public void convert(ChatDBInfo chatDBInfo)
    {
        String body = chatDBInfo.getContent();

        try
        {
            // These model fields are set before the JSON parse, so a parse failure in the last
            // step still leaves them filled.
            mHelpIntroShowModel.setId(chatDBInfo.getId());
            mHelpIntroShowModel.setDate(chatDBInfo.getDate());
            mHelpIntroShowModel.setDirection(chatDBInfo.getDir());
            // The peer icon URL and name are copied from inherited MsgView fields as they are now,
            // so they must be set before convert runs.
            mHelpIntroShowModel.setIconUrl(mPeerIconUrl);
            mHelpIntroShowModel.setFromUserName(mPeerName);

            long curMicroSec = chatDBInfo.getCurMicroSec();
            setMicroSec(curMicroSec);

            this.mHelpEntroEntity = JsonUtil.fromJson(body, HelpIntroEntity.class);
        }
        catch (Exception e)
        {
            // On failure the entity keeps its previous value, which is null on the first call.
            e.printStackTrace();
        }
    }

    @Override
    public void markAsRead()
    {
        DBWoker worker = mHelpIntroShowModel.getWorker();
        // Needs a worker mounted on the model beforehand; it marks the record read using the id
        // copied in convert.
        worker.markAsRead(mHelpIntroShowModel.getId());
    }

    @Override
    public int id()
    {
        return mHelpIntroShowModel.getId();
    }

    @Override
    public boolean getDir()
    {
        return mHelpIntroShowModel.getDirection();
    }

    /**
     * Registered on the avatar in fillViewHolder; only received rows open the peer's card, through
     * showCardDetail with mPeerCardId.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (R.id.icon == id)
        {
            if (!mHelpIntroShowModel.getDirection())
            {
                this.showCardDetail(mCtx, mPeerCardId);
            }
        }
    }

    @Override
    public boolean onLongClick(View view)
    {
        // The listener is set on the content text in fillViewHolder, and returning true consumes
        // the long press.
        YunAlterDialog dialog = new VoicePopDialog(mCtx, mHelpIntroShowModel);
        dialog.show();
        return true;
    }

    @Override
    public ViewHolder viewHolder()
    {
        return new TextViewHolder();
    }

    /**
     * 填充视图数据
     */
    @Override
    public void fillViewHolder(View view, ViewHolder holder)
    {
        TextViewHolder viewHolder = (TextViewHolder) holder;

        final boolean dir = getDir();

        // Any exception in this block is logged and skips every step after it; with no parsed
        // entity, reading introState throws, so the content text, the date and the long-click
        // listener are then left unset.
        try
        {
            // icon
            if (dir)
            {
                // Sent rows show the user's own avatar, and received rows show the URL that
                // convert copied from mPeerIconUrl into the model.
                this.loadUrl(viewHolder.avatarIcon, mSelfIconUrl);
            }
            else
            {
                this.loadUrl(viewHolder.avatarIcon, mHelpIntroShowModel.getIconUrl());
            }
            viewHolder.avatarIcon.setOnClickListener(this);

            // textView/content
            String respStr = this.mCtx.getResources().getString(R.string.msg_resp_help_intro);
            // introState 1 passes 同意 and introState 2 passes 拒绝 as the first format argument of
            // the resource pattern; any other state leaves the content empty, for example state 0
            // shows a blank text.
            String content = "";

            if (this.mHelpEntroEntity.introState == 1)
            {
                content = MessageFormat.format(respStr, "同意");
            }
            else if (this.mHelpEntroEntity.introState == 2)
            {
                content = MessageFormat.format(respStr, "拒绝");
            }

            viewHolder.contentView.setText(content);

            // The date text is set only when the time is shown; a hidden date keeps whatever text
            // the view already had.
            if (isShowTime())
            {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(this.mHelpIntroShowModel.getDate());
            }
            else
            {
                viewHolder.timeView.setVisibility(View.GONE);
            }

            viewHolder.contentView.setOnLongClickListener(this);
        }
        catch (Exception e)
        {
            LogUtil.d("fillViewHolder error: e " + e.getMessage());
        }
    }

    @Override
    public View initViewHolder(View view, ViewGroup parent, ViewHolder holder)
    {
        TextViewHolder viewHolder = (TextViewHolder) holder;

        final boolean dir = getDir();

        // dir true picks chat_item_right at index 1, and dir false picks chat_item_left at index
        // 0.
        int layoutIndex = dir ? 1 : 0;
        int layoutId = mResId[layoutIndex];
        view = mInflater.inflate(layoutId, parent, false);
        viewHolder.dir = dir;
        viewHolder.type = getType();

        // The same three ids are looked up whatever the direction, so both layouts are read
        // through one holder shape.
        viewHolder.timeView = (TextView) view.findViewById(R.id.datetime);
        viewHolder.avatarIcon = (ImageView) view.findViewById(R.id.icon);
        viewHolder.contentView = (TextView) view.findViewById(R.id.textView2);

        return view;
    }

    @Override
    public void updateInfo(ChatDBInfo chatDBInfo)
    {
        // Only the deleted flag, which is given isValid, and the entity change here; the model
        // fields from convert stay as they were, and a failed parse keeps the old entity.
        setDelete(chatDBInfo.isValid());
        String body = chatDBInfo.getContent();
        try
        {
            this.mHelpEntroEntity = JsonUtil.fromJson(body, HelpIntroEntity.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Holds the avatar, date and content views, all three filled in initViewHolder for both
     * directions.
     */
    public static class TextViewHolder extends ViewHolder
    {
        ImageView avatarIcon;
        TextView timeView;
        TextView contentView;
    }
}
