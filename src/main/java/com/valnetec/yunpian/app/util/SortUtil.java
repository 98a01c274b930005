/*
 * Sorts card-list, friend-of-card and Child lists in place with Collections.sort, which is stable,
 * so equal elements keep their relative order. Each public method picks one comparator held by
 * this instance. It orders either by a count (fan number, connections, weight), ascending or
 * descending, or by name under the default-locale Collator. Some methods are aliases:
 * sortMutualNumDown uses the same descending comparator as sortWeightDown, for both list types.
 */
package com.valnetec.yunpian.app.util;

import com.valnetec.yunpian.app.entity.CardListChildEntity;
import com.valnetec.yunpian.app.entity.Child;
import com.valnetec.yunpian.app.entity.Children;
import com.valnetec.yunpian.app.entity.FriendOfCardListChildEntity;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortUtil {


    private String TAG = SortUtil.class.getName();

    /**
     * Ascending by fan count through subtraction: 3 against 5 gives -2, so 3 comes first.
     */
    private Comparator< ? super CardListChildEntity> compConnectionsUp
            = new Comparator<CardListChildEntity>() {
        @Override
        public int compare(CardListChildEntity lhs, CardListChildEntity rhs) {
            int result = 0;
            result = lhs.getFan_num() - rhs.getFan_num();
            return result;
        }
    };
    /**
     * Operands are swapped, so larger fan counts come first.
     */
    private Comparator<? super CardListChildEntity> compConnectionsDown
            = new Comparator<CardListChildEntity>() {
        @Override
        public int compare(CardListChildEntity lhs, CardListChildEntity rhs) {
            int result = 0;
            result = rhs.getFan_num() - lhs.getFan_num();
            return result;
        }
    };

    /**
     * Descending by connection count, used only for friend-of-card lists.
     */
    private Comparator<? super FriendOfCardListChildEntity> compFOFConnetctionsDown
            = new Comparator<FriendOfCardListChildEntity>() {
        @Override
        public int compare(FriendOfCardListChildEntity lhs, FriendOfCardListChildEntity rhs) {
            int result = 0;
            result = rhs.getConnetcions() - lhs.getConnetcions();
            return result;
        }
    };

    /**
     * Name order under a Collator fetched on every comparison, so it follows the device locale at
     * sort time. It has no null-key branch, unlike compCharecterUp.
     */
    private Comparator<? super FriendOfCardListChildEntity> compFOFCharecterUp
            = new Comparator<FriendOfCardListChildEntity>() {
        @Override
        public int compare(FriendOfCardListChildEntity lhs, FriendOfCardListChildEntity rhs) {
            int result = 0;
            Collator localCollator = Collator.getInstance();
            CollationKey c1 = localCollator.getCollationKey(lhs.getName());
            CollationKey c2 = localCollator.getCollationKey(rhs.getName());
            result = c1.compareTo(c2);
            return result;
        }
    };
    private Comparator< ? super CardListChildEntity> compCharecterUp
            = new Comparator<CardListChildEntity>() {
        @Override
        public int compare(CardListChildEntity lhs, CardListChildEntity rhs) {
            int result = 0;
            Collator localCollator = Collator.getInstance();
            CollationKey c1 = localCollator.getCollationKey(lhs.getName());
            CollationKey c2 = localCollator.getCollationKey(rhs.getName());
            // A null key sorts before any non-null key, and two null keys compare equal.
            if (c1==null) {
                result = c2 == null ? 0 : -1;
            } else if (c2 == null) {
                result = 1;
            } else {
                result = c1.compareTo(c2);
            }
            return result;
        }
    };
    /**
     * Ascending by Child weight.
     */
    private Comparator< ? super Child> compIntegerUp = new Comparator<Child>() {
        @Override
        public int compare(Child lhs, Child rhs) {
            int result = 0;
            result = lhs.getWeight() - rhs.getWeight();
            return result;
        }
    };
    /**
     * Descending weight, shared by sortWeightDown and sortMutualNumDown for Children.
     */
    private Comparator< ? super Child> compIntegerDown = new Comparator<Child>() {
        @Override
        public int compare(Child lhs, Child rhs) {
            int result = 0;
            result = rhs.getWeight() - lhs.getWeight();
            return result;
        }
    };
    private Comparator< ? super Child> compCharectorUp = new Comparator<Child>() {
        @Override
        public int compare(Child lhs, Child rhs) {
            int result = 0;
            Collator localCollator = Collator.getInstance();
            CollationKey c1 = localCollator.getCollationKey(lhs.getName());
            CollationKey c2 = localCollator.getCollationKey(rhs.getName());
            result = c1.compareTo(c2);
            return result;
        }
    };
    /**
     * Same collation as compCharectorUp with the keys swapped, so names run in descending order.
     */
    private Comparator< ? super Child> compCharectorDown = new Comparator<Child>() {
        @Override
        public int compare(Child lhs, Child rhs) {
            int result = 0;
            Collator localCollator = Collator.getInstance();
            CollationKey c1 = localCollator.getCollationKey(lhs.getName());
            CollationKey c2 = localCollator.getCollationKey(rhs.getName());
            result = c2.compareTo(c1);
            return result;
        }
    };

    public void sortWeightUp(List<CardListChildEntity> childEntityList) {
        Collections.sort(childEntityList, compConnectionsUp);
    }

    public void sortWeightDown(List<CardListChildEntity> childEntityList) {
        Collections.sort(childEntityList, compConnectionsDown);
    }

    public void sortFoFCardListWeidhtDown(List<FriendOfCardListChildEntity> childEntityList) {
        Collections.sort(childEntityList, compFOFConnetctionsDown);
    }

    /**
     * Uses the same comparator as sortWeightDown, so mutual-number order is fan-count order.
     */
    public void sortMutualNumDown(List<CardListChildEntity> childEntityList) {
        Collections.sort(childEntityList, compConnectionsDown);
    }

    public void sortCharacterUp(List<CardListChildEntity> childEntityList) {
        Collections.sort(childEntityList, compCharecterUp);
    }
    public void sortFOFListCharacterUp(List<FriendOfCardListChildEntity> childEntityList) {
        Collections.sort(childEntityList, compFOFCharecterUp);
    }

    public void sortWeightUp(Children childrens) {
        Collections.sort(childrens.getChildList(), compIntegerUp);
    }

    public void sortWeightDown(Children childrens) {
        Collections.sort(childrens.getChildList(), compIntegerDown);
    }

    public void sortMutualNumDown(Children childrens) {
        Collections.sort(childrens.getChildList(), compIntegerDown);
    }

    public void sortCharectorUp(Children childrens) {
        Collections.sort(childrens.getChildList(), compCharectorUp);
    }

    public void sortCharectorDown(Children childrens) {
        Collections.sort(childrens.getChildList(), compCharectorDown);

    }
}
