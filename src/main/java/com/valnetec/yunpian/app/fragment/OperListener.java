/*
 * Callback contract for clicks, long clicks and a delete-all action on a grouped list of
 * CardListChildEntity rows, addressed by group and child position.
 */
package com.valnetec.yunpian.app.fragment;

import android.view.View;

import com.valnetec.yunpian.app.entity.CardListChildEntity;

public interface OperListener {
	public void viewClick(CardListChildEntity entity, int groupId,
			int childId);

	public void onGroupClick(final int groupPosition, View v);
	
	public void deleteAllChildShow();
	
	public void btnClick(View view, CardListChildEntity entity, int groupId, int childId);

	public void longClick(int groupPosition, int childPosition);
}
