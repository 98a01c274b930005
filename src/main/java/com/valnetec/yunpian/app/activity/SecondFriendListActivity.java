/*
 * Shows the friends of one friend. onCreate registers with EventBus and sets the toolbar, then
 * init reads the friend uid and name from the intent. It starts FriendRequest with this activity
 * as the listener. onRequestFinish either closes the screen, with a toast in the not-friend and
 * empty cases, or binds the returned list to the adapter.
 */
package com.valnetec.yunpian.app.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.SecondFriendListAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.FriendRequest;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class SecondFriendListActivity extends BaseActivity implements FriendRequest.RequestFOFListener {
	/** Intent 参数 */
    public static final String ARG_FRIEND_UID = "ARG_FRIEND_UID";
    public static final String ARG_NAME = "ARG_NAME";
    
    /** View */
    private ListView flSecondList;

    /** Data */
    private SecondFriendListAdapter mAdapter;
    private ArrayList<ResponseBean.FriendLite> secondFriendList = new ArrayList<>();
    private static final String EVENT_TAG = "SecondFriendListActivity";
    /**
     * Read from ARG_FRIEND_UID, and 0 when that extra is absent.
     */
    private int mFriendUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_friend_list);

        EventBus.getDefault().register(this);
        ToolBarUtil.setToolBar(this);
        init();
        // Progress is hidden only when a non-empty list arrives. The not-friend, empty and failed
        // cases finish the activity instead.
        showLoadingProgress();
    }

    private void init() {
        flSecondList = (ListView) findViewById(R.id.flSecondList);

        mAdapter = new SecondFriendListAdapter(this);
        mFriendUid = getIntent().getIntExtra(ARG_FRIEND_UID, 0);
        String name = getIntent().getStringExtra(ARG_NAME);
        // The title is the passed name followed by a fixed title string.
        ToolBarUtil.setTitle(this, name + getString(R.string.title_activity_friend_of_card_list));
        // The request starts before showLoadingProgress is called in onCreate, and its result
        // arrives in onRequestFinish.
        FriendRequest.startReq(mFriendUid, this);
    }

    @Override
    public void onRequestFinish(ResponseBean.SecondResult result, int resultCode) {
        if(result != null){
    		// 不是好友
            if(ResponseBean.SecondResult.RESULT_NOT_FRIEND == resultCode){
            	CommonUtil.showToast(R.string.not_friend, Toast.LENGTH_LONG);
            	this.finish();
            }else{
            	if(result.second_friend_array.size() == 0){
            		CommonUtil.showToast(R.string.foaf_no_friend, Toast.LENGTH_LONG);
                	this.finish();
            	}else{
                	// The list is used as returned, and the adapter is attached only at this
                	// point, so the ListView stays empty until a non-empty reply arrives.
                	secondFriendList = result.second_friend_array;
                	flSecondList.setAdapter(mAdapter);
                	mAdapter.setData(secondFriendList);
                	hideLoadingProgress();
            	}
            }
        }else{
            // FriendRequest has already shown why the request failed.
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters after super.onDestroy, pairing the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
