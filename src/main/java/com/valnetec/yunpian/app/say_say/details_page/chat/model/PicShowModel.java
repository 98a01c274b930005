/*
 * Chat model for a picture message with type code 502, holding the avatar URL, the picture path, a
 * file name and an upload progress value. The progress is a bare int that nothing clamps, and the
 * path is never checked, so whatever the caller stores is exactly what it reads back.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.model;

/**
 * 图片聊天data
 */

public class PicShowModel extends ChatModel
{
    private String mIconUrl;
    private String mPicPath;
    private String mFileName;
    private int mUpLoadProgress;

    @Override
    public int getType()
    {
        return 502;
    }

    @Override
    public String getIconUrl()
    {
        return mIconUrl;
    }

    @Override
    public void setIconUrl(String url)
    {
        this.mIconUrl = url;
    }

    public String getPicPath()
    {
        return mPicPath;
    }

    public void setPicPath(String picPath)
    {
        this.mPicPath = picPath;
    }

    public void setUploadProgress(int uploadProgress)
    {
        mUpLoadProgress = uploadProgress;
    }

    public int getUploadProgress()
    {
        return mUpLoadProgress;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }
}
