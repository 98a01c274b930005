/*
 * Lets the user filter their own groups by name and open a group's detail screen. initView builds
 * the full searchable list once from the groups GroupManager returns for the current user. Each
 * search then copies the entries whose name contains the key into the adapter's list.
 */
package com.valnetec.yunpian.app.activity.group;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MagicCube.BaseSearchActivity;
import com.valnetec.yunpian.app.activity.MagicCube.BusinessCircleDetailActivity;
import com.valnetec.yunpian.app.adapter.MagicCubeSearchAdapter;
import com.valnetec.yunpian.app.entity.GroupListInfoEntity;
import com.valnetec.yunpian.app.entity.McSearchConvertEntity;
import com.valnetec.yunpian.app.network.ResponseBean;

import java.util.ArrayList;

public class GroupSearchActivity extends BaseSearchActivity {

	private static final String TAG = "GroupSearchActivity";
	private ResponseBean.GroupListResult gResult;
	private int userId;
	private ArrayList<McSearchConvertEntity> allData;

	@Override
	protected void initView() {
		super.initView();
		wantRegisterEb = false;
		searchEt.setHint(R.string.label_search_group);
		search_title.setVisibility(View.VISIBLE);
		canFast = true;
		allData = new ArrayList<>();
		userId = YunPianApplication.getApplication().getAccount().getUserId();
		// A null result leaves allData empty, so every search shows nothing.
		gResult = GroupManager.getGroupList(GroupSearchActivity.this, userId);
		if (null != gResult) {
			for (final GroupListInfoEntity entity : gResult.groups) {
				final McSearchConvertEntity result = new McSearchConvertEntity();
				result.convertByType(entity);
				allData.add(result);
			}
		}
	}

	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position,
			final long id) {
		final McSearchConvertEntity entity = (McSearchConvertEntity) baseAdapter.getItem
				(position);
		final Intent intent = new Intent(this, BusinessCircleDetailActivity.class);
		// The id is turned into a string because GROUP_ID is passed as a string extra.
		intent.putExtra("GROUP_ID", "" + entity.id);
		intent.putExtra("GROUP_NAME", entity.name);
		startActivity(intent);
	}

	@Override
	protected void initAdapter() {
		baseAdapter = new MagicCubeSearchAdapter(GroupSearchActivity.this, baseListData, curSearchType);
	}

	@Override
	protected void loadDataByKey() {
		((MagicCubeSearchAdapter) baseAdapter).setSearchKey(searchKey);
		baseListData.clear();
		for (final McSearchConvertEntity entity : allData) {
			// Matching is a case-sensitive substring check, and an empty key matches every group.
			if (entity.name.contains(searchKey)) {
				baseListData.add(entity);
			}
		}
		baseAdapter.notifyDataSetChanged();
		resetHint();
	}
}
