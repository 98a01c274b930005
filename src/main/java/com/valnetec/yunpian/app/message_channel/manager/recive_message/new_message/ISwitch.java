/*
 * On/off toggle contract with a query for its current state.
 */
package com.valnetec.yunpian.app.message_channel.manager.recive_message.new_message;

public interface ISwitch {

    public void switchOn();

    public void switchOff();

    public boolean isSwitchOn();
}
