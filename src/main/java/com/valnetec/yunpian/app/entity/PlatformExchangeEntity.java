/*
 * Holds one exchange record: the exchange id, the sender's user and card ids, and the sender's
 * mobile, name, avatar and company, behind getters and setters. It can be filled field by field,
 * through the seven-argument constructor, or copied from a network PlatformExchangeObject. The
 * snake_case fields of that object map one-to-one onto these.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.network.entity.PlatformExchangeObject;

/**
 * 
 * 平台数据实体
 * 
 */
public class PlatformExchangeEntity{

    private int exchangeId;
    
    private int fromrUserId;
    
    private String fromCardId;
    
    private String mobile;
    
    private String name;
    
    private String avatar;
    
    private String company;
    
    public PlatformExchangeEntity() {
    }
    
    /**
     * Arguments go in field order. The second is the sending user's id and the third the sending
     * card's id.
     */
    public PlatformExchangeEntity(int exchangeId, int fromrUserId, String fromCardId, String mobile, String name,
                    String avatar, String company) {
        super();
        this.exchangeId = exchangeId;
        this.fromrUserId = fromrUserId;
        this.fromCardId = fromCardId;
        this.mobile = mobile;
        this.name = name;
        this.avatar = avatar;
        this.company = company;
    }
    
    /**
     * Copies each field from object, which must be non-null. The string fields are assigned as
     * they are, and each int is read directly from the matching int field.
     */
    public PlatformExchangeEntity(PlatformExchangeObject object) {
        super();
        this.exchangeId = object.exchange_id;
        this.fromrUserId = object.from_user_id;
        this.fromCardId = object.from_card_id;
        this.mobile = object.mobile;
        this.name = object.name;
        this.avatar = object.avatar;
        this.company = object.company;
    }
    
    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }
    
    public int getFromrUserId() {
        return fromrUserId;
    }

    public void setFromrUserId(int fromrUserId) {
        this.fromrUserId = fromrUserId;
    }

    public String getFromCardId() {
        return fromCardId;
    }

    public void setFromCardId(String fromCardId) {
        this.fromCardId = fromCardId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

}
