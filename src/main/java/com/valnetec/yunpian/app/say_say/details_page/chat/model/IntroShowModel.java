/*
 * Chat model with type code 512 holding an icon URL, a card name, the recommendation text and an
 * integer recommendation state. Its fields match IntroRespShowModel, and only the type code tells
 * the two apart; all values are stored and returned unchanged, without checks.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

/**
 * 自己发送的，给他人推荐人的model
 */
public class IntroShowModel extends ChatModel
{
    private String mIconUrl;
    private String mCardName;
    private String mContent;            // 推荐内容
    private int mIntroState;            // 推荐状态

    @Override
    public int getType()
    {
        return 512;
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

    public int getIntroState()
    {
        return mIntroState;
    }

    public void setIntroState(int introState)
    {
        mIntroState = introState;
    }

    public void setCardName(String cardName)
    {
        mCardName = cardName;
    }

    public String getCardName()
    {
        return mCardName;
    }
}
