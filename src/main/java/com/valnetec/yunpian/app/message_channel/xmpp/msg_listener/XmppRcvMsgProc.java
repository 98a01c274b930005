/*
 * Handles one received chat Message in two stages. XmppRcvMsg.receive does the common receipt
 * step, and only if it succeeds is the body parsed into a Msg whose type picks a handler class for
 * that type. That handler's receiveMsg stores the message, and only on success does plusProc run
 * the extra handling.
 */
package com.valnetec.yunpian.app.message_channel.xmpp.msg_listener;

import com.valnetec.yunpian.app.entity.chat.Msg;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppHelpIntroImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppHelpIntroRespImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppIntroImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppIntroRespImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppMsgImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppPictureImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppRcvMsg;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppTextImpl;
import com.valnetec.yunpian.app.message_channel.manager.recive_message.XmppVoiceImpl;
import com.valnetec.yunpian.app.say_say.details_page.chat.common.MsgType;

import org.jivesoftware.smack.packet.Message;

public class XmppRcvMsgProc {
    private String TAG = XmppRcvMsgProc.class.getName();

    public void rcvMsgProc(Message msg) {
        //接收处理
        XmppRcvMsg xmppRcvMsg  = new XmppRcvMsg();
        // A false result ends processing here, so no handler for a type runs.
        boolean bret = xmppRcvMsg.receive(msg);

        if (bret) {
            //接收成功再进行实现扩展处理
            XmppMsgImpl rcvChannelMsg = null;
            // The type comes from the parsed body text, not from the XMPP message attributes.
            Msg message = Msg.analyseMsgBody(msg.getBody());
            // Each listed type maps to one handler class; a type not in this chain leaves
            // rcvChannelMsg null, so the message gets only the common receive step.
            if (MsgType.CHAT_MSG_TYPE_SEND_INTRODUCE == message.getType()) {
                rcvChannelMsg = new XmppIntroImpl();
            } else if (MsgType.CHAT_MSG_TYPE_TEXT == message.getType()) {
                rcvChannelMsg = new XmppTextImpl();
            } else if (MsgType.CHAT_MSG_TYPE_RSP_INTRODUCE == message.getType()) {
                rcvChannelMsg = new XmppIntroRespImpl();
            } else if (MsgType.CHAT_MSG_TYPE_PICTURE == message.getType()) {
                rcvChannelMsg = new XmppPictureImpl();
            } else if (MsgType.CHAT_MSG_TYPE_VOICE == message.getType()) {
                rcvChannelMsg = new XmppVoiceImpl();
            } else if (MsgType.CHAT_MSG_TYPE_HELP_INTRODUCE == message.getType()) {
                rcvChannelMsg = new XmppHelpIntroImpl();
            } else if (MsgType.CHAT_MSG_TYPE_RESP_HELP_INTRODUCE == message.getType()) {
                rcvChannelMsg = new XmppHelpIntroRespImpl();
            }

            //消息接收成功后,开始入库操作
            if (null != rcvChannelMsg && rcvChannelMsg.receiveMsg(msg)) {
                //消息接收成功再进行扩展处理
                rcvChannelMsg.plusProc(msg);
            }
        }
    }
}
