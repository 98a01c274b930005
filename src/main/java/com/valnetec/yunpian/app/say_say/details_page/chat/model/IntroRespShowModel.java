/*
 * Chat model with type code 513 that carries an icon URL, a card name, the message text and an
 * integer introduction state. Every field is plain get and set storage with no checks, so null
 * strings and any int state pass through unchanged.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

/**
 * 表示自己发送的，推荐给他人数据model
 */
public class IntroRespShowModel extends ChatModel
{
    private String mIconUrl;
    private String mCardName;
    private String mContent;            // 消息内容
    private int mIntroState;            // 介绍状态

    @Override
    public int getType()
    {
        // The code 513 is one more than the 512 of IntroShowModel, which holds the same fields.
        return 513;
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

    public void setCardName(String cardName)
    {
        mCardName = cardName;
    }

    public String getCardName()
    {
        return mCardName;
    }

    public String getContent()
    {
        return mContent;
    }

    public void setContent(String content)
    {
        mContent = content;
    }

    public int getIntroState()
    {
        return mIntroState;
    }

    public void setIntroState(int introState)
    {
        mIntroState = introState;
    }

}
