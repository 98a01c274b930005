/*
 * Base IQ set packet for push binding. The constructor fixes the recipient, type and packet ID.
 * getChildElementXML wraps each subclass's getJpushXml items in a query element with a fixed
 * namespace.
 */
package com.valnetec.yunpian.app.message_channel.packet;

import com.valnetec.yunpian.app.util.LogUtil;

import org.jivesoftware.smack.packet.IQ;

public abstract class JpushPkt extends IQ {

    public JpushPkt(String from) {
        setTo("203.0.113.10");
        setFrom(from);
        setType(Type.SET);
        // 设置 IQ packetId 为了区分iq 信息
        setPacketID("2324");
    }

    @Override
    public String getChildElementXML() {
        String xmlns = "http://messaging.example/bind/token";
        String jpushInfo = getJpushXml();
        String xml = "<query xmlns=\"" + xmlns + "\">" + jpushInfo + "</query>";

        // Logs the full child XML each time it is built.
        LogUtil.d(xml);

        return xml;
    }

    /**
     * Builds the item elements placed inside the query element.
     */
    public abstract String getJpushXml();
}
