package com.valnetec.yunpian.app.entity;

import java.io.Serializable;

/**
 * 圈子列表实体
 */
public class GroupListInfoEntity implements Serializable {
    /**
     * Every field is a String, including member_cnt and valid. Parse them before any numeric use.
     */
    public String id;
    public String name;
    public String logo;
    public String member_cnt;
    public String desp;
    public String valid;
}
