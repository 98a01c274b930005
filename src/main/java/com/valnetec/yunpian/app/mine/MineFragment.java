/*
 * Tab screen that shows the signed-in user's own cards in a swipeable pager, together with entries
 * for the account, recommending the app, feedback and about-us. A CursorLoader reads the card rows
 * that the current user both holds and owns. The loader starts in onCreateView and restarts on
 * every resume, and each result becomes a new MyCardAdapter. Pages built by that adapter call back
 * through the QR-code and share listeners created in onCreate, which show overlays in this
 * fragment's layout. Swiping updates the name label, the primary badge and the selected card id
 * and name used when sharing. Results from template selection and card capture lead into
 * CardEditorActivity.
 */
package com.valnetec.yunpian.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.User;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.mine.SelectCardTemplateActivity;
import com.valnetec.yunpian.app.cardexchange.ShareCardActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.ocr.OcrManager;
import com.valnetec.yunpian.app.share.SendToWXActivity;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.rayin.common.DataTruck;
import com.rayin.common.cardcapture.PreviewActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.fb.FeedbackAgent;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Shows the user's own cards and the account, recommend, feedback and
 * about-us entries.
 * Use the {@link MineFragment#getInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class MineFragment extends Fragment {

     /**
    * Use this factory method to create a new instance of
    * this fragment.
    *
    * @return A new instance of fragment MineFragment.
    */
   public static MineFragment getInstance() {
       MineFragment fragment = new MineFragment();
       Bundle args = new Bundle();
       args.putString("TAB", "tab_myself");
       fragment.setArguments(args);
       return fragment;
   }

   private static final String ARG_PARAM1 = "param1";
   private static final String ARG_PARAM2 = "param2";
   private static final String TAG = MineFragment.class.getSimpleName();;
   private String mParam1;
   private String mParam2;
   
/**
 * Pager of card pages; each load replaces its adapter, and its page changes are reported through
 * the indicator's listener.
 */
private JazzyViewPager mJazzyViewPager;
   private View mRootView;
   private CirclePageIndicator mCircleIndicator;
   private TextView mNameTextView;
   private TextView mPrimaryTextView;
   
   private ProgressBar mLoadProgress;
   /**
    * Adapter for the last non-empty load; null after an empty or missing result, which makes
    * onPageSelected ignore page changes.
    */
   private MyCardAdapter mMyCardAdapter;
   
   private ImageView mBarCodeShowView = null;
   
   /**
    * Request codes let onActivityResult tell a chosen online template apart from a finished card
    * capture.
    */
   private final static int REQUEST_SELECT_CARD_TEMPLATE = 1;
   
   private final static int REQUESTCODE_SELF_RYSDK = 2;
   
   /**
    * Handed to every card page through MyCardAdapter so a page can show or hide the full-screen
    * QR-code overlay owned by this fragment.
    */
   private VisualCardFragment.OnQrCodeShowListener mOnQrCodeShow = null;
   
   /**
    * Handed to card pages so a page can open the share choice panel.
    */
   private VisualCardFragment.OnShowCardListener mOnShareCardShow = null;
   
   /**
    * Id and name of the card last selected by swiping, put into the share intent; both are reset
    * to null when no cards load.
    */
   private String mCardId;
   private String mCardName;
   
   private RelativeLayout mBarCodeLayout;
   
   /**
    * Dimmed backdrop of the share panel; its visibility is what the recommend entry checks to
    * decide whether to open or close the panel.
    */
   private RelativeLayout mShareBgLayout;
   private RelativeLayout mShareLayout;
   
   private RelativeLayout mSmsShareView;
   private RelativeLayout mWxShareView;
   /**
    * loader for the current user's own cards
    */
   private final LoaderManager.LoaderCallbacks<Cursor> mMyCardDataLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>(){
       // Shows the spinner before the query runs; onLoadFinished hides it again.
       @Override
       public Loader<Cursor> onCreateLoader(int id, Bundle args) {
           showLoadProgress();
           // Both placeholders get the same user id, so only cards that user holds and owns are
           // returned, and only rows whose flag is 0; for user id 42 the arguments are "42" and
           // "42".
           String selectionClause = "holder = ? AND owner = ? AND flag = 0";
           int userId = YunPianApplication.getApplication().getUser_2().getUserId();
           String[] mSelectionArgs = { "" + userId, "" + userId};
           return new CursorLoader(
                   getActivity(), CardProvider.CONTENT_URI, CardItem.PROJECTION, 
                   selectionClause, mSelectionArgs, null);
       }

       // Rebuilds the pager from the cursor first, then keeps the spinner up for another 200 ms
       // before hiding it.
       @Override
       public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
           loadCardFinished(data);
           Handler handler = new Handler();
           handler.postDelayed(new Runnable() {

               @Override
               public void run() {
                   hideLoadProgress();
               }
               
           }, 200);
       }

       @Override
       public void onLoaderReset(Loader<Cursor> loader) {
       }
       
   };

   private IWXAPI mWechatApi = null;

   public MineFragment() {
       // Required empty public constructor
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       if (getArguments() != null) {
           mParam1 = getArguments().getString(ARG_PARAM1);
           mParam2 = getArguments().getString(ARG_PARAM2);
       }
       
       // Built here but only called by card pages, which exist after onCreateView has found the
       // overlay views these callbacks use.
       mOnQrCodeShow = new VisualCardFragment.OnQrCodeShowListener() {

           @Override
           public boolean isQrCodeShow() {
               return mBarCodeLayout.getVisibility() == View.VISIBLE;
           }

           @Override
           public void onShowQrCode(Bitmap bitmap) {
               // A null bitmap is ignored, so the overlay opens only when there is an image to put
               // in it.
               if (bitmap != null) {
                   mBarCodeShowView.setImageBitmap(bitmap);
                
                   showBarCodeView();
               }
           }

           @Override
           public void onHideQrCode() {
               hideBarCodeView();
           }
       };

       mOnShareCardShow = new VisualCardFragment.OnShowCardListener() {

           @Override
           public void onShowCard() {
               mShareLayout.setVisibility(View.VISIBLE);
           }
       };

       regApp2Wechat();
   }
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
           Bundle savedInstanceState) {
       mRootView = inflater.inflate(R.layout.fragment_mine, container, false);
       // CubeOut is the page transition; MyCardAdapter registers each page with this pager so the
       // effect can find it by position.
       mJazzyViewPager = (JazzyViewPager) mRootView.findViewById(R.id.card_pager);
       mJazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
       
       mNameTextView = (TextView) mRootView.findViewById(R.id.name);
       mPrimaryTextView = (TextView) mRootView.findViewById(R.id.primary_text);
       mCircleIndicator = (CirclePageIndicator) mRootView.findViewById(R.id.titles);
       // The listener is set on the indicator rather than the pager, since the indicator takes
       // over the pager's page-change listener once it is attached.
       mCircleIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
           
           @Override
           public void onPageSelected(int position) {
               android.util.Log.i(TAG, "onPageSelected!");
               if (mMyCardAdapter != null) {
                   android.util.Log.i(TAG, "mMyCardAdapter!");
                   // The adapter maps the position to the position-th key of its card array, so
                   // the pager and this label stay in key order.
                   Card temp = mMyCardAdapter.getCard(position);
                   if (temp != null) {
                       android.util.Log.i(TAG, "temp!");
                       mNameTextView.setText(temp.getName());
                       // Primary flag 0 hides the primary badge; any other value shows it.
                       if (temp.getPrimaryFlag() == 0) {
                           mPrimaryTextView.setVisibility(View.GONE);
                       } else {
                           mPrimaryTextView.setVisibility(View.VISIBLE);
                       }
                       
                       // These become the card id and name that the share panel sends.
                       mCardId = temp.getCardId();
                       mCardName = temp.getName();
                   }
               }
           }
       });
       mLoadProgress = (ProgressBar) mRootView.findViewById(R.id.iv_load_progress);
       
       final ImageView addContactImageView = (ImageView) mRootView.findViewById(R.id.ivAddContacts);
       
       addContactImageView.setOnClickListener(new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			// The popup is anchored to the add icon; its two items start either online template
			// selection or camera card capture.
			PopupMenu popup = new PopupMenu(getActivity(), addContactImageView);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.popup_add_friend, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){ 
				@Override
				public boolean onMenuItemClick(MenuItem item) {
						if (R.id.add_online == item.getItemId()) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), SelectCardTemplateActivity.class);
							startActivityForResult(intent, REQUEST_SELECT_CARD_TEMPLATE);
						} else if (R.id.add_ocr == item.getItemId()) {
							startActivityForResult(new Intent(getActivity(), PreviewActivity.class), REQUESTCODE_SELF_RYSDK);
						}
					return true;
				}
			});
			popup.show();
		}
	});
   
       // Uses the activity's loader manager with id 1; onResume restarts the same id, so the list
       // is re-queried after returning from the editor or other screens.
       getActivity().getSupportLoaderManager().initLoader(1, null, mMyCardDataLoaderListener);
       
       android.util.Log.i(TAG, "created!");   	   
       
       mBarCodeShowView = (ImageView) mRootView.findViewById(R.id.ivBarCodeShow);
       mBarCodeLayout = (RelativeLayout) mRootView.findViewById(R.id.ivBarCodeLayout);
       // Background alpha 180 of 255 keeps the card page visible behind the QR code.
       mBarCodeLayout.getBackground().setAlpha(180);
       
       // A tap anywhere on the overlay closes it.
       mBarCodeLayout.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View arg0) {
               if (mBarCodeLayout.getVisibility() == View.VISIBLE) {
                   mBarCodeLayout.setVisibility(View.GONE);
               }
            }
        });

       // 我的账户
       final LinearLayout configAccount = (LinearLayout) mRootView.findViewById(R.id.iv_config_account);
       configAccount.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {
               Intent account = new Intent(getActivity(), MyAccountActivity.class);
               getActivity().startActivity(account);
           }
       });
        // 推荐
       final LinearLayout configRecommend = (LinearLayout) mRootView.findViewById(R.id.iv_config_recommend);
      // Toggles the share panel, checking the backdrop's visibility to decide which way.
      configRecommend.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {

               if (mShareBgLayout.getVisibility() == View.VISIBLE) {
                   hideShareLayout();
               } else {
                   showShareLayout();
               }

           }
       });

      // 意见反馈
       final LinearLayout configFeedback = (LinearLayout) mRootView.findViewById(R.id.iv_config_feedback);
       configFeedback.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View v) {
               // Opens the feedback screen of the Umeng feedback SDK.
               FeedbackAgent agent = new FeedbackAgent(getActivity());
               agent.startFeedbackActivity();
           }
       });

      // 关于我们
      final LinearLayout configAboutus = (LinearLayout) mRootView.findViewById(R.id.iv_config_aboutus);
      configAboutus.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
              Intent intent = new Intent(getActivity(), AboutUsActivity.class);
              startActivity(intent );
          }
      });

      // Must run before the view is returned, since the recommend toggle and onShowCard read the
      // share views it looks up.
      initShareView();
     return mRootView;
   }

   /**
    * Hides only the backdrop; the panel inside it goes with it.
    */
   private void hideShareLayout() {
       mShareBgLayout.setVisibility(View.GONE);
   }

   /**
    * Shows the backdrop, then slides the panel up from one own height below to its place over 200
    * ms.
    */
   private void showShareLayout() {
       mShareBgLayout.setVisibility(View.VISIBLE);

       AnimationSet animationSet = new AnimationSet(true);
       TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF,
               1.f, Animation.RELATIVE_TO_SELF, 0.f);
       translateAnimation.setDuration(200);
       animationSet.addAnimation(translateAnimation);
       mShareLayout.startAnimation(animationSet);
   }

   private void initShareView() {
       mShareBgLayout = (RelativeLayout) mRootView.findViewById(R.id.ivShareBgLayout);
       // Alpha 125 of 255 gives a half-dark backdrop.
       mShareBgLayout.getBackground().setAlpha(125);

       // Tapping the dimmed area outside the panel closes it.
       mShareBgLayout.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View arg0) {
               hideShareLayout();
           }
       });

       mShareLayout = (RelativeLayout) mRootView.findViewById(R.id.share_selection);

       mSmsShareView = (RelativeLayout) mRootView.findViewById(R.id.ivSmsShare);
       mWxShareView = (RelativeLayout) mRootView.findViewById(R.id.ivWxShare);

       mSmsShareView.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View arg0) {
               Intent shareIntent = new Intent(getActivity(), ShareCardActivity.class);

               Bundle bundle = new Bundle();
               bundle.putString(ShareCardActivity.SHARE_CARD_ID, mCardId);
               bundle.putString(ShareCardActivity.SHARE_CARD_NAME, mCardName);
               shareIntent.putExtras(bundle);

               startActivity(shareIntent);
           }
       });

       // WeChat share sends the app download link rather than a card, then closes the panel.
       mWxShareView.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View arg0) {
               sendWxShare(getAppShareUrl());
               hideShareLayout();
           }
        });
       
       // Sends the app download link by SMS and closes the panel.
       mSmsShareView.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View arg0) {
               sendSMS(getAppShareUrl());
               hideShareLayout();
           }
        });

       // A tap on the panel itself also closes it.
       mShareLayout.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View arg0) {
               hideShareLayout();
           }
       });
   }

   /**
    * Download link for the app with the current user's external id appended as the userid query
    * value.
    */
   private String getAppShareUrl() {
       User user = YunPianApplication.getApplication().getUser_2();
       return "http://www.sharehost.example/cardapp/?c=app&m=download&userid=" + user.getExternalUserId();
   }

   private void sendSMS(String msgBody) {
       // An smsto URI with no number opens the messaging app with the body filled in and the
       // recipient left for the user to pick.
       Uri smsToUri = Uri.parse("smsto:");
       Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
       intent.putExtra("sms_body", msgBody);
       startActivity(intent);
   }

   /**
    * Shows the overlay, then grows the QR image from zero to full size over 200 ms, scaling about
    * a point at 130% of its width and 60% of its height.
    */
   private void showBarCodeView() {
       mBarCodeLayout.setVisibility(View.VISIBLE);
       ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
               Animation.RELATIVE_TO_SELF, 1.3f, Animation.RELATIVE_TO_SELF, 0.6f);
       animation.setDuration(200);
       animation.setRepeatMode(Animation.REVERSE);
       mBarCodeShowView.setAnimation(animation);
       animation.startNow();
   }

   private void hideBarCodeView() {
       mBarCodeLayout.setVisibility(View.GONE);
   }
   
   @Override
   public void onResume() {
       super.onResume();
       android.util.Log.i(TAG, "resumed!");
       // Re-runs the query on each resume so changes made in other screens appear; onCreateLoader
       // shows the spinner again.
       getActivity().getSupportLoaderManager().restartLoader(1, null, mMyCardDataLoaderListener);
   }

   @Override
   public void onDestroy() {
       super.onDestroy();
   }

   @Override
   public void onAttach(Activity activity) {
       super.onAttach(activity);
   }

   @Override
   public void onDetach() {
       super.onDetach();
   }
   
   private void showLoadProgress(){
       mLoadProgress.setVisibility(View.VISIBLE);
   }
   
   private void hideLoadProgress(){
       mLoadProgress.setVisibility(View.GONE);
   }

   /**
    * Resets selection state and hides the name, badge and indicator, so share actions after an
    * empty load carry a null card id and name.
    */
   private void clearMyCard() {
       mMyCardAdapter = null;
       mCardId = null;
       mCardName = null;
       mNameTextView.setText("");
       mPrimaryTextView.setVisibility(View.GONE);
       mCircleIndicator.setVisibility(View.GONE);
   }
   

   private void loadCardFinished(Cursor data) {
       // Null and empty cursors are handled alike: the pager gets an adapter with no data, whose
       // getCount returns 0.
       if (null == data) {
           android.util.Log.i(TAG, "data is null");
           clearMyCard();
           mJazzyViewPager.setAdapter(new MyCardAdapter(getChildFragmentManager(), 
                   null, mJazzyViewPager, VisualCardFragment.SHOW_TYPE_SHARE));
           
       } else if (data.getCount() == 0) {
           android.util.Log.i(TAG, "data count is 0");
           clearMyCard();
           mJazzyViewPager.setAdapter(new MyCardAdapter(getChildFragmentManager(), 
                   null, mJazzyViewPager, VisualCardFragment.SHOW_TYPE_SHARE));
      } else {
          // The cursor rows become a SparseArray keyed by a value chosen in CommonUtil; the
          // adapter pages through it in key order.
          SparseArray<Card> rcvCards = CommonUtil.extractMyCard(data);
          android.util.Log.i(TAG, "data count is " + rcvCards.size());
           mMyCardAdapter = new MyCardAdapter(
                   getChildFragmentManager(), rcvCards, mJazzyViewPager, 
                   VisualCardFragment.SHOW_TYPE_SHARE, mOnQrCodeShow, mOnShareCardShow);
           mJazzyViewPager.setAdapter(mMyCardAdapter);
           
           mNameTextView.setText(rcvCards.get(0).getName());
           // With one card or none the dots are hidden; otherwise the indicator is attached so it
           // follows the pager.
           if (1 >= rcvCards.size()) {
               mCircleIndicator.setVisibility(View.GONE);
           } else {
               mCircleIndicator.setVisibility(View.VISIBLE);
               mCircleIndicator.setViewPager(mJazzyViewPager);
           }
       }
   }

   public interface OnFragmentInteractionListener {
       public void onFragmentInteraction(Uri uri);
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // A template chosen with RESULT_OK opens the editor to create the user's own card from that
       // template.
       if ((REQUEST_SELECT_CARD_TEMPLATE == requestCode) && (Activity.RESULT_OK == resultCode)) {
           Intent intent = new Intent();
           String templateLayout = data.getStringExtra(CardShowDetailActivity.TEMPLATE_NAME_PARA);
           android.util.Log.e(TAG, "template:" + templateLayout);
           intent.putExtra("template", templateLayout);
           intent.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
           
           intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_ONLINE_CREATE);
           intent.setClass(getActivity(), CardEditorActivity.class);
           startActivity(intent);
           
       } else if (REQUESTCODE_SELF_RYSDK == requestCode) {
           // After capture, the editor opens in OCR-create mode only when the capture status is
           // succ and OcrManager also reports success; any other status does nothing.
           switch (DataTruck.get().getRecogStatus()) {
           case succ:
               if (OcrManager.is_ocr_succ()) {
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
    * Registers this app with the WeChat SDK under the given app id.
    */
   private void regApp2Wechat() {
       mWechatApi = WXAPIFactory.createWXAPI(getActivity(), null);
       mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
   }

   private void sendWxShare(String url) {
       Intent shareIntent = new Intent(getActivity(), SendToWXActivity.class);

       Bundle bundle = new Bundle();
       // Sent to SendToWXActivity together with the link and a description line.
       bundle.putInt("share_type", 1);
       bundle.putString("wx_share_url", url);
       bundle.putString("wx_share_description", "推荐好友");

       shareIntent.putExtras(bundle);

       startActivity(shareIntent);
   }
   
}
