/*
 * Plain friend-group entry with no behavior, listed by FriendGroupListResult.
 */
package com.valnetec.yunpian.app.network.entity;

public class FriendGroupObject
{
    
    /**
     * 组ID
     */
    public int gid;
    
    /**
     * 组名称
     */
    public String name;
}
