/*
 * Renders a help-introduction request record as one list row. convert copies the database record
 * into the HelpIntroShowModel and parses its JSON body into a HelpIntroEntity. initViewHolder
 * inflates one of two layouts chosen by direction and looks up that layout's views, and
 * fillViewHolder then fills them and wires the clicks. Each of these two methods only touches the
 * views of its own layout, so getDir must give the same answer to both. updateInfo refreshes the
 * deleted flag and parses the body again, leaving the model fields set by convert untouched.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.cardexchange.HandleBeIntroducedMsgActivity;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;
import com.valnetec.yunpian.app.entity.chat.HelpIntroEntity;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.HelpIntroShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.VoicePopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.DBWoker;
import com.valnetec.yunpian.app.util.YunAlterDialog;

public class HelpIntroMsgView extends MsgView
{
    // 消息resource id
    private final Integer[] mResId = {
            R.layout.listview_item_help_intro_left, R.layout.listview_item_help_intro_right
    };

    // mCtx
    private Context mCtx;
    /**
     * Obtained once from the context in the constructor and reused for every inflate.
     */
    private LayoutInflater mInflater;

    // 自己发送的推荐人显示model
    private HelpIntroShowModel mHelpIntroShowModel;

    // 请求帮忙推荐实体类
    private HelpIntroEntity mHelpEntroEntity;

    /**
     * The model must be a HelpIntroShowModel; any other ChatModel subclass fails here with
     * ClassCastException.
     */
    public HelpIntroMsgView(Context ctx, ChatModel model)
    {
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHelpIntroShowModel = (HelpIntroShowModel) model;
    }


    /**
     * This code is also written into the holder's type field in initViewHolder.
     */
    @Override
    public int getType()
    {
        return 512;
    }

    /**
     * 更新 Observer 数据
     * @param chatDBInfo ChatDBInfo
     */
    @Override
    public void convert(ChatDBInfo chatDBInfo)
    {
        // The peer icon URL and name are read from the inherited MsgView fields at this moment, so
        // they must be set before convert runs; later changes to them do not reach the model.
        String body = chatDBInfo.getContent();

        try
        {
            // Parsed last, so id, date and direction are set even if fromJson throws.
            mHelpIntroShowModel.setId(chatDBInfo.getId());
            mHelpIntroShowModel.setDate(chatDBInfo.getDate());
            mHelpIntroShowModel.setDirection(chatDBInfo.getDir());
            mHelpIntroShowModel.setIconUrl(mPeerIconUrl);
            mHelpIntroShowModel.setFromUserName(mPeerName);

            // Hands the record's timestamp to MsgView through setMicroSec.
            long curMicroSec = chatDBInfo.getCurMicroSec();
            setMicroSec(curMicroSec);

            this.mHelpEntroEntity = JsonUtil.fromJson(body, HelpIntroEntity.class);
        }
        catch (Exception e)
        {
            // After a failed parse, mHelpEntroEntity keeps its earlier value, which is null on the
            // first call, and fillViewHolder treats a null entity as the blank case.
            e.printStackTrace();
        }
    }

    @Override
    public void markAsRead()
    {
        // Requires a DBWoker mounted on the model beforehand; the record is marked read by the id
        // that convert copied in.
        DBWoker worker = mHelpIntroShowModel.getWorker();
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
     * Only the avatar view (R.id.icon) reacts, and only on received rows where the direction is
     * false; taps on the user's own rows do nothing.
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

    /**
     * Returning true consumes the long press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View view)
    {
        YunAlterDialog dialog = new VoicePopDialog(mCtx, mHelpIntroShowModel);
        dialog.show();
        return true;
    }

    /**
     * Creates the empty holder that initViewHolder then fills with view references.
     */
    @Override
    public ViewHolder viewHolder()
    {
        return new IntroViewHolder();
    }

    /**
     * 填充视图数据
     */
    @Override
    public void fillViewHolder(View view, ViewHolder holder)
    {
        // dir is final so that the anonymous click listener below can capture the direction as it
        // is at fill time.
        final boolean dir = getDir();
        IntroViewHolder viewHolder = (IntroViewHolder) holder;
        // icon
        if (dir)
        {
            // Sent rows use the right-hand layout, which only has avatarIcon and tvContent, so
            // only those two are touched; its text is a fixed string resource.
            this.loadUrl(viewHolder.avatarIcon, mSelfIconUrl);
            viewHolder.tvContent.setText(R.string.msg_help_intro);
        }
        else if (mHelpEntroEntity != null)
        {
            // Received side. Each text falls back to an empty string when the entity leaves it
            // null; an unparsed entity clears the texts below.
            viewHolder.tvExtraMsg.setText(mHelpEntroEntity.message == null ? "" : mHelpEntroEntity.message);
            // The photo URL is passed on as given, with no null fallback.
            this.loadUrl(viewHolder.ivUserPhoto, mHelpEntroEntity.userPhoto);
            viewHolder.tvUserJob.setText(mHelpEntroEntity.userJob == null ? "" : mHelpEntroEntity.userJob);
            viewHolder.tvUserName.setText(mHelpEntroEntity.userName == null ? "" : mHelpEntroEntity.userName);
            viewHolder.tvCompanyName.setText(mHelpEntroEntity.userCompany == null ? "" : mHelpEntroEntity.userCompany);
        }
        else
        {
            // Reached on received rows whose body never parsed; the four texts are blanked instead
            // of keeping values that were set earlier.
            viewHolder.tvExtraMsg.setText("");
            viewHolder.tvUserJob.setText("");
            viewHolder.tvUserName.setText("");
            viewHolder.tvCompanyName.setText("");
        }

        // The date text is always set; isShowTime alone decides whether it is visible.
        viewHolder.timeView.setText(mHelpIntroShowModel.getDate());
        if (isShowTime())
        {
            viewHolder.timeView.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // Tapping a received row that has a parsed entity opens HandleBeIntroducedMsgActivity with
        // the message id, the peer's user id and name, and the entity's userId. Sent rows and rows
        // without a parsed entity ignore the tap.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!dir && mHelpEntroEntity != null)
                {
                    Intent intent = new Intent(mCtx, HandleBeIntroducedMsgActivity.class);
                    intent.putExtra("message_id",       HelpIntroMsgView.this.id());
                    intent.putExtra("from_user_id",     HelpIntroMsgView.this.mPeerUserId);
                    intent.putExtra("from_user_name",   HelpIntroMsgView.this.mPeerName);
                    intent.putExtra("user_id",          HelpIntroMsgView.this.mHelpEntroEntity.userId);

                    mCtx.startActivity(intent);
                }
            }
        });

        // A long press anywhere on the row goes to onLongClick above.
        view.setOnLongClickListener(this);
    }

    @Override
    public View initViewHolder(View view, ViewGroup parent, ViewHolder holder)
    {
        IntroViewHolder viewHolder = (IntroViewHolder) holder;

        final boolean dir = getDir();

        // Index 1 selects the right-hand layout for sent rows and index 0 the left-hand one for
        // received rows; for example, dir false gives mResId[0], listview_item_help_intro_left.
        int layoutIndex = dir ? 1 : 0;
        int layoutId = mResId[layoutIndex];
        view = mInflater.inflate(layoutId, parent, false);
        viewHolder.dir = dir;
        viewHolder.type = getType();

        viewHolder.timeView = (TextView) view.findViewById(R.id.datetime);
        // Only the right-hand layout's avatar is looked up, so on received rows avatarIcon stays
        // null, and fillViewHolder loads the avatar only when dir is true.
        if (layoutIndex == 1)
        {
            viewHolder.avatarIcon = (ImageView) view.findViewById(R.id.icon);
        }

        // The left-hand layout supplies the five introduction fields, while the right-hand one
        // supplies only the tvContent text.
        if (layoutIndex == 0)
        {
            viewHolder.tvExtraMsg = (TextView) view.findViewById(R.id.tvExtraMsg);
            viewHolder.tvUserJob = (TextView) view.findViewById(R.id.tvUserJob);
            viewHolder.ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
            viewHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewHolder.tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
        }
        else
        {
            viewHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
        }

        return view;
    }

    /**
     * Refreshes only the deleted flag, which is given isValid, and the parsed entity; id, date and
     * direction stay as convert set them. On a parse failure the previous entity is kept.
     */
    @Override
    public void updateInfo(ChatDBInfo chatDBInfo)
    {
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

    private void operClick()
    {

    }

    /**
     * Holds view references for both layouts, but only the fields of the inflated layout are set
     * and the rest stay null.
     */
    static class IntroViewHolder extends ViewHolder
    {
        // 自己的icon, 对方的icon
        ImageView avatarIcon;

        // 时间
        TextView timeView;

        // 自己发送想要被推荐人信息
        TextView tvContent;

        // 别人附加的信息
        TextView tvExtraMsg;

        // 用户头像
        ImageView ivUserPhoto;

        // 用户名
        TextView tvUserName;

        // 用户工作
        TextView tvUserJob;

        // 用户公司名
        TextView tvCompanyName;
    }
}
