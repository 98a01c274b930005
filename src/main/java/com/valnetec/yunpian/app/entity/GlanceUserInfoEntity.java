package com.valnetec.yunpian.app.entity;

/**
 * Public-field user record with profile fields, a glance_time string and an unread count.
 */
public class GlanceUserInfoEntity {
    public String name;
    public int uid;
    public String avatar;
    public String company;
    public String sort_key;
    public String position;
    public String glance_time;
    public int unread;//未读
}
