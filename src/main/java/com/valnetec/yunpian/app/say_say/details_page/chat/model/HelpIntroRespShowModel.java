/*
 * Chat model for a help-introduction reply record with type code 515; it keeps the peer's photo
 * URL, served as the icon URL, and the peer's display name, both filled by
 * HelpIntroRespMsgView.convert.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

/**
 * 会话界面数据显示model
 */
public class HelpIntroRespShowModel extends ChatModel
{

    private String fromUserPhoto;
    private String fromUserName;

    @Override
    public int getType()
    {
        return 515;
    }

    @Override
    public String getIconUrl()
    {
        return this.fromUserPhoto;
    }

    @Override
    public void setIconUrl(String url)
    {
        this.fromUserPhoto = url;
    }

    public String getFromUserName()
    {
        return fromUserName;
    }


    public void setFromUserName(String fromUser)
    {
        this.fromUserName = fromUser;
    }
}
