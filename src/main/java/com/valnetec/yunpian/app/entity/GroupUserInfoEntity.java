package com.valnetec.yunpian.app.entity;

import java.io.Serializable;

/**
 * 圈子用户信息
 */
public class GroupUserInfoEntity implements Serializable, Comparable<GroupUserInfoEntity> {
    public String _id = "";
    public String uid;
    public String avatar;
    public String fans;
    public String groupPosition;
    public String groupId;
    public String update_time;
    public String name;
    public String company;
    public String position;
    public String demand;
    public String supply;
    public String mobile;
    public int level;
    public int valid;
    public String sort_key;

    /**
     * Subtracting this level from the other's sorts in descending order: for levels 3 and 5, the
     * entry with 5 comes first, and equal levels compare as 0.
     */
    @Override
    public int compareTo(GroupUserInfoEntity another) {
        return another.level - level;
    }
}
