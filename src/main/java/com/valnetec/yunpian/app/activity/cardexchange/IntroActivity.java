/*
 * Screen for acting on an introduction, where this user's part is given by IntroModel's node:
 * Agency, Aimed or Original. getIntroInfo reads the IntroElement and chat record id from the
 * intent, and IntroModel is built from that element. initView then binds views and builds the
 * agree and reject dialogs, and setListener wires the buttons for the node. Agreeing or rejecting
 * sets the content on the model's FSM and calls doAgree or doReject. ChatDBManage.updateIntro
 * marks the chat record, either from the agree dialog's send or when doFsmState reports success.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.activity.cardexchange.fsm.IDoFsmRslt;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.say_say.details_page.chat.view.EIntroNode;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChangeListener;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBInfo;
import com.valnetec.yunpian.app.say_say.details_page.chat.worker.ChatDBManage;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

import java.util.List;

public class IntroActivity extends BaseActivity implements ChangeListener , IDoFsmRslt {

    /**
     * Intent extra keys read by getIntroInfo: the Serializable IntroElement, the introducer's
     * display name and the chat record id.
     */
    public static final String INTRO_ELEMENT = "intro_element";
    public static final String FROM_CARD_NAME = "from_card_name";
    public static final String CHAT_DB_ID = "chat_db_id";


    private ImageView ivUserPhoto;
    private TextView tvUserName;
    private TextView tvCompanyName;
    private TextView tvMessage;
    private TextView tvFromUserName;
    private RelativeLayout rlShowInfo;

    private Button btnReject;
    private Button btnAccept;
    private YunDialog mYunRejectDialog;
    private YunDialog mYunAgreeDialog;
    private LinearLayout llBtnContainer;

    private IntroModel mIntroModel;
    private IntroElement mIntroElement;
    private ChatDBManage mChatDBManage;

    private String mFromUserName;
    /**
     * Chat record id. initView passes it to isAlive, and the agree send and doFsmState pass it to
     * updateIntro.
     */
    private int mChatDbId;

    private static final int MSG_UPDATE_UI = 1;
    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the activity.
     * onChange uses it to run setData on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_UI) {
                setData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_intro);
        ToolBarUtil.setToolBar(this);
        // Order matters. getIntroInfo must fill mIntroElement and mChatDBManage before the model
        // is built and initView runs. initView must create the buttons and dialogs before
        // setListener sets titles and listeners on them.
        getIntroInfo();
        // The activity implements both ChangeListener and IDoFsmRslt and is handed to the model as
        // itself.
        mIntroModel = new IntroModel(mIntroElement,this,this);

        initView();
        setListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getIntroInfo() {
        Bundle bundle = getIntent().getExtras();
        if(bundle !=null){
            mIntroElement = (IntroElement) bundle.getSerializable(INTRO_ELEMENT);
            if(mIntroElement !=null){
                // An agency user id of 0 marks a platform introduction, so the platform name
                // string is shown instead of the passed card name.
                if(mIntroElement.getAgencyUserId() == 0){
                    mFromUserName = getString(R.string.saysay_paltform);
                }else{
                    mFromUserName = bundle.getString(FROM_CARD_NAME);
                }
            }
            // getInt returns 0 when the key is absent.
            mChatDbId = bundle.getInt(CHAT_DB_ID);

            mChatDBManage = new ChatDBManage(this,null);
        }
    }

    private void setListener(){
        rlShowInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new thread is started on each tap; it logs the behavior record and then runs
                // the card lookup off the UI thread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recdShowInfo();
                        CardManager ctrl = new CardManager(IntroActivity.this);
                        ctrl.showUserInfo(IntroActivity.this, mIntroModel.getShowInfo().getUserId()
                                , false);
                    }
                });
                thread.start();
            }
        });
        // Agency with transfer: accept becomes the transmit button and opens the agree dialog,
        // which is retitled to transfer. Reject becomes ignore, which only closes the screen and
        // never calls the FSM.
        if(mIntroModel.getIntroNode() == EIntroNode.Agency){
            if(mIntroModel.isTransfer()){
                btnAccept.setText(R.string.intro_transmit);
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recdOperBehavior(true);
                        mYunAgreeDialog.show();
                    }
                });
                btnReject.setText(R.string.intro_ignore);
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
                mYunAgreeDialog.setTitle(R.string.intro_transfer);
            }
            else {
                // Agency without transfer: both buttons only open their dialog; the FSM call
                // happens when the dialog's send is pressed.
                btnAccept.setText(R.string.intro_agree);
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recdOperBehavior(false);
                        mYunRejectDialog.show();
                    }
                });
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recdOperBehavior(true);
                        mYunAgreeDialog.show();
                    }
                });
            }
        }
        else if(mIntroModel.getIntroNode() == EIntroNode.Aimed){
            btnAccept.setText(R.string.intro_accept);
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recdOperBehavior(false);
                    // A platform introduction (agency user id 0) commits at once with a generated
                    // message; otherwise the reject dialog collects a reason.
                    if(mIntroElement.getAgencyUserId() == 0){
                        doCommit(false);
                    }else{
                        mYunRejectDialog.show();
                    }
                }
            });
            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recdOperBehavior(true);
                    // Same split on accept: platform introductions commit directly, and others go
                    // through the agree dialog, which is titled accept below.
                    if(mIntroElement.getAgencyUserId() == 0){
                        doCommit(true);
                    }else{
                        mYunAgreeDialog.show();
                    }
                }
            });

            mYunAgreeDialog.setTitle(R.string.intro_accept);
        }
    }

    /**
     * Fills the views from the model's show info and from the element. Company, introducer name
     * and message are set only when non-empty, so otherwise the layout's own text remains.
     */
    private void setData() {
        // 用户头像
        CommonUtil.loadImage(ivUserPhoto, mIntroModel.getShowInfo().getAvatar(), null);

        tvUserName.setText(mIntroModel.getShowInfo().getName());
        if(!TextUtils.isEmpty(mIntroModel.getShowInfo().getCompany())){
            tvCompanyName.setText(mIntroModel.getShowInfo().getCompany());
        }
        if (!TextUtils.isEmpty(mFromUserName)) {
            tvFromUserName.setText(mFromUserName);
        }
        if (!TextUtils.isEmpty(mIntroElement.getIntroContent())) {
            tvMessage.setText(mIntroElement.getIntroContent());
        }
    }

    private void initView() {
        rlShowInfo = (RelativeLayout) findViewById(R.id.rl_show_info);
        ivUserPhoto = (ImageView) findViewById(R.id.ivUserPhoto);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvFromUserName = (TextView) findViewById(R.id.tvFromUserName);
        llBtnContainer = (LinearLayout) findViewById(R.id.llbtnContainer);
        btnReject = (Button) findViewById(R.id.b_reject);
        btnAccept = (Button) findViewById(R.id.b_exchange);
        // 已经处理的消息不允许重复处理
        if (!mChatDBManage.isAlive(mChatDbId)) {
            btnReject.setVisibility(View.GONE);
            btnAccept.setVisibility(View.GONE);
        }

        mIntroModel.startShowCardInfo();
        // Agree dialog. Cancel closes the screen with no action. Send copies the edited text into
        // the FSM, calls doAgree, marks the chat record through updateIntro and closes the screen.
        mYunAgreeDialog = new YunDialog(this, R.string.intro_mail,
                R.string.dialog_send, R.string.dialog_cancel, new YunDialog.OnClickListener() {
            @Override
            public void cancelClick() {
                mYunAgreeDialog.dismiss();
                finish();
            }

            @Override
            public void commitClick(String content) {
                String introContent = mYunAgreeDialog.getEditInfo();
                mIntroModel.getFsm().modifyContent(introContent);
                mIntroModel.getFsm().doAgree();
                mChatDBManage.updateIntro(mChatDbId);
                mYunAgreeDialog.dismiss();
                finish();
            }
        });


        // Reject dialog: send goes through doCommit(false), which reads this dialog's text as the
        // reason.
        mYunRejectDialog = new YunDialog(this, R.string.reject_reason,
                R.string.dialog_send, R.string.dialog_cancel, new YunDialog.OnClickListener() {
            @Override
            public void cancelClick() {
                mYunRejectDialog.dismiss();
                finish();
            }

            @Override
            public void commitClick(String content) {
                doCommit(false);
            }
        });

        // Original keeps the layout's default title. Aimed picks the platform title when the
        // agency user id is 0.
        if(EIntroNode.Original != mIntroModel.getIntroNode()){
            if (EIntroNode.Agency == mIntroModel.getIntroNode()) {
                ToolBarUtil.setTitle(this, R.string.intro_agency_title);
            } else if (EIntroNode.Aimed == mIntroModel.getIntroNode()) {
                if (mIntroElement.getAgencyUserId() == 0) {
                    ToolBarUtil.setTitle(this, R.string.intro_palt_aimed_title);
                } else {
                    ToolBarUtil.setTitle(this, R.string.intro_aimed_title);
                }
            }
        }

    }

    /**
     * Builds the message content and then drives the FSM. For a platform introduction, the accept
     * or reject string resource is formatted with the shown card's name. Otherwise the reject
     * dialog's text is used, falling back to intro_none when empty. Callers reach that branch only
     * with accept false, from the reject dialog's send.
     */
    private void doCommit(boolean accept) {
        String introContent;
        if(mIntroElement.getAgencyUserId() == 0) {
            if (accept) {
                introContent = getString(R.string.accept_plat_invite);
                introContent = String.format(introContent, mIntroModel.getShowInfo().getName());
            } else {
                introContent = getString(R.string.reject_plat_invite);
                introContent = String.format(introContent, mIntroModel.getShowInfo().getName());
            }
        }
        else {
            introContent = mYunRejectDialog.getEditInfo();
            if (TextUtils.isEmpty(introContent)) {
                introContent = getString(R.string.intro_none);
            }
        }
        // Content is set on the FSM before the transition call, in the same order as in the agree
        // dialog's send.
        mIntroModel.getFsm().modifyContent(introContent);
        if(accept){
            mIntroModel.getFsm().doAgree();
        }
        else {
            mIntroModel.getFsm().doReject();
        }
        // The reject dialog is open only when this was called from its send button; the platform
        // path never shows it.
        if (mYunRejectDialog != null && mYunRejectDialog.isShowing()) {
            mYunRejectDialog.dismiss();
        }
        finish();
    }


    /**
     * Logs a fixed numeric behavior code for opening the card, chosen by node. Original logs
     * nothing.
     */
    private void recdShowInfo(){
        if(mIntroModel.getIntroNode() == EIntroNode.Agency){
            UserBehaviorCountService.recordUserBehavior(this, 210);
        }
        else if(mIntroModel.getIntroNode() == EIntroNode.Aimed){
            UserBehaviorCountService.recordUserBehavior(this, 213);
        }
    }

    /**
     * The transfer check and the agency check are separate ifs. Agreeing to a transfer therefore
     * logs two records: S_INTRO_AGENCY_TRANSFER_CLICK and then S_INTRO_AGENCY_AGREE.
     */
    private void recdOperBehavior(boolean agree){
        if(mIntroModel.isTransfer() && agree){
            UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.S_INTRO_AGENCY_TRANSFER_CLICK);
        }
        if(mIntroModel.getIntroNode() == EIntroNode.Agency){
            if(agree){
                UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.S_INTRO_AGENCY_AGREE);
            }
            else {
                UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.S_INTRO_AGENCY_REJECT);
            }
        }else if(mIntroModel.getIntroNode() == EIntroNode.Aimed) {
            if(agree){
                UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.S_INTRO_AIMED_AGREE);
            }
            else {
                UserBehaviorCountService.recordUserBehavior(this, UserBehaviorTypeConstant.S_INTRO_AIMED_REJECT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are cancelled and nulled, so neither stays attached to the finished
        // activity. doCommit checks mYunRejectDialog for null before touching it.
        if (mYunAgreeDialog != null) {
            mYunAgreeDialog.cancel();
            mYunAgreeDialog = null;
        }
        if (mYunRejectDialog != null) {
            mYunRejectDialog.cancel();
            mYunRejectDialog = null;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // Self changes are ignored. Other changes are handed to mHandler, so setData updates the
        // views on the handler's thread rather than the caller's.
        if(!selfChange){
            mHandler.sendEmptyMessage(MSG_UPDATE_UI);
        }
    }

    @Override
    public void onLoadFinish(List<ChatDBInfo> chatDBInfos) {

    }

    @Override
    public void doFsmState(boolean success) {
        // Receives the FSM result; only success calls updateIntro for this chat record.
        if(success){
            mChatDBManage.updateIntro(mChatDbId);
        }
    }
}
