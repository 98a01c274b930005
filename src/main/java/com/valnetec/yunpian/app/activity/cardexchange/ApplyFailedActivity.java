/*
 * Shows three option images that act like radio buttons and a confirm button that acts on the
 * selected one. Index 0 opens a share overlay with SMS, e-mail, Weibo and WeChat entries built
 * from the user's primary card. Index 1 opens AddContactsActivity. mSelectedIndex is the state
 * shared between the option listeners and onConfirmClicked. init needs the content view set first,
 * and the WeChat API is registered right after it.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.AddContactsActivity;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ApplyFailedActivity extends BaseActivity {
    private ImageView[] mOptions;
    /**
     * Starts at 0, so pressing confirm without touching any option opens the share overlay.
     */
    private int mSelectedIndex = 0;
    private IWXAPI mWechatApi = null;
    /**
     * The user's primary card, read once in init. While it is null, every share entry ignores
     * clicks.
     */
    private Card mCard;
    @Id
    private RelativeLayout rlShareBgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_failed);
        ToolBarUtil.setToolBar(this);

        init();
        regApp2Wechat();
    }

    private void regApp2Wechat() {
        // The WXAPI instance is created with a null app id, and the id is supplied through
        // registerApp on the next line.
        mWechatApi = WXAPIFactory.createWXAPI(this, null);
        mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void init() {
        mCard = YunPianApplication.getApplication().getUser_2().getPrimaryCard(this);

        mOptions = new ImageView[3];
        mOptions[0] = (ImageView) findViewById(R.id.ivInviteOptions);
        mOptions[1] = (ImageView) findViewById(R.id.ivSyncOptions);
        mOptions[2] = (ImageView) findViewById(R.id.ivRechargeOptions);

        for (int i = 0; i < mOptions.length; i++) {
            // The anonymous listener needs a final copy of the loop index, so each listener keeps
            // its own position in mOptions.
            final int index = i;
            mOptions[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the option that is already selected changes nothing. Otherwise the
                    // clicked image gets the checked icon and every other image the unchecked one,
                    // so after a click only the clicked option shows as checked.
                    if (index != mSelectedIndex) {
                        mSelectedIndex = index;
                        mOptions[index].setImageResource(R.drawable.ic_checked_red);
                        for (int j = 0; j < mOptions.length; j++) {
                            if (j != mSelectedIndex) {
                                mOptions[j].setImageResource(R.drawable.ic_not_checked_gray);
                            }
                        }
                    }
                }
            });
        }

        initShareLayout();
    }

    private void initShareLayout() {
        rlShareBgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the overlay, so views underneath do not
                // react while it is shown.
                return true;
            }
        });
        // An alpha of 125 out of 255 makes the overlay background about half transparent.
        rlShareBgLayout.getBackground().setAlpha(125);

        rlShareBgLayout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareLayout();
            }
        });

        rlShareBgLayout.findViewById(R.id.rlSmsShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCard != null) {
                    // SMS only requests a short form of the card share URL, tagged "share_card",
                    // and leaves the overlay open. The e-mail, Weibo and WeChat entries hide it
                    // after starting their share.
                    CardRequest.toShortUrl(ShareUtil.getCardShareUrl(mCard.getCardId()), "share_card");
                }
            }
        });

        rlShareBgLayout.findViewById(R.id.rlEmailShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCard != null) {
                    ShareUtil.shareByEmail(ApplyFailedActivity.this, mCard.getCardId());
                    hideShareLayout();
                }
            }
        });

        rlShareBgLayout.findViewById(R.id.rlWeiboShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCard != null) {
                    ShareUtil.startWeiboShare(ApplyFailedActivity.this, ShareUtil.getShareContent(mCard.getCardId()));
                    hideShareLayout();
                }
            }
        });

        rlShareBgLayout.findViewById(R.id.rlWxShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCard != null) {
                    ShareUtil.startWxShare(ApplyFailedActivity.this, ShareUtil.getCardShareUrl(mCard.getCardId()), mCard.getName(), null);
                    hideShareLayout();
                }
            }
        });
    }


    @Click(viewId = R.id.btnConfirm)
    private void onConfirmClicked(View view) {
        switch (mSelectedIndex) {
            case 0:
                showShareLayout();
                break;
            case 1:
                syncContacts();
                break;
        }
    }

    /**
     * 邀请好友页面
     */
    private void showShareLayout() {
        // A behaviour count is recorded every time the overlay is opened.
        UserBehaviorCountService.recordUserBehavior(this, 348);

        rlShareBgLayout.setVisibility(View.VISIBLE);
        //底下分享选项弹出动画
        AnimationSet animationSet = new AnimationSet(true);
        // Slides the overlay up from one of its own heights below its place (y from 1f to 0f
        // relative to itself) over 200 ms, with x unchanged.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(200);
        animationSet.addAnimation(translateAnimation);
        rlShareBgLayout.startAnimation(animationSet);
    }

    private void hideShareLayout() {
        // Hides the overlay at once with GONE, without a closing animation.
        rlShareBgLayout.setVisibility(View.GONE);
    }

    private void syncContacts() {
        Intent intent = new Intent(this, AddContactsActivity.class);
        startActivity(intent);
    }
}
