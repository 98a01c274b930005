/*
 * Wraps a Tencent message whose first element is custom data. That data is JSON with an integer
 * type and a string body, parsed with Gson at construction. showMessage and getSummary render only
 * the friend-added prompt. proc acts on friend requests and replies, and only when they come from
 * the admin account. The static helpers build an instance only after checking that element 0 is a
 * custom element. No other element is read.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;
import android.view.View;

import com.valnetec.yunpian.app.database.new_friends.NewFriend;
import com.valnetec.yunpian.app.network2.NewFriendRequest;
import com.valnetec.yunpian.app.tim.adapters.ChatAdapter;
import com.valnetec.yunpian.app.tim.presentation.viewfeatures.ConversationView;
import com.valnetec.yunpian.app.tim.utils.TimeUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.google.gson.Gson;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

/**
 * 自定义消息，用于实现需要的一些扩展功能
 */
public class CustomMessage extends Message {

    public static final String ADMIN_IDENTIFIER = "yyadmin";

    private static final int TYPE_DEFAULT = 1000;
    private static final int TYPE_NEW_FRIEND_REQUEST = 1001;
    private static final int TYPE_NEW_FRIEND_REPLY = 1002;
    private static final int TYPE_FRIEND_PROFILE = 1003;

    /**
     * This equals TYPE_FRIEND_PROFILE (1003), so both names share one case in each switch;
     * separate case labels for the two would not compile as duplicates.
     */
    private static final int TYPE_NEW_FRIEND_PROMPT = TYPE_FRIEND_PROFILE + 0;

    /**
     * Set once in the constructor; every method reads type and body from it.
     */
    private CustomBase customBase;

    @Override
    public String toString() {
        return "CustomMessage{" +
                "type=" + customBase.type +
                "body=" + customBase.body +
                '\'' +
                '}';
    }

    /**
     * Outer JSON shape, e.g. {"type":1001,"body":"..."}; body is itself JSON, parsed again into a
     * type-specific class.
     */
    public static class CustomBase {
    	public int type;
    	public String body;
    }
    
    /**
     * Body of a reply message; proc treats result 0 as acceptance and ignores other values.
     */
    private static class ReplyNewFriendRequest
    {
    	public int uid;
    	public int result;
    }
    
    private static class PromptNewFriendRequest
    {
    	public String name;
    	public int uid;
    }

    public CustomMessage(TIMMessage message) {
        this.message = message;
        // The cast assumes element 0 is custom; callers like msgProc check the element type before
        // constructing.
        TIMCustomElem e = (TIMCustomElem) message.getElement(0);
        // The String constructor decodes the raw bytes with the platform default charset.
        String json = new String(e.getData());
        LogUtil.d(json);
        customBase = new Gson().fromJson(json, CustomBase.class);
    }

    public int getType() {
        return customBase.type;
    }

    @Override
    public void showMessage(final ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        Gson gson = new Gson();
        String peer = message.getConversation().getPeer();
        switch (customBase.type) {
        case TYPE_NEW_FRIEND_PROMPT:
        	// The prompt is shown only when the peer is not the admin account; otherwise the
        	// holder stays as clearView left it.
        	if (!ADMIN_IDENTIFIER.equals(peer))
        	{
        		PromptNewFriendRequest data = gson.fromJson(customBase.body, PromptNewFriendRequest.class);
        		viewHolder.content.setVisibility(View.GONE);
            	viewHolder.time.setVisibility(View.VISIBLE);
            	viewHolder.time.setText(TimeUtil.getChatTimeStr(message.timestamp()));
        		viewHolder.systemMessage.setVisibility(View.VISIBLE);
        		viewHolder.systemMessage.setText("您已添加了" + data.name + "为好友,现在可以开始聊天了。");
        	}
        	break;
        default:
            // Unhandled types hide the whole row.
            viewHolder.view.setVisibility(View.GONE);
            break;
        }
    }

