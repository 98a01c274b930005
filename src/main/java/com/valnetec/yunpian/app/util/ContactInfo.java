/*
 * Holds one contact's display fields and phone numbers, and orders contacts by sortKey.
 */
package com.valnetec.yunpian.app.util;

import android.util.SparseArray;

public class ContactInfo implements Comparable {
    public String name;
    public String contactId;
    public int state;
    public String photoUri;
    public String companyName;
    public String sortKey;

    public String getName() {
        return name;
    }

    public String getContactId() {
        return contactId;
    }

    public SparseArray<String> getPhones() {
        return phones;
    }

    public int getState() {
        return state;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Numbers keyed by int, created empty in the constructor so a new instance starts with an
     * empty array, not null.
     */
    public SparseArray<String> phones;

    public ContactInfo() {
        phones = new SparseArray<String>();
    }


    /**
     * Casts its argument, so comparing with a non-ContactInfo throws ClassCastException; expects
     * both sortKey values to be non-null, and collapses String.compareTo into -1, 0 or 1.
     */
    @Override
    public int compareTo(Object another) {
        ContactInfo comInfo = (ContactInfo) another;

        return sortKey.compareTo(comInfo.sortKey) < 0 ? -1
                : (sortKey.compareTo(comInfo.sortKey) == 0 ? 0 : 1);
    }

}
