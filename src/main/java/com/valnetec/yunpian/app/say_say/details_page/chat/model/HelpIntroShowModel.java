/*
 * Chat model for a help-introduction request record with type code 514; its icon URL is the
 * sender's photo, kept beside the sender's name, and HelpIntroMsgView fills both from the peer's
 * details.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

public class HelpIntroShowModel extends ChatModel
{
    private String fromUserPhoto;
    private String fromUserName;

    @Override
    public int getType()
    {
        return 514;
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
