/*
 * Holds an ad slot's image and url strings and builds instances from JSON text through JsonUtil.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;

/**
 * 广告位信息实体类
 */
public class AdInfoEntity {

    @JsonColunm(name = "image")
    public String image;

    @JsonColunm(name = "url")
    public String url;

    /**
     * Returns null instead of throwing when parsing fails; the exception's stack trace is printed
     * and then discarded.
     */
    public static AdInfoEntity toObj(String content) {
        AdInfoEntity adInfoEntity = null;
        try {
            adInfoEntity = JsonUtil.fromJson(content, AdInfoEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adInfoEntity;
    }
}
