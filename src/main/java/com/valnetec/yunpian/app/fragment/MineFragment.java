/*
 * Shows the signed-in user's own card inside a child VisualCardFragment and offers account and
 * about screens plus a share panel that slides up (SMS, email, Weibo, WeChat). onCreate registers
 * with EventBus and the WeChat API, and onDestroy unregisters from EventBus. onCreateView asks
 * CardManager for the user's card under EVENT_TAG; the result arrives in onGetMyCardFinish, which
 * posts an update that stores mCard and refreshes the child and the name. The share buttons do
 * nothing until mCard is set. SMS sharing takes two steps: a short-URL request tagged
 * "share_card", then shareCard reacting to its event. The host MainActivity, captured in onAttach,
 * provides tab hiding and the tip mask.
 */
package com.valnetec.yunpian.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.mine.AboutUsActivity;
import com.valnetec.yunpian.app.activity.mine.MyAccountActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.controller.CardManager;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.network.CardRequest;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.share.SendToWXActivity;
import com.valnetec.yunpian.app.share.ShareUtil;
import com.valnetec.yunpian.app.sync.RemoteSyncService;
import com.valnetec.yunpian.app.util.AppUtil;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.OcrUtil;
import com.rayin.common.DataTruck;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @Description:我的界面
 * 
 */
public class MineFragment extends BaseFragment {

	/**
	 * Every view lookup in initView goes through this view, so it must be inflated before initView
	 * runs.
	 */
	private View mRootView;
	/**
	 * Full-screen overlay holding the share buttons; it is shown by showShareLayout and hidden by
	 * hideShareLayout and by back presses.
	 */
	private RelativeLayout rlShareBgLayout;
	/**
	 * 我的名片
	 */
	private Card mCard = null;
	/**
	 * A new child instance is made on each onCreateView, and updateCard fills it once the card
	 * loads.
	 */
	private VisualCardFragment mFragment;
	
    /**
     * Handler() binds to the looper of the thread that builds the fragment; updateCard posts its
     * view changes there.
     */
    private Handler handler = new Handler();
	/**
	 * The same tag is passed to CardManager and put on the subscriber, so only card results
	 * requested here reach onGetMyCardFinish.
	 */
	private final static String EVENT_TAG = "event_from_minefragment";
    /**
     * The request code that onActivityResult checks before it reads the recognition status.
     */
    private final static int REQUESTCODE_SELF_RYSDK = 2;
	
	private TextView mNameTextView;//用户名
	private LinearLayout llMyCardContainer;
	/**
	 * 微信Api
	 */
	private IWXAPI mWechatApi = null;
	/**
	 * 父类Activity
	 */
	private MainActivity mParentActivity;

