/*
 * Maps one person's entry in an introduction payload onto public fields through JsonColunm key
 * names such as user_id and intro_state. ROLE_A, ROLE_B and ROLE_C are the string constants
 * defined for the role field.
 */
package com.valnetec.yunpian.app.entity.chat;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class HelpIntroEntity {
    public static final String ROLE_A = "a";
    public static final String ROLE_B = "b";
    public static final String ROLE_C = "c";

    @JsonColunm(name = "user_id", description = "被介绍人的Id")
    public int userId;
    @JsonColunm(name = "intro_state", description = "是否同意被介绍1同意2拒绝")
    public int introState;
    /**
     * 附加消息
     */
    @JsonColunm(name = "message", description = "附加消息")
    public String message;
    @JsonColunm(name = "user_name")
    public String userName;
    @JsonColunm(name = "user_company")
    public String userCompany;
    @JsonColunm(name = "user_photo")
    public String userPhoto;
    @JsonColunm(name = "user_job")
    public String userJob;

    /**
     * Stored as a raw string; nothing here checks it against the ROLE constants.
     */
    @JsonColunm(name = "role")
    public String role;

}
