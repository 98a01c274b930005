/*
 * Bind packet with no items, which sends an empty query element.
 */
package com.valnetec.yunpian.app.message_channel.packet;

public class JpushStopPkt extends JpushPkt {

    public JpushStopPkt(String from) {
        super(from);
    }

    @Override
    public String getJpushXml() {
        return "";
    }
}
