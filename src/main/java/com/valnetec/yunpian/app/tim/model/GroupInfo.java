/*
 * Process-wide cache of group info keyed by string, which clear empties.
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMGroupCacheInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 群资料缓存，注销时清空
 */
public class GroupInfo {

    private static final GroupInfo instance = new GroupInfo();

    /**
     * Only clear touches this map here, so it is filled elsewhere, if at all.
     */
    private final Map<String, TIMGroupCacheInfo> groups = new HashMap<String, TIMGroupCacheInfo>();

    private GroupInfo() {
    }

    public static GroupInfo getInstance() {
        return instance;
    }

    public void clear() {
        groups.clear();
    }
}
