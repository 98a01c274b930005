/*
 * Callback fired when an input or panel wants the owner to react.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.input;

public interface ExClickListener {

    public void onChange();
}
