/*
 * Chat model for a voice message with type code 501, storing the avatar URL, a text content, the
 * recorded file name and an integer voice time. The voice time is kept as a raw int with no unit
 * conversion, and each setter stores its value as given.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

public class VoiceShowModel extends ChatModel
{
    private String mIconUrl;
    private String mContent;                    // 内容
    private int mVoiceTime;
    private String mVoiceFileName;

    @Override
    public int getType()
    {
        return 501;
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

    public void setVoiceFileName(String voiceFile)
    {
        mVoiceFileName = voiceFile;
    }

    public String getVoiceFileName()
    {
        return mVoiceFileName;
    }

    public int getVoiceTime()
    {
        return mVoiceTime;
    }

    public void setVoiceTime(int voiceTime)
    {
        mVoiceTime = voiceTime;
    }
}