    @Override
    public String getSummary() {
        Gson gson = new Gson();
        // Stays empty for other types, and for prompts from the admin account.
        String description = "";
        String peer = message.getConversation().getPeer();
        switch (customBase.type) {
        case TYPE_NEW_FRIEND_PROMPT:
        	if (!ADMIN_IDENTIFIER.equals(peer))
        	{
        		PromptNewFriendRequest data = gson.fromJson(customBase.body, PromptNewFriendRequest.class);
        		description = "您已添加了" + data.name + "为好友,现在可以开始聊天了。";
        	}
            break;
        }
        return description;
    }

    /**
     * Custom messages are not saved; save does nothing.
     */
    @Override
    public void save() {

    }

    public static void msgProc(TIMMessage msg)
    {
    	if (null != msg && TIMElemType.Custom == msg.getElement(0).getType())
        {
        	LogUtil.d("update message id=" + msg.getConversation().getPeer() + " type=" + msg.getElement(0).getType());
        	new CustomMessage(msg).proc();
        }
    }
    
    public static void updateFriendshipView(TIMMessage msg, final ConversationView view)
    {
    	if (null != msg && TIMElemType.Custom == msg.getElement(0).getType())
        {
        	LogUtil.d("update message id=" + msg.getConversation().getPeer() + " type=" + msg.getElement(0).getType());
        	// The message is parsed a second time just to read its type; only friend requests
        	// refresh the view.
        	int type = new CustomMessage(msg).getType();
            switch (type) {
            case TYPE_NEW_FRIEND_REQUEST:
            	view.updateFriendshipMessage();
            	break;
            default:
            	break;
            }
        }
    }

    public static void print(TIMMessage msg)
    {
    	if (null == msg)
        {
    		LogUtil.d("skip readed messages is null");
        	return;
        }
    	
    	LogUtil.d("skip readed messages peer=" + msg.getConversation().getPeer() + " type=" + msg.getElement(0).getType());
    	
        // MessageFactory may return null for unsupported messages, which are then only logged as
        // unknown.
        Message message = MessageFactory.getMessage(msg);
        if (null == message) {
        	LogUtil.d("skip unkown messages");
            return;
        }
        if (message instanceof CustomMessage)
        {
        	LogUtil.d("skip readed custom messages:" + message);
        }
        else
        {
        	LogUtil.d("skip readed messages:" + message.getSummary());
        }
    }
    
    public void proc()
    {
    	String peer;
		NewFriend newFriend;
		ReplyNewFriendRequest objectReplyNewFriendRequest;
		Gson gson = new Gson();
    	peer = message.getConversation().getPeer();
    	LogUtil.d("rcv custom mys from peer=" + message.getConversation().getPeer() + " mid=" + message.getMsgId() + " time=" + message.timestamp() + " type=" + customBase.type + " body=" + customBase.body);
        switch (customBase.type) {
        case TYPE_NEW_FRIEND_REQUEST:
        	// Friend requests are honoured only from the admin account; they are deserialised as
        	// NewFriend and stored.
        	if (ADMIN_IDENTIFIER.equals(peer))
        	{
        		newFriend = gson.fromJson(customBase.body, NewFriend.class);
        		NewFriend.store(newFriend);
        		LogUtil.d("rcv add friend request from_uid=" + newFriend.getFrom_uid());
        	}
        	break;
        case TYPE_NEW_FRIEND_REPLY:
        	if (ADMIN_IDENTIFIER.equals(peer))
        	{
        		objectReplyNewFriendRequest = gson.fromJson(customBase.body, ReplyNewFriendRequest.class);
        		// Only result 0 triggers fetching the new friend's info; other results are
        		// ignored.
        		if (0 == objectReplyNewFriendRequest.result)
        		{
        			//fetch the accepted friend's info
        			NewFriendRequest.getFriendInfo(objectReplyNewFriendRequest.uid, "");
        		}
        	}
        	break;
        // Prompts are only logged here; their display is handled in showMessage.
        case TYPE_NEW_FRIEND_PROMPT:
        	LogUtil.d("rcv friend prompt from peer" + message.getConversation().getPeer());
        	break;
        default:
        	LogUtil.d("unproced custom msg type=" + customBase.type + " body=" + customBase.body);
            break;
        }
    }
}
