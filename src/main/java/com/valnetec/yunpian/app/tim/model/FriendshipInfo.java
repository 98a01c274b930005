/*
 * Process-wide cache of friend profiles keyed by string, which clear empties.
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMUserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友资料缓存，注销时清空
 */
public class FriendshipInfo {

    private static final FriendshipInfo instance = new FriendshipInfo();

    /**
     * Only clear touches this map here, so entries are added and read elsewhere, if at all.
     */
    private final Map<String, TIMUserProfile> friends = new HashMap<String, TIMUserProfile>();

    private FriendshipInfo() {
    }

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public void clear() {
        friends.clear();
    }
}
