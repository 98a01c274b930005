/*
 * List adapter for conversations that reuses row views through a ViewHolder. Each row shows the
 * conversation's own name and icon, unless setData's friend map has a friend for its identify. In
 * that case the friend's name and avatar are shown instead.
 */
package com.valnetec.yunpian.app.tim.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.tim.model.Conversation;
import com.valnetec.yunpian.app.tim.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：好友会话显示好友的名字和头像，其它会话显示自身的名字和图标
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    private int resourceId;

    /**
     * Keyed by conversation identify. setData replaces the whole map, and callers must call
     * notifyDataSetChanged themselves to redraw.
     */
    private Map<String, Friend> friendMap = new HashMap<String, Friend>();

    public ConversationAdapter(Context context, int resource, List<Conversation> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    public void setData(Map<String, Friend> friendMap) {
        this.friendMap = friendMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and their views cached in the tag. Recycled rows reuse the cached
        // views.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.last_message);
            holder.time = (TextView) convertView.findViewById(R.id.message_time);
            holder.unread = (TextView) convertView.findViewById(R.id.unread_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Conversation data = getItem(position);
        String name = data.getName();
        // The default icon is set first, so a recycled row never keeps the previous conversation's
        // avatar when there is no friend match.
        holder.avatar.setImageResource(data.getAvatar());
        // Conversations without an identify skip the lookup, and HashMap.get would otherwise be
        // asked for a null key.
        Friend friend = data.getIdentify() == null ? null : friendMap.get(data.getIdentify());
        if (friend != null && friend.user != null) {
            name = friend.user.getName();
            // The image is handed to the conversation to load from the friend's avatar url.
            // GroupManageConversation ignores it, keeping its icon.
            data.setAvatar(holder.avatar, friend.user.getAvatar());
        }
        holder.name.setText(name);
        holder.lastMessage.setText(data.getLastMessageSummary());
        holder.time.setText(TimeUtil.getChatTimeStr(data.getLastMessageTime()));
        long unread = data.getUnreadNum();
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift.
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        // Counts above 99 are capped in the text. For example, 150 shows "99+" and 7 shows "7".
        holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView lastMessage;
        TextView time;
        TextView unread;
    }
}
