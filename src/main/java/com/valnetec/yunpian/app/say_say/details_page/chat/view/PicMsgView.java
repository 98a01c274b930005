/*
 * Renders one picture message as a chat row. convert copies the date, direction, state, id and
 * peer icon from the stored row into the shared PicShowModel and picks a picture path: the
 * message's getTime() value for sent rows, or a file name under the Storage directory for received
 * ones. updateInfo later refreshes only the upload progress and the delete flag. fillViewHolder
 * loads the bitmap from that path and shows an upload overlay on sent rows; tapping the picture
 * opens the file and tapping the peer's avatar opens the peer's card.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.PicShowModel;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog.PhotoPopDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.util.YunAlterDialog;
import com.valnetec.yunpian.app.util.storage.Storage;
import com.valnetec.yunpian.app.xmpp.util.OpenfileFunction;
import com.valnetec.yunpian.app.xmpp.util.Utils;

public class PicMsgView extends MsgView {

    private String    TAG = PicMsgView.class.getName();

    private Context         mCtx;
    private PicShowModel    mPicModel;
    /**
     * Index 0 is the received (left) layout and index 1 the sent (right) one, chosen by getDir().
     */
    private final Integer[] mResIds  = {R.layout.chat_item_pic_left,
            R.layout.chat_item_pic_right};
    private LayoutInflater  mInflater;

    public PicMsgView(Context ctx, ChatModel model) {
        mCtx = ctx;
        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Throws ClassCastException if the model is not a PicShowModel.
        mPicModel = (PicShowModel) model;

    }

    @Override
    public int getType() {
        // Fixed code that initViewHolder stores in holder.type.
        return 502;
    }

    /**
     * Caches the looked-up views of one inflated picture row.
     */
    private static class PicViewHolder extends ViewHolder {
        TextView     timeView;
        ImageView    iv_sendPicture;
        ImageView    avatarIcon;
        TextView     percentage;
        LinearLayout relativePicState;
        ProgressBar  picUploadProgress;
    }

    @Override
    public ViewHolder viewHolder() {

        return new PicViewHolder();
    }

    @Override
    public void fillViewHolder(View view, ViewHolder holder) {
        PicViewHolder viewHolder = (PicViewHolder) holder;
        boolean dir = getDir();

        // The listener is set for both directions; onClick itself ignores taps on the user's own
        // avatar.
        viewHolder.avatarIcon.setOnClickListener(this);
        String path = null;
        if (dir) {
            loadUrl(viewHolder.avatarIcon,mSelfIconUrl);
            path = mPicModel.getPicPath();
            int upPercentage = mPicModel.getUploadProgress();
            // The overlay is made visible first and hidden only at 0 or 100; any other value, such
            // as 45, keeps it showing with the text 45%.
            viewHolder.relativePicState.setVisibility(View.VISIBLE);
            if (100 == upPercentage || 0 == upPercentage) {
                viewHolder.relativePicState.setVisibility(View.GONE);
            } else {
                viewHolder.percentage.setText(mPicModel.getUploadProgress() + "%");
            }
        } else {
            // On received rows the overlay is left as inflated.
            loadUrl(viewHolder.avatarIcon, mPicModel.getIconUrl());
            path = mPicModel.getPicPath();
        }

        Utils utils = Utils.getInstance();
        Bitmap bitmap = utils.getimage(viewHolder.iv_sendPicture, path);
        // When getimage returns null, the placeholder default_image is shown.
        if (null == bitmap) {
            viewHolder.iv_sendPicture.setImageResource(R.drawable.default_image);
        } else {
            viewHolder.iv_sendPicture.setImageBitmap(bitmap);
        }

        // The date text is written only when the time is shown.
        if (isShowTime()) {
            viewHolder.timeView.setVisibility(View.VISIBLE);
            viewHolder.timeView.setText(mPicModel.getDate());
        } else {
            viewHolder.timeView.setVisibility(View.GONE);
        }

        // Picture taps go to onClick, which opens the file, and long presses go to onLongClick,
        // which shows the photo dialog.
        viewHolder.iv_sendPicture.setOnClickListener(this);
        viewHolder.iv_sendPicture.setOnLongClickListener(this);
    }

    @Override
    public View initViewHolder(View view, ViewGroup viewGroup, ViewHolder holder) {
        PicViewHolder viewHolder = (PicViewHolder) holder;

        boolean dir = getDir();
        int index = dir ? 1 : 0;
        int resid = mResIds[index];
        // Always inflates a new row and ignores the view passed in.
        view = mInflater.inflate(resid, viewGroup, false);

        viewHolder.dir = dir;
        viewHolder.type = getType();
        viewHolder.iv_sendPicture = (ImageView) view.findViewById(R.id.iv_sendPicture);
        viewHolder.relativePicState = (LinearLayout) view.findViewById(R.id.ll_loading);
        viewHolder.picUploadProgress = (ProgressBar) view.findViewById(R.id.progressBar1);
        viewHolder.percentage = (TextView) view.findViewById(R.id.percentage);
        viewHolder.timeView = (TextView) view.findViewById(R.id.datetime);
        viewHolder.avatarIcon = (ImageView) view.findViewById(R.id.icon);

        return view;
    }

    @Override
    public void updateInfo(ChatDBInfo cell) {
        // Only the progress and the delete flag change here; the path and date keep their convert
        // values.
        Msg msg = cell.getMsg();
        mPicModel.setUploadProgress(msg.getUploadProgress());
        setDelete(cell.isValid());
    }

    @Override
    public void convert(ChatDBInfo cell) {
        mPicModel.setDate(cell.getDate());
        mPicModel.setDirection(cell.getDir());
        mPicModel.setMsgState(cell.getState());
        mPicModel.setId(cell.getId());
        mPicModel.setIconUrl(mPeerIconUrl);
        long microSec = cell.getCurMicroSec();
        // Stored on the base class for isShowTime.
        setMicroSec(microSec);

        Msg msg = cell.getMsg();

        // For sent rows the path is taken from msg.getTime(); for received rows it is built as the
        // Storage directory plus a slash plus the file name, so a.jpg gives filePath() + "/a.jpg".
        if (cell.getDir()) {
            mPicModel.setPicPath(msg.getTime());
        } else {
            Storage storage = new Storage();
            mPicModel.setPicPath(storage.filePath() + "/" + msg.getFileName());
        }

        mPicModel.setUploadProgress(msg.getUploadProgress());

    }

    @Override
    public void markAsRead() {
        // not need.
    }

    @Override
    public int id() {
        return mPicModel.getId();
    }

    @Override
    public boolean getDir() {
        return mPicModel.getDirection();
    }

    @SuppressWarnings("static-access")
    @Override
    public void onClick(View iv) {
        int id = iv.getId();
        if (R.id.iv_sendPicture == id) {
         // openFile may return null, and then nothing is started.
         Intent intent = OpenfileFunction.openFile(mPicModel.getPicPath());
         if (intent != null) {

         mCtx.startActivity(intent);
         }

        } else if (R.id.icon == iv.getId() && !mPicModel.getDirection()) {
            // Only the peer's avatar on a received row opens card details.
            showCardDetail(mCtx, mPeerCardId);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Shows a PhotoPopDialog for this row's model; returning true consumes the long press so
        // the picture's click does not also fire.
        YunAlterDialog dialog = new PhotoPopDialog(mCtx, mPicModel);
        dialog.show();
        return true;
    }

}
