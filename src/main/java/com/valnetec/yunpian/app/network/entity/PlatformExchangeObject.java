/*
 * Platform exchange entry with the same fields as ResponseBean.OnlineExchangeItem, but without the
 * BaseResult header.
 */
package com.valnetec.yunpian.app.network.entity;

public class PlatformExchangeObject {
    public int exchange_id;
    public String name;
    public String from_card_id;
    public String mobile;
    public int from_user_id;
    public String avatar;
    public String company;
}
