/*
 * One entry of GetRegisteredUsersResult: numeric id, name, mobile and card id.
 */
package com.valnetec.yunpian.app.network.entity;

public class RegisteredUserObject {
    public int id;
    public String name;
    public String mobile;
    public String card_id;
}
