/*
 * Bind packet carrying an integer status as a single status item. For example, status 1 gives an
 * item named status whose text is 1.
 */
package com.valnetec.yunpian.app.message_channel.packet;

public class JpushStatusPkt extends JpushPkt {
    private int mStatus = 0;

    public JpushStatusPkt(String from, int status) {
        super(from);
        mStatus = status;
    }

    @Override
    public String getJpushXml() {
        String element = "status";
        String value = "" + mStatus;

        String xml = "<item name=\"" + element + "\">" + value + "</item>";

        return xml;
    }
}
