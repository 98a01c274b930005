/*
 * Fragment that shows, in a grid, the contacts the caller passes in before its view is made.
 */
package com.valnetec.yunpian.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valnetec.yunpian.app.adapter.RetistedContactShowAdapter;
import com.valnetec.yunpian.app.util.ContactInfo;

/**
 * Shows the synced contacts who are already registered, over the contact list of SyncContactActivity.
 */
public class ResitedContactShowFragment extends Fragment {
	/**
	 * Starts empty, so the grid still gets an adapter when no contacts were set; the setter
	 * replaces this array rather than copying it.
	 */
	private SparseArray<ContactInfo> mExchangeContactsInfo = new SparseArray<ContactInfo>();

	/**
	 * Takes effect only when called before onCreateView, because the adapter is built once there
	 * from the current array; a later call only swaps this field and never reaches an adapter that
	 * is already built.
	 */
	public void setExchangeContactsInfo(SparseArray<ContactInfo> exchangeContactsInfo) {
		mExchangeContactsInfo = exchangeContactsInfo;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_resited_contact_show, container, false);
		GridView gvContacts = (GridView) view.findViewById(R.id.gvRegistedContacts);
		gvContacts.setAdapter(new RetistedContactShowAdapter(mExchangeContactsInfo, getActivity()));
		return view;
	}
}
