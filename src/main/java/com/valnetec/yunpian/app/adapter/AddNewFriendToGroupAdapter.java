package com.valnetec.yunpian.app.adapter;

import android.content.Context;

/**
 * Groups a newly added friend can be filed into: the same rows as the group manager's list.
 */
public class AddNewFriendToGroupAdapter extends FriendGroupsAdapter {

	public AddNewFriendToGroupAdapter(Context context) {
		super(context);
	}
}
