/*
 * Describes a user profile for display: its avatar, name, identifier and description, and what a
 * click does.
 */
package com.valnetec.yunpian.app.tim.model;

import android.content.Context;

/**
 * 用户资料摘要
 */
public interface ProfileSummary {

    String getAvatarUrl();

    int getAvatarRes();

    String getName();

    String getIdentify();

    String getDescription();

    void onClick(Context context);
}
