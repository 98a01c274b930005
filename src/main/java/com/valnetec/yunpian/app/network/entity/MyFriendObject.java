/*
 * Flat friend record with no behavior, shared by the GetMyFriendsResult and
 * GetHoldMyCardFriendsResult lists in ResponseBean.
 */
package com.valnetec.yunpian.app.network.entity;

public class MyFriendObject {
    public String card_id;
    public int user_id;
    public String avatar;
    public String name;
    public String mobile;
    public String position;
    public int category;
    public int weight;
    public String company;
    public String supply;
    public String demand;
    public String sork_key;
    
}
