/*
 * Screen for introducing one of the user's contacts to a target friend, whose card id, user id,
 * photo URL and name arrive as intent extras. onCreate reads those extras and starts an
 * asynchronous get_introducer request, then lays out a header describing the target and a sort bar
 * with a spinner. The response fills mIntroVector with locally known cards, shows their count and
 * binds them to the list; the spinner re-sorts that same list. Tapping an entry opens a send
 * dialog; confirming builds an IntroElement (current user, chosen contact, target) and runs it
 * through the IntroModel state machine, whose success rebuilds the list adapter.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.IDoFsmRslt;
import com.valnetec.yunpian.app.adapter.IntroduceAdapter;
import com.valnetec.yunpian.app.adapter.SpinnerGroupAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.InteractionManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.entity.Child;
import com.valnetec.yunpian.app.entity.Children;
import com.valnetec.yunpian.app.network.RequestBuilder;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.network.RequestInterface;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.util.SortUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.ViewAdjust;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * @ClassName: RefereeActivity.java
 * @Description: This class provider follow things:
 *               1.introduce some friend to current friend
 *               2.sort the list of friends
 */
public class RefereeActivity extends BaseActivity implements IntroduceAdapter.OperListener, IDoFsmRslt {

    /**
     * Extra keys that the starting intent must fill in; getIntentParams reads all four back by
     * these names.
     */
    public static String INTRODUCE_CARD_ID = "introduce_card_id";
    public static String INTRODUCE_USER_ID = "introduce_user_id";
    public static String HEAD_IMG_URL = "head_img_url";
    public static String INTRODUCE_NAME = "introduce_name";
    private String TAG = RefereeActivity.class.getName();
    private RelativeLayout mInfoShowLayout;
    /**
     * Kept as a field because the asynchronous response in getGroupInfo writes the candidate count
     * into it long after initInfoShow runs.
     */
    private TextView mIntroNum;
    private ListView mIntroListView;
    /**
     * The target friend that every introduction on this screen is aimed at, taken from the intent
     * extras.
     */
    private String mFinalCardId;
    private int mFinalUserId;
    private String mIntroHeadUrl;
    private String mIntroduceName;
    /**
     * Null until get_introducer succeeds, so sortChildren and the list stay empty before then; it
     * is replaced, not merged, on each successful response.
     */
    private Children mIntroVector;
    private IntroduceAdapter mIntroAdapter;
    /**
     * At most one dialog is kept; showDialog reuses the guard on isShowing so repeated taps do not
     * stack dialogs.
     */
    private YunDialog mYunDialog;
    /**
     * Created lazily on the first confirmed send and then reused for later sends.
     */
    private InteractionManager mInteractionCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee);
        ToolBarUtil.setToolBar(this);
        // initData only starts the request; initInfoShow must still run in this same pass because
        // the response callback writes into mIntroNum, which initInfoShow assigns.
        initData();
        initInfoShow();
        initListCtrl();
    }

    /**
     * init information of the friend which want to be introduced
     */
    private void initInfoShow() {
        // Builds the header: the photo sits at the left and the name, introduce text, count and
        // surplus texts are chained to its right and below each other through ViewAdjust relative
        // rules.
        mInfoShowLayout = (RelativeLayout) findViewById(R.id.tv_info_show);
        ViewAdjust infoShow = new ViewAdjust(this, mInfoShowLayout);

        infoShow.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT);
        infoShow.setAdjustLayout();

        ImageView headImg = (ImageView) findViewById(R.id.ivUserPhoto);
        // Fixed design sizes for the square photo and its uniform margin, handed to ViewAdjust
        // rather than applied directly.
        int viewSizePx = 122;
        int maginPx = 50;
        ViewAdjust adjustHeadImg = new ViewAdjust(this, headImg);
        adjustHeadImg.adjustLayout(viewSizePx, viewSizePx, maginPx, maginPx, maginPx, maginPx);
        adjustHeadImg.setAdjustLayout();

        TextView name = (TextView) findViewById(R.id.tvName);
        ViewAdjust adjustName = new ViewAdjust(this, name);

        adjustName.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT, 0, 46, 0, 0);
        adjustName.addRuleRightOf(R.id.ivUserPhoto);
        adjustName.setAdjustLayout();
        adjustName.adjustTextSize(22);
        name.setText(mIntroduceName);

        TextView intro = (TextView) findViewById(R.id.tv_introduce);
        ViewAdjust adjustIntro = new ViewAdjust(this, intro);
        adjustIntro.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT, 0, 16, 0, 0);
        adjustIntro.addRuleRightOf(R.id.ivUserPhoto);
        adjustIntro.addRuleBelowOf(R.id.tvName);
        adjustIntro.setAdjustLayout();
        adjustIntro.adjustTextSize(24);

        mIntroNum = (TextView) findViewById(R.id.tv_introduce_num);
        ViewAdjust adjustIntroNum = new ViewAdjust(this, mIntroNum);
        adjustIntroNum.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT, 15, 0, 15, 0);
        adjustIntroNum.addRuleRightOf(R.id.tv_introduce);
        adjustIntroNum.addAlignBottom(R.id.tv_introduce);
        adjustIntroNum.setAdjustLayout();
        adjustIntroNum.adjustTextSize(36);

        TextView troduceSurplus = (TextView) findViewById(R.id.tv_introduce_surplus);
        ViewAdjust adjusttroduceSurplus = new ViewAdjust(this, troduceSurplus);
        adjusttroduceSurplus.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT);
        adjusttroduceSurplus.addRuleRightOf(R.id.tv_introduce_num);
        adjusttroduceSurplus.addAlignBottom(R.id.tv_introduce);
        adjusttroduceSurplus.setAdjustLayout();
        adjusttroduceSurplus.adjustTextSize(24);

        TextView normalText = (TextView) findViewById(R.id.tv_nomal_text);
        ViewAdjust normal = new ViewAdjust(this, normalText);
        normal.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT, 0, 144, 0, 0);
        normal.addRuleRightOf(R.id.ivUserPhoto);
        normal.setAdjustLayout();
        normal.adjustTextSize(24);
        // The photo is loaded last, from the URL read out of the intent extras.
        CommonUtil.loadImage(headImg, mIntroHeadUrl, null);
    }

    private void initIntroList() {
        // The adapter is bound first, then sorted with position 0, the same default that the
        // spinner shows.
        queryAdapter();
        sortChildren(0);
    }
    
    private void queryAdapter(){
        // The adapter receives the target ids as well as the list, and this activity as its click
        // listener, which routes taps to click().
        mIntroAdapter = new IntroduceAdapter(this, mIntroVector, this, mFinalCardId, mFinalUserId);
        mIntroListView.setAdapter(mIntroAdapter);
    }

    /**
     * 向后台请求介绍人信息
     */
    private void getGroupInfo(){
        RequestCallBack<ResponseBean.IntroduceResult> cb = new RequestCallBack<ResponseBean.IntroduceResult>(
                new retrofit.Callback<ResponseBean.IntroduceResult>() {
                    @Override
                    public void success(ResponseBean.IntroduceResult introduceResult, Response response) {
                        // Only result_code 0 is handled; any other code leaves the list and count
                        // unchanged with no message.
                        if (introduceResult.result_code == 0) {
                            Children children = new Children();
                            for (ResponseBean.IntroduceItem introduceItem : introduceResult.allIntroducer) {
                            	// Each introducer id is matched to a card stored on the device;
                            	// ids without one are dropped, so 3 introducers of whom 1 has no
                            	// local card give a list of 2.
                            	Card card = Card.getOneCardByOwnerId("" + introduceItem.user_id);
                            	if(card != null){
                            		Child child = new Child(card);
                                    children.addChild(child);
                            	}
                            	
                            }
                            mIntroVector = children;
                            // The displayed count is the size after that filtering, not the length
                            // of allIntroducer.
                            String num = "" + mIntroVector.getChildSize();
                            mIntroNum.setText(num);
                            initIntroList();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // On a network failure the list stays as it was and the user only sees a
                        // toast.
                        Log.e(TAG, "get_qr_scan_result retrofitError:" + retrofitError);
                        CommonUtil.showToast(R.string.qr_scan_network_error, Toast.LENGTH_LONG);
                    }
                }
        );
        // The query goes from the logged-in user to the target friend; LinkedHashMap keeps the
        // parameters in insertion order.
        Map<String, String> query = new LinkedHashMap<>();		
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
		query.put("from_user_id", "" + userId);
		query.put("to_user_id", ""+mFinalUserId);
		RequestInterface.ExchangeInterface exchangeInterface = RequestBuilder.build(RequestInterface.ExchangeInterface.class);
		exchangeInterface.get_introducer(query, cb);
    }

    /**
     * init the control bar of friend list, used to choose how the friends are sorted
     */
    private void initListCtrl() {

        RelativeLayout listCtrlLayout = (RelativeLayout) findViewById(R.id.tv_list_ctrl);
        // Drawable alpha runs from 0 to 255, so 64 makes the bar background roughly 25% opaque.
        listCtrlLayout.getBackground().setAlpha(64);
        ViewAdjust listCtrlAdjust = new ViewAdjust(this, listCtrlLayout);
        listCtrlAdjust.adjustLayout(-2, 56);
        listCtrlAdjust.addRuleBelowOf(R.id.tv_info_show);
        listCtrlAdjust.setAdjustLayout();

        TextView ctrlName = (TextView) findViewById(R.id.tv_cntl_name);
        ViewAdjust ctrlNameAdjust = new ViewAdjust(this, ctrlName);
        ctrlNameAdjust.adjustLayout(ViewAdjust.WRAP_CONTENT, ViewAdjust.WRAP_CONTENT, 12, 0, 0, 0);
        ctrlNameAdjust.addCenterVertical();
        ctrlNameAdjust.addAlignParentLeft();
        ctrlNameAdjust.setAdjustLayout();
        ctrlNameAdjust.adjustTextSize(24);

        // Converted once to pixels here and passed to the spinner adapter, which sets the item
        // text size itself.
        int textSize = DisplayUtil.tranferPx(this, 24f);
        Spinner sortSpinner = (Spinner) findViewById(R.id.tv_cntl_spinner);
        String[] items = {getResources().getString(R.string.require_sort_character), getResources().getString(R.string.require_sort_contacts)};
        initSpinnerAdapter(sortSpinner, items, textSize);
    }

    /**
     * Item positions matter: index 0 (by character) and index 1 (by contacts) are exactly the two
     * positions sortChildren handles.
     */
    public void initSpinnerAdapter(Spinner spinner, String[] items, int textSize) {
        SpinnerGroupAdapter spinnerAdapter = new SpinnerGroupAdapter(this, R.layout.layout_group_spinner, textSize, items);
        spinnerAdapter.setDropDownViewResource(R.layout.group_spinner_dropdown_item);
        spinner.setSelection(0, false);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
                // The list is sorted in place and then a new adapter is bound so the list view
                // shows the new order.
                sortChildren(position);
                queryAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Does nothing before the response has arrived (null list) or for any position other than 0
     * and 1.
     */
    private void sortChildren(int position){
    	if (null != mIntroVector) {
            SortUtil sort = new SortUtil();
            if (position == 0) {
                sort.sortCharectorUp(mIntroVector);
            } else if (1 == position) {
                sort.sortWeightDown(mIntroVector);
            }
        }
    }

    @Override
    public void click(Child friend) {
        // Called by IntroduceAdapter when a list entry is tapped; the tapped contact becomes the
        // agency of the introduction.
        showDialog(friend);
    }

    private void initData() {
        // The extras must be read before the request is built, since the query uses mFinalUserId.
        getIntentParams();
        mIntroListView = (ListView) findViewById(R.id.tv_introduce_list);
        getGroupInfo();
    }

    private void showDialog(final Child agencyFriend) {
    	// A new dialog is built only when none is on screen, so the closure always holds the
    	// contact from the latest accepted tap.
    	if (mYunDialog == null || !mYunDialog.isShowing()){
    		mYunDialog = new YunDialog(this, R.string.dialog_title, R.string.dialog_send, R.string.dialog_cancel, new YunDialog.OnClickListener() {
                @Override
                public void cancelClick() {
                    UserBehaviorCountService.recordUserBehavior(RefereeActivity.this, UserBehaviorTypeConstant.C_DIALOG_RECOMMD_CANCEL);
                    mYunDialog.dismiss();
                }

                @Override
                public void commitClick(String content) {
                    // Records the send, closes the dialog, then builds and runs the introduction
                    // with the text typed into the dialog before logging the interaction.
                    UserBehaviorCountService.recordUserBehavior(RefereeActivity.this, UserBehaviorTypeConstant.C_DIALOG_RECOMMD_SEND);
                    mYunDialog.dismiss();
                    IntroElement element = createIntroElement(agencyFriend);
                    element.setIntroContent(content);
                    sendIntroduce(element);
                    if (null == mInteractionCon) {
                        mInteractionCon = new InteractionManager(RefereeActivity.this);
                    }
                    // The recorded text names the target friend (mIntroduceName), while the
                    // interaction is filed under the chosen friend's user id.
                    String introContent = getString(R.string.interact_introduce) + mIntroduceName;
                    mInteractionCon.addInteractionByType(agencyFriend.user_id, 5, introContent);

                }
            });
            mYunDialog.show();
    	}

    }

    /**
     * 创建介绍要素元素，供交换有限自动机使用
     */
    private IntroElement createIntroElement(Child agencyChild){
    	// Fills all three roles: original is the logged-in user with the primary card, agency is
    	// the chosen contact, aimed is the target from the intent.
    	IntroElement element = new IntroElement();
    	int fromUserId = YunPianApplication.getApplication().getUser_2().getUserId();
    	String fromCardId = YunPianApplication.getApplication().getUser_2().getPrimaryCardId(this);
    	element.setOriginalUserId(fromUserId);
    	element.setOriginalCardId(fromCardId);
    	element.setAgencyCardId(agencyChild.getCardId());
    	element.setAgencyUserId(agencyChild.getUserId());
    	
    	element.setAimedUserId(mFinalUserId);
    	element.setAimedCardId(mFinalCardId);
    	return element;
    }
    
    /**
     * 发送介绍事务，使用介绍过程有限自动机执行
     */
    private void sendIntroduce(IntroElement element){
    	// This activity is passed as the IDoFsmRslt receiver, so the outcome of doAgree comes back
    	// through doFsmState.
    	IntroModel introModel = new IntroModel(element, null, this);
    	introModel.getFsm().doAgree();
    }
    
    private void getIntentParams() {
        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the user id extra is missing, and that 0 would then be sent as
        // to_user_id.
        mFinalCardId = bundle.getString(INTRODUCE_CARD_ID);
        mFinalUserId = bundle.getInt(INTRODUCE_USER_ID);
        mIntroHeadUrl = bundle.getString(HEAD_IMG_URL);
        mIntroduceName = bundle.getString(INTRODUCE_NAME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any remaining dialog so it is not left attached to the destroyed activity, and
        // drops the reference.
        if (null != mYunDialog) {
            mYunDialog.cancel();
            mYunDialog = null;
        }
    }

	@Override
	public void doFsmState(boolean succ) {
		// On success only the adapter is rebuilt over the list already held; no new get_introducer
		// request is made, and a failure changes nothing.
		if (succ) {
			queryAdapter();
        }
	}

}
