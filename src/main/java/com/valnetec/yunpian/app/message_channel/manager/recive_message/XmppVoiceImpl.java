/*
 * Handles an incoming voice chat message. The body is parsed into a Msg, and its voice payload and
 * file name are passed to MsgCode.decode. The Msg, serialized back to JSON, is stored in the chat
 * database with the sender's JID, delay timestamp and packet ID.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message;

import android.content.Context;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.xmpp.chat_message.MsgCode;

import org.jivesoftware.smack.packet.Message;

public class XmppVoiceImpl extends XmppMsgImpl {

    @Override
    protected boolean procMsg(Message message) {
        long ts = mXmppProtocol.getDelayTimeMillis(message);
        String addFromJID = mXmppProtocol.getJabberID(message.getFrom());
        String content = voiceDecode(message);
        mChatDbManager.addChatMessageToDB(0, addFromJID, content, 0, ts, message.getPacketID());

        Context context = YunPianApplication.getApplication().getBaseContext();
        // Unlike text messages, the notice is a fixed localized resource string, so the payload
        // itself never appears in it.
        setNotice(context.getResources().getString(R.string.msg_voice));

        return true;
    }

    private String voiceDecode(Message message) {
        Msg inMsg = Msg.analyseMsgBody(message.getBody());
        String voiceString = inMsg.getMsg();

        new MsgCode().decode(voiceString, inMsg.getFileName());

        // The stored content is this JSON rather than the original body string.
        return Msg.toJson(inMsg);
    }
}
