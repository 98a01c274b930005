/*
 * Groups list children under one header from CardListDataHelper and keeps them in ascending
 * sort-key order as each child is added.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.fragment.CardListDataHelper;

import java.util.ArrayList;
import java.util.List;

public class CardListGroup {
    private CardListDataHelper.GroupHeadInfo mGroupHeadInfo;
    private List<CardListChildEntity> mChildEntities = new ArrayList<CardListChildEntity>();
    private int mGrpId;

    public CardListGroup(CardListDataHelper.GroupHeadInfo head) {
        mGroupHeadInfo = head;
    }

    public CardListDataHelper.GroupHeadInfo getGroupHeadInfo() {
        return mGroupHeadInfo;
    }

    public List<CardListChildEntity> getChildEntities() {
        return mChildEntities;
    }

    /**
     * Inserts before the first child whose key is equal or greater, so adding b to a, c gives a,
     * b, c, and an equal key lands ahead of its match. A null key goes to the front, and existing
     * children with null keys are skipped in comparisons.
     */
    public void addChildEntity(CardListChildEntity cardListChildEntity) {
        int i;
        for (i=0; i<mChildEntities.size(); i++) {
            CardListChildEntity curChild = mChildEntities.get(i);

            if (cardListChildEntity.getSortKey() == null) {
                mChildEntities.add(0, cardListChildEntity);
                break;
            }

            if (curChild.getSortKey() != null && curChild.getSortKey().compareTo(cardListChildEntity.getSortKey()) >= 0) {
                mChildEntities.add(i, cardListChildEntity);
                break;
            }
        }

        // Reached only when no insert happened, because an insert grows the list past i; this also
        // covers an empty list, where even a null key is appended.
        if (i >= mChildEntities.size()) {
            mChildEntities.add(cardListChildEntity);
        }
    }
}
