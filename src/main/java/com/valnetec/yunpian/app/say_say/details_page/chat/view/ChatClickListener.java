/*
 * Callback with separate hooks for a click and for a long click on a chat item.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view;

/**
 * 点击声音回调
 */
public interface ChatClickListener
{
    public void onClick();

    public void onLongClick();
}
