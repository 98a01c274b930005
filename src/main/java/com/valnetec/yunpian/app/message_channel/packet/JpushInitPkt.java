/*
 * Bind packet that reports this device's JPush registration ID as a token item inside the query.
 */
package com.valnetec.yunpian.app.message_channel.packet;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.valnetec.yunpian.app.YunPianApplication;

public class JpushInitPkt extends JpushPkt {

    public JpushInitPkt(String from) {
        super(from);
    }

    @Override
    public String getJpushXml() {
        Context context = YunPianApplication.getApplication().getBaseContext();
        String element = "token";
        // Read when the child XML is built, so the packet carries whatever registration ID exists
        // at that moment.
        String value = JPushInterface.getRegistrationID(context);

        String xml = "<item name=\"" + element + "\">" + value + "</item>";

        return xml;
    }
}
