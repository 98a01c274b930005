/*
 * Shows the user's own cards in a cube-transition pager and starts the card-exchange screens from
 * four controls. onCreateView looks up the controls and wires their listeners. It then starts
 * loader 2 on the activity's loader manager, which queries the card provider for the current
 * user's cards. loadCardFinished rebuilds the pager adapter from each delivered cursor. The radar
 * and QR buttons read the id of the card on the current page, so they only proceed after a load
 * that produced cards. The photo control starts a capture activity whose successful OCR result
 * opens the card editor.
 */
package com.valnetec.yunpian.app.cardexchange;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.valnetec.yunpian.app.activity.AddContactsActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.mine.MyCardAdapter;
import com.valnetec.yunpian.app.ocr.OcrManager;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.rayin.common.DataTruck;
import com.rayin.common.cardcapture.PreviewActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class CardExchangeFragment extends Fragment {
    private static final String TAG = CardExchangeFragment.class.getSimpleName();
    /**
     * Request code that routes the capture activity's result back to onActivityResult.
     */
    private static final int REQUESTCODE_RYSDK = 1;
    /**
     * Intent extra key under which the current card id is handed to the radar and QR exchange
     * activities.
     */
    private static final String CARD_ID = "card_id";
    private static final int REQUEST_DATA_SUCCESS = 10;

    /**
     * Loader callbacks for the user's own cards; every delivered cursor goes through
     * loadCardFinished.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mMyCardDataLoaderListener = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // A card counts as the user's own when the user both holds and owns it and flag is 0.
            // The same id fills both placeholders, so user 42 gives the args {"42", "42"}.
            final String selectionClause = "holder = ? AND owner = ? AND flag = 0";

            int user_id = YunPianApplication.getApplication().getUser_2().getUserId();
            final String[] mSelectionArgs = {user_id + "", user_id + ""};

            // A null sort order leaves the row order, and so the page order, to the provider's
            // default.
            return new CursorLoader(CardExchangeFragment.this.getActivity(),
                    CardProvider.CONTENT_URI,
                    CardItem.PROJECTION,
                    selectionClause,
                    mSelectionArgs,
                    null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handler.sendEmptyMessage(REQUEST_DATA_SUCCESS);
            // Any cursor, including a null or empty one, replaces the pager adapter.
            loadCardFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };
    private long loaderStartTime;

    /**
     * Stores the tab name under "TAB" in the arguments bundle, which survives re-creation of the
     * fragment.
     */
    public static CardExchangeFragment getInstance() {
        CardExchangeFragment fragment = new CardExchangeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAB", "tab_card_exchange");
        fragment.setArguments(bundle);
        return fragment;
    }

    private ImageView ivTakePhoto;
    private Button btnRadarExchange;
    private Button btnQrExchange, btnContactExchange;

    private JazzyViewPager mJazzyViewPager;
    private CirclePageIndicator mCircleIndicator;

    private MyCardAdapter mMyCardAdapter;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_card_exchange, container, false);

        ivTakePhoto = (ImageView) view.findViewById(R.id.ivTakePhoto);
        btnRadarExchange = (Button) view.findViewById(R.id.btnRadarExchange);
        btnQrExchange = (Button) view.findViewById(R.id.btnQrExchange);
        btnContactExchange = (Button) view.findViewById(R.id.btnContactExchange);

        loaderStartTime = System.currentTimeMillis();

        // Must run after the four controls are looked up above, because setListener dereferences
        // each of them.
        setListener();

        mJazzyViewPager = (JazzyViewPager) view.findViewById(R.id.card_pager);
        mJazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
        mCircleIndicator = (CirclePageIndicator) view.findViewById(R.id.titles);

        Log.i(TAG, "created!");
        // The pager and indicator are looked up before this call because load results use both.
        // Loader id 2 lives on the activity's loader manager, so it must not clash with other
        // loaders the same activity starts.
        getActivity().getSupportLoaderManager().initLoader(2, null, mMyCardDataLoaderListener);

        return view;
    }

    private void setListener() {
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                // Starting from the fragment, not the activity, is what delivers the result to
                // this fragment's onActivityResult.
                startActivityForResult(intent, REQUESTCODE_RYSDK);
            }
        });

        btnRadarExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null means no card was loaded or the user has none; the exchange screen is only
                // started with a real id.
                String current_card_id = getCurrentCardId();
                if (null == current_card_id) {
                    Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), RadarExchangeNewActivity.class);
                    intent.putExtra(CARD_ID, current_card_id);
                    startActivity(intent);
                }
            }
        });

        btnQrExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String current_card_id = getCurrentCardId();
                if (null == current_card_id) {
                    Toast.makeText(getActivity(), "你没有名片，请先创建自己的名片", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), QrScanActivity.class);
                    intent.putExtra(CARD_ID, current_card_id);
                    startActivity(intent);
                }
            }
        });

        btnContactExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Contact exchange needs no own card, so it skips the card-id check.
                Intent intent = new Intent(getActivity(), AddContactsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the id of the card on the current pager page, or null. The empty-result branches of
     * loadCardFinished clear mMyCardAdapter.
     */
    private String getCurrentCardId() {
        if (null == mMyCardAdapter) {
            return null;
        }
        // The pager's current index is passed straight to the adapter, so page order and adapter
        // order must match.
        Card current_card = mMyCardAdapter.getCard(mJazzyViewPager.getCurrentItem());

        if (null == current_card) {
            return null;
        } else {
            return current_card.getCardId();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture request is handled, and resultCode is ignored, so the outcome is judged
        // solely by the shared recognition status.
        if (REQUESTCODE_RYSDK == requestCode) {
            //获得拍摄状态，如果成功了就跳转到编辑页面
            DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
            switch (recog_status) {
                case succ:
                    // The editor opens only when the capture status is succ and OCR also reports
                    // success; every other status does nothing.
                    if (OcrManager.is_ocr_succ()) {
                        Log.d(TAG, "REQUESTCODE_RYSDK");
                        Intent intent = new Intent();
                        // These two extras select the editor's OCR-create mode with EDIT_OTHER as
                        // the edit target.
                        intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_OCR_CREATE);
                        intent.putExtra("edit_target", CardEditorActivity.EDIT_OTHER);
                        intent.setClass(getActivity(), CardEditorActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * load card by local contentProvider
     */
    private void loadCardFinished(Cursor data) {
        // For a null or empty cursor the pager gets an adapter with no card data, and
        // mMyCardAdapter is cleared.
        if (null == data) {
            Log.i(TAG, "data is null");
            mMyCardAdapter = null;
            mJazzyViewPager.setAdapter(new MyCardAdapter(getChildFragmentManager(),
                    null, mJazzyViewPager, 3));
            return;

        } else if (0 == data.getCount()) {
            Log.i(TAG, "data count is 0");
            mMyCardAdapter = null;
            mJazzyViewPager.setAdapter(new MyCardAdapter(getChildFragmentManager(),
                    null, mJazzyViewPager, 3));
            return;

        } else {

            // The cards come back keyed in a SparseArray; its size, not the cursor count, decides
            // whether the indicator shows.
            SparseArray<Card> rcvCards = CommonUtil.extractMyCard(data);
            Log.i(TAG, "data count is " + rcvCards.size());
            // Only this branch keeps the adapter in mMyCardAdapter, which getCurrentCardId depends
            // on.
            mMyCardAdapter = new MyCardAdapter(getChildFragmentManager(), rcvCards, mJazzyViewPager, 3);
            mJazzyViewPager.setAdapter(mMyCardAdapter);

            // A single card needs no page dots, so the indicator is hidden; with two or more cards
            // it is bound to the pager.
            if (1 >= rcvCards.size()) {
                mCircleIndicator.setVisibility(View.GONE);
            } else {
                mCircleIndicator.setViewPager(mJazzyViewPager);
            }

        }
    }
}