	public static MineFragment getInstance() {
		MineFragment instance = new MineFragment();
		Bundle bdl = new Bundle();
		bdl.putString("TAB", "tab_myself");
		instance.setArguments(bdl);
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regApp2Wechat();
        EventBus.getDefault().register(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i("i am createView");
		mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
		mNameTextView = (TextView)mRootView.findViewById(R.id.name);
		llMyCardContainer = (LinearLayout) mRootView.findViewById(R.id.llBasicInfoContainer);
        mFragment = VisualCardFragment.newInstance(VisualCardFragment.SHOW_TYPE_MYSELF);
		
		// replace swaps out any fragment already in the container, so a re-created view holds one
		// child.
		getChildFragmentManager().beginTransaction()
			.replace(R.id.llBasicInfoContainer, mFragment).commit();
		
		initView();
		
		/**
		 * 获取我的名片资料
		 */
        int userId = YunPianApplication.getApplication().getUser_2().getUserId();
        // The result is not returned here; it arrives later as an EventBus event tagged EVENT_TAG.
        new CardManager(getActivity()).getCardByOwnerId(getActivity(), userId, EVENT_TAG);
		
        mRootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
            	// Every MotionEvent on the root, moves included, records a behaviour. Returning
            	// false leaves the touch unconsumed.
            	UserBehaviorCountService.recordUserBehavior(getActivity(), 10);
				return false;
			}
		});
			
		return mRootView;
	}

	
	private void initView() {
		
		LinearLayout configAccount = (LinearLayout) mRootView.findViewById(R.id.iv_config_account);
		configAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_ACCOUNT);
				Intent account = new Intent(getActivity(), MyAccountActivity.class);
				getActivity().startActivity(account);
			}
		});
		
		
		LinearLayout rlShareCardContainer = (LinearLayout) mRootView.findViewById(R.id.rlShareCardContainer);
		rlShareCardContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareLayout();
			}
		});
		
		LinearLayout configAboutus = (LinearLayout) mRootView.findViewById(R.id.iv_config_aboutus);
		configAboutus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.MINE_ABOUT_US);
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		rlShareBgLayout = (RelativeLayout) mRootView.findViewById(R.id.rlShareBgLayout);
		// swallow touches so they don't reach the views below the share panel
		rlShareBgLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Drawable alpha runs from 0 to 255, so 125 leaves the overlay background about half
		// transparent.
		rlShareBgLayout.getBackground().setAlpha(125);
		
		rlShareBgLayout.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideShareLayout();
			}
		});
		
		// The panel stays open here; shareCard hides it once the short-URL event arrives.
		rlShareBgLayout.findViewById(R.id.rlSmsShare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	if(mCard != null) {
                    CardRequest.toShortUrl(ShareUtil
                            .getCardShareUrl(mCard.getCardId()), "share_card");
    			}
			}
		});
		
		rlShareBgLayout.findViewById(R.id.rlEmailShare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	if(mCard != null) {
                    ShareUtil.shareByEmail(getActivity(), mCard.getCardId());
                    hideShareLayout();
    			}
			}
		});
		
		rlShareBgLayout.findViewById(R.id.rlWeiboShare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	if(mCard != null) {
                    ShareUtil.startWeiboShare(mParentActivity, 
                            ShareUtil.getShareContent(mCard.getCardId()));
                    hideShareLayout();
    			}
			}
		});
		
		rlShareBgLayout.findViewById(R.id.rlWxShare).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	if(mCard != null) {
            		sendWxShare(ShareUtil.getCardShareUrl(mCard.getCardId()), mCard.getName());
                    hideShareLayout();
    			}
			}
		});
	}
	
	private void hideShareLayout() {
		mParentActivity.showBottomTabs();
		rlShareBgLayout.setVisibility(View.GONE);
	}
	
	private void showShareLayout() {
		// The bottom tabs are hidden while the panel is open, and hideShareLayout shows them
		// again.
		mParentActivity.hideBottomTabs();
		rlShareBgLayout.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);  
        // The Y start value of 1 relative to itself begins the panel one full height below its
        // place, and it slides up to 0 over 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f);  
        translateAnimation.setDuration(200);    
        animationSet.addAnimation(translateAnimation);  
        rlShareBgLayout.startAnimation(animationSet);
	}
	
	private void showTipMask() {
		// Passes the card id, or null when the card has not loaded yet.
		mParentActivity.showMask(mCard != null ? mCard.getCardId() : null);
	}
	
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the tip mask may be shown and a remote sync is
        // started.
        if (isVisibleToUser) {
        	if(AppUtil.isShowedTip() && mParentActivity != null) {
	        	showTipMask();
        	}
            
            if(mParentActivity != null) {
                RemoteSyncService.startActionSync(mParentActivity);
            }
        }
    }
    
	@Subscriber(tag = "share_card")
	private void shareCard(CardRequest.ShortUrlEvent shortUrlEvent) {
		// A non-zero result code is only logged; the message is still built from whatever shortUrl
		// the event carries.
		if (shortUrlEvent.resultCode != 0) {
			LogUtil.d("shareCard resultCode:" + shortUrlEvent.resultCode
					+ "; short_url:" + shortUrlEvent.shortUrl);
		}
		String shareContent = getString(R.string.share_card)
				+ shortUrlEvent.shortUrl;
		CommonUtil.shareCardSMS(getActivity(), shareContent);
		hideShareLayout();
	}    
    
    
    @Subscriber(tag = EVENT_TAG)
    private void onGetMyCardFinish(CardManager.GetCardEvent event) {
        // A failed lookup with a null card leaves the current view and mCard unchanged.
        if (event.card != null) {
            // 获取成功
        	/*更新最新名片信息*/updateCard(event.card);
        }
    }

	private void updateCard(final Card result) {
        // The event may arrive off the UI thread, so mCard is assigned and the views are changed
        // inside the posted Runnable.
        handler.post(new Runnable() {
            @Override
            public void run() {
            	mCard = result;
            	
            	llMyCardContainer.setVisibility(View.VISIBLE);
                mFragment.setData(mCard, true, true);
                mNameTextView.setText(mCard.getName());
                
            }
        });
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        EventBus.getDefault().unregister(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//获取父类Activity的引用
		if(activity instanceof MainActivity) {
			mParentActivity = (MainActivity) activity;
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUESTCODE_SELF_RYSDK == requestCode) {
            // Only a succ recognition status that OcrUtil also reports as successful opens the
            // editor, in OCR-create mode for the user's own card; any other status is ignored.
            switch (DataTruck.get().getRecogStatus()) {
              case succ:
                  if (OcrUtil.is_ocr_succ()) {

                      Intent intent = new Intent();
                      intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_OCR_CREATE);
                      intent.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
                      intent.setClass(getActivity(), CardEditorActivity.class);
                      startActivity(intent);
                  }
                break;
              default:
                break;
            }
        }
    }
    
    /**
     * 注册app到微信
     */
    private void regApp2Wechat() {
		String WEC_APP_ID = "YOUR_WECHAT_APP_ID";  
    	mWechatApi = WXAPIFactory.createWXAPI(getActivity(), null);
    	mWechatApi.registerApp(WEC_APP_ID);
    }
    
    /**
     * The description uses mCard's name, so this needs a loaded card; the click handler checks for
     * one before calling.
     */
    private void sendWxShare(String url, String cardName) {
        final Context context = YunPianApplication.getApplication().getBaseContext();
        String shareTitle = mCard.getName() + context.getString(R.string.share_title);
        Intent intent = new Intent(getActivity(), SendToWXActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("share_type", 1);
        bundle.putString("wx_share_url", url);
        bundle.putString("wx_share_name", cardName);
        bundle.putString("wx_share_description", shareTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    @Override
    public boolean onBackPress() {
    	// Returns false after closing a visible share panel, and true when the panel was not open
    	// and nothing was done.
    	boolean ret = true;
    	
    	if(rlShareBgLayout.getVisibility() == View.VISIBLE) {
    		ret = false;
    		hideShareLayout();
    	}

    	return ret;
    }

}
