/*
 * Chat model for a plain text message with type code 500, holding only the sent text and the
 * avatar URL beside the base record fields.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

/**
 * text 聊天model
 */
public class TextShowModel extends ChatModel
{
    private String mContent;        // 发送内容
    private String mIconUrl;

    @Override
    public int getType()
    {
        return 500;
    }

    @Override
    public String getIconUrl()
    {
        return mIconUrl;
    }

    @Override
    public void setIconUrl(String url)
    {
        mIconUrl = url;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String content)
    {
        mContent = content;
    }
}
