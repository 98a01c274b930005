/*
 * One record row, shared by the connection, glory and bean record replies.
 */
package com.valnetec.yunpian.app.network.entity;

public class MyRecordsObject {
    public int _id;
    public String desp;
    public int value;
    public int type;
    public String create_time;
}
