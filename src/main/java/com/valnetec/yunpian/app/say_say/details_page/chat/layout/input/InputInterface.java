/*
 * Actions every chat input variant must offer to its manager.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.input;

public interface InputInterface {
    
    public void generateContent();
    
    public void send();
    
    public void cancel();

}
