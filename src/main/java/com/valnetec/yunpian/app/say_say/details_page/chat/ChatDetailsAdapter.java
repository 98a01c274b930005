/*
 * ListView adapter over a list of MsgView rows, where each MsgView creates and fills its own row
 * through a ViewHolder. The chat activity replaces the whole list, appends one row, or patches a
 * row by id. Before each row is drawn, it receives the previous row's microSec value. View types
 * combine the message type with its direction, so recycled rows always match their layout.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgType;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.MsgView;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.ViewHolder;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;

import java.util.List;

public class ChatDetailsAdapter extends BaseAdapter {
    private List<MsgView> mViewArray;

    public ChatDetailsAdapter(List<MsgView> viewVector) {
        mViewArray = viewVector;
    }

    /**
     * The old list is cleared before the swap. Anything else holding that list will find it empty,
     * and passing in the list already held empties it.
     */
    public void setViewArray(List<MsgView> array) {
        if (mViewArray != null) {
            mViewArray.clear();
        }
        mViewArray = array;
        notifyDataSetChanged();
    }

    public void addViewArray(MsgView msgView) {
        mViewArray.add(msgView);
        notifyDataSetChanged();
    }

    public List<MsgView> viewArray() {
        return mViewArray;
    }

    /**
     * Searches from the end backward and handles only the first row with a matching id. For rows
     * with ids [5, 7, 9], a record with id 7 updates index 1. A row that reports isDelete after
     * the update is removed. Returns false for an empty list or when no id matches.
     */
    public boolean update(ChatDBInfo chatDBInfo) {
        boolean bUpdate = false;

        if (mViewArray == null || mViewArray.size() == 0) {
            ; // array is empty
        } else {
            int size = mViewArray.size();
            for (int i = (size - 1); i >= 0; i--) {
                MsgView mV = mViewArray.get(i);
                if (mV.id() == chatDBInfo.getId()) {
                    mV.updateInfo(chatDBInfo);
                    if (mV.isDelete() == true) {
                        mViewArray.remove(mV);
                    }
                    notifyDataSetChanged();
                    bUpdate = true;
                    break;
                }
            }

        }

        return bUpdate;
    }

    @Override
    public int getCount() {
        return mViewArray.size();
    }

    @Override
    public Object getItem(int position) {
        return mViewArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        updateMicroSec(position);

        // A recycled view is reused only if it carries a holder tag; otherwise the row's MsgView
        // builds a fresh view and holder.
        if (convertView == null || convertView.getTag() == null) {
            holder = mViewArray.get(position).viewHolder();
            convertView = mViewArray.get(position).initViewHolder(convertView, parent, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        mViewArray.get(position).fillViewHolder(convertView, holder);

        return convertView;
    }

    /**
     * Row 0 gets 0 as its previous time, and row n gets row n-1's microSec value.
     */
    private void updateMicroSec(int position) {
        if (position == 0) {
            mViewArray.get(position).setPreMicroSec(0L);
        } else {
            long pre = mViewArray.get(position - 1).microSec();
            mViewArray.get(position).setPreMicroSec(pre);
        }
    }

    @Override
    public int getItemViewType(int position) {
        MsgView mV = mViewArray.get(position);
        return transferViewType(mV.getType(), mV.getDir());
    }

    @Override
    public int getViewTypeCount() {
        // Seven known message types times two directions give view types 0 to 13.
        return 14;
    }

    // each message type takes two view types, one per direction
    private int transferViewType(int originalType, boolean dir) {
        int newOne;
        switch (originalType) {
            case MsgType.CHAT_MSG_TYPE_TEXT:
                newOne = 0;
                break;
            case MsgType.CHAT_MSG_TYPE_VOICE:
                newOne = 2;
                break;
            case MsgType.CHAT_MSG_TYPE_PICTURE:
                newOne = 4;
                break;
            case MsgType.CHAT_MSG_TYPE_SEND_INTRODUCE:
                newOne = 6;
                break;
            case MsgType.CHAT_MSG_TYPE_RSP_INTRODUCE:
                newOne = 8;
                break;
            case MsgType.CHAT_MSG_TYPE_HELP_INTRODUCE:
                newOne = 10;
                break;
            case MsgType.CHAT_MSG_TYPE_RESP_HELP_INTRODUCE:
                newOne = 12;
                break;
            default:
                newOne = 14;
                break;
        }

        if (dir == true) {
            newOne++;
        }

        return newOne;
    }

}
