/*
 * Holds one row of a card list: a person's contact and profile strings, a pinyin sortKey used for
 * ordering, and flags for checked state, mobile and connection display, and clickability. A row is
 * filled either through setters or from a Friend, and rows sort by sortKey.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.database.Friend;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;

public class CardListChildEntity implements Comparable<CardListChildEntity> {
    private String mobile = "";// 手机号
    private String company = "";//公司名称
    private String name = "";// 名称
    private String sortKey = "";// 相对应名称的拼音
    private String headUrl = "";// 用户头像
    private String email="";
    private String supply = "";
    private String demand = "";
    private int fan_num;
    /**
     * Unlike the string fields above, job starts as null rather than an empty string.
     */
    private String job;

    private  boolean mIsChecked;

    private boolean isShowConnectionValue;// 名片头显示关联字段

    private boolean mIsShowMobile;

    private int user_id;
    
    // 表示该item是否可被点击
    private boolean isClickAble = true;

    public int getFan_num() {
        return fan_num;
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }
    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }
    
    public boolean getIsShowMobile() {
        return mIsShowMobile;
    }
    public void setIsShowMobile(boolean isShow) {
        mIsShowMobile = isShow;
    }
    
    public boolean getIsShowConnectionValue() {
        return isShowConnectionValue;
    }

    public void setIsShowConnectionValue(boolean isShow) {
        isShowConnectionValue = isShow;
    }
    
    public int getUserId() {
        return user_id;
    }
    public void setUserId(int id) {
        this.user_id = id;
    }

    /**
     * Leaves mIsShowMobile and the other flags false and every string except job empty; the Friend
     * constructor turns mobile display on instead.
     */
    public CardListChildEntity() {
    }

    /**
     * Copies the friend's user profile and derives sortKey from the pinyin of the name, so sorting
     * follows the name's pronunciation. Email, supply and demand keep their empty defaults, and
     * fan_num has no setter, so it is set only here.
     */
    public CardListChildEntity(Friend friend) {
        mIsChecked = false;
        mIsShowMobile = true;
        isShowConnectionValue = false;

        this.user_id = friend.user.getUid();
        this.company = friend.user.getCompany();
        this.headUrl = friend.user.getAvatar();
        this.job =  friend.user.getPosition();
        this.name = friend.user.getName();
        this.sortKey = ChineseToPinyinHelper.getPinyin(name);
        this.mobile = friend.user.getMobile();
        this.fan_num = friend.user.getFan_num();
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }
    
    public String getSortKey() {
        return sortKey;
    }
    
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getSupply() {
        return supply;
    }

    public void setSupply(String supply) {
        this.supply = supply;
    }

    public String getDemand() {
        return demand;
    }

    public void setDemand(String demand) {
        this.demand = demand;
    }

    public boolean isClickAble() {
        return isClickAble;
    }

    public void setIsClickAble(boolean isClickAble) {
        this.isClickAble = isClickAble;
    }

    /**
     * Reduces String.compareTo to -1, 0 or 1; after setSortKey(null) on either side this throws
     * NullPointerException.
     */
    @Override
    public int compareTo(CardListChildEntity another) {
        return sortKey.compareTo(another.sortKey)<0?-1:(sortKey.compareTo(another.sortKey) == 0 ? 0 : 1);
    }
}
