/*
 * Shows the interaction entries stored for one user, whose uid comes from the launching intent,
 * and lets the user add, edit or delete them. When online at start-up, it pulls from the server;
 * the pullFiinsh callback then pushes local changes, and pushFinish reloads the list from the
 * local database and closes the loading dialog. When offline, it reads the database directly. A
 * save in InteractEditActivity returns through onActivityResult and starts another push, which
 * again ends in pushFinish. The list loaded by queryDatabase goes to the adapter through mHandler
 * and also maps clicked positions back to entries.
 */
package com.valnetec.yunpian.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.InteractAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.dialog.LoadingDialog;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.entity.InteractionEntity;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动界面
 */
public class InteractActivity extends BaseActivity implements InteractionManager.SyncInteractionListener{
	private String TAG = InteractActivity.class.getName();
	public static String REMARK_UID = "interact_uid";
	public static String REMARK_ITEMID = "interact_itemid";
	public static String REMARK_CONTENT = "interact_content";
	public static final String IS_EDIT_EXIST = "is_edit_exist";
	
	private YunDialog mYunDialog;
	private ListView mRemarkList;
	private InteractAdapter mAdapter;
	private ImageView mAddInteract;
	private LoadingDialog mLoadingDialog;
	
	private InteractionManager mInteractionCon;
	
	/**
	 * Holds the rows last read by queryDatabase; the click and delete handlers index it by list
	 * position, so it must match what the adapter shows.
	 */
	private List<InteractionEntity> mInteractionEntities = new ArrayList<>();;

	private int mUid;
	
	private static final int QUERY_FINISH = 12;
	private static final int REMARK_EDIT = 100;

	
	/**
	 * Runs QUERY_FINISH messages on the thread that created the Handler and gives the current list
	 * to the adapter; other message codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(QUERY_FINISH == msg.what){
				if(mInteractionEntities != null){
					mAdapter.setInteractionEntities(mInteractionEntities);
				}
			}
		}
	};
	
	/**
	 * Call order matters here. getIntentData sets mUid before any load, and initView creates the
	 * adapter the handler fills. initLoadingDialog must run before initSyncInteraction, which
	 * shows or dismisses that dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interact);
		AppUtil.getActivityLable(this);
		ToolBarUtil.setToolBar(this);
		getIntentData();
		initView();
		initLoadingDialog();
		initSyncInteraction();
	}

	private void initSyncInteraction() {
		mInteractionCon = new InteractionManager(this);
		mInteractionCon.setListener(this);
		// Online, the dialog stays up through the pull-then-push chain until pushFinish; offline,
		// the database is read at once and the dialog is closed.
		if(CommonUtil.isOnline()){
			mInteractionCon.pullFromServer(mUid);
			mLoadingDialog.show();
		}else{
			queryDatabase();
			mLoadingDialog.dismiss();
		}
	}

	private void initLoadingDialog() {
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show();
		mLoadingDialog.setTipInfo("正在加载...");
		mLoadingDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 添加一条新的互动信息
	 */
	private void startAddInteractionActivity() {
		Intent editIntent = new Intent();
		editIntent.setClass(InteractActivity.this, InteractEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(REMARK_UID, mUid);
		// false tells InteractEditActivity to insert a new entry rather than update one.
		bundle.putBoolean(IS_EDIT_EXIST, false);
		editIntent.putExtras(bundle);
		startActivityForResult(editIntent, REMARK_EDIT);
	}
	
	/**
	 * 编辑一条已存在的互动信息
	 */
	private void startEditExistActivity(int _id, String content) {
		Intent intent = new Intent(InteractActivity.this, InteractEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(REMARK_UID,  mUid);
		bundle.putBoolean(IS_EDIT_EXIST, true);
		// The editor reads this key as the row id it passes to updateInteraction.
		bundle.putInt("_id", _id);
		bundle.putString(REMARK_CONTENT,  content);
		intent.putExtras(bundle);
		startActivityForResult(intent,REMARK_EDIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from the editor triggers a push, and pushFinish then reloads the list.
		if(REMARK_EDIT == requestCode && RESULT_OK == resultCode){
			mLoadingDialog.show();
			mInteractionCon.push2Server(mUid);
		}
	}
	
	private void initView() {
		mRemarkList = (ListView) findViewById(R.id.lv_interact_list);
		mAdapter = new InteractAdapter(this);
		mRemarkList.setAdapter(mAdapter);
		mAddInteract = (ImageView) findViewById(R.id.iv_add_interact);
		mAddInteract.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startAddInteractionActivity();
				
				UserBehaviorCountService.recordUserBehavior(InteractActivity.this, UserBehaviorTypeConstant.C_ADD_INTERACT);
			}
		});
        mRemarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press so the item click listener does not also
				// fire.
				showDelDialog(position);
				return true;
			}
        });
        mRemarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				InteractionEntity entity = mInteractionEntities.get(position);
				// Only entries of type 1 open the editor, and other types ignore a tap; type 1 is
				// also the type InteractEditActivity writes.
				if(entity.getType() == 1){
					startEditExistActivity(entity.get_id(), entity.getContent());
				}
			}
		});
	}
	
	private void getIntentData() {
		 Bundle bundle = getIntent().getExtras();
		 // getExtras() is used without a null check, so this screen expects to be started with a
		 // bundle holding REMARK_UID.
		 mUid = bundle.getInt(REMARK_UID);
	}
	
	/**
	 * 从数据库查询数据，并通知Activity的Handler进行受理
	 */
	private void queryDatabase() {
		mInteractionEntities = mInteractionCon.getInteractInfosByToUid(mUid);
		// A null result becomes an empty list, so the handler and the position lookups always have
		// a list to work on.
		if(mInteractionEntities == null) {
			mInteractionEntities = new ArrayList<InteractionEntity>();
		}
		mHandler.sendEmptyMessage(QUERY_FINISH);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void showDelDialog(final int position) {
		int title = R.string.confirm_delete_interaction;
		int btnConfirm = R.string.btn_confim;
		int btnCancel = R.string.btn_cancel;
		mYunDialog = new YunDialog(this, title, btnConfirm, btnCancel, new YunDialog.OnClickListener() {
			@Override
			public void cancelClick() {
				mYunDialog.dismiss();
			}
			@Override
			public void commitClick(String content) {
					mYunDialog.dismiss();
					// The entry is looked up by the position captured when the long press opened
					// this dialog.
					InteractionEntity entity = mInteractionEntities.get(position);
					mInteractionCon.deleteInteractionById(entity.get_id(), mUid);
			}
		});
		mYunDialog.show();
		mYunDialog.setTipInfo(null);//showDelDialog函数中传入的参数是title，不是tipInfo
	}

	@Override
	public void pushFinish() {
		queryDatabase();
		mLoadingDialog.dismiss();
	}

	/**
	 * A finished pull leads straight into a push, so pushFinish is the single point where the
	 * online load ends.
	 */
	@Override
	public void pullFiinsh() {
		mInteractionCon.push2Server(mUid);
	}

}
