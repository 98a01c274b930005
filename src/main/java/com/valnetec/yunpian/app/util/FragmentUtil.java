/*
 * Shows or hides a fragment in its own transaction on the parent fragment's manager. Commit
 * schedules the change rather than applying it at once, and it throws if the activity has already
 * saved its state.
 */
package com.valnetec.yunpian.app.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtil {
    public static void showFragment(Fragment parent, Fragment beDisplayed) {
        FragmentTransaction fragmentTransaction = parent.getFragmentManager().beginTransaction();
        fragmentTransaction.show(beDisplayed);
        fragmentTransaction.commit();
    }

    public static void hideFragment(Fragment parent, Fragment beHidden) {
        FragmentTransaction fragmentTransaction = parent.getFragmentManager().beginTransaction();
        fragmentTransaction.hide(beHidden);
        fragmentTransaction.commit();
    }
}
