/*
 * Shows the signed-in user's own cards in a grid and lets the user create a new one. A
 * CursorLoader queries CardProvider for rows held and owned by the current user, and
 * onLoadFinished passes the cursor to loadDate. loadDate orders the cards into a SparseArray, with
 * the primary card at key 0, and hands it to MyCardsAdapter. The add button opens a dialog that
 * starts either template selection or camera capture. onActivityResult chains those screens into
 * CardEditorActivity and restarts the loader when a card may have changed; the root view is
 * inflated once and reused across onCreateView calls.
 */
package com.valnetec.yunpian.app.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.mine.SelectCardTemplateActivity;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.editor.CardEditorActivity;
import com.valnetec.yunpian.app.ocr.OcrManager;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.OperStatis;
import com.rayin.common.DataTruck;
import com.rayin.common.cardcapture.PreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyCardsFragment extends Fragment {
    private static final String TAG = MyCardsFragment.class.getSimpleName();
    /**
     * Shares the value 2 with REQUEST_SELECT_CARD_TEMPLATE; onActivityResult tests the template
     * code, together with RESULT_OK, before it tests this one.
     */
    private static final int REQUESTCODE_SELF_RYSDK = 2;

    private View rootView = null;
    private LinearLayout mNoCardView = null;
    private FrameLayout mMyCardViewWrapper = null;
    private LinearLayout mMyCardViewContainer = null;
    private RelativeLayout mMyCardView = null;
    private float mContianerHeight = 0.0f;
    /**
     * Cleared on every null or empty load; setCardView does nothing unless both this and
     * mContianerHeight are set.
     */
    private Card mCardData = null;
    private GridView mCardsGrid = null;
    private ProgressBar mLoadProgress;

    private File mFileTemp;
    /**
     * Computed once when the class is initialised, so every use in the process sees the same name.
     */
    public static final String TEMP_PHOTO_FILE_NAME = Card.generate_card_img_name() +".jpg";

    /**
     * Loader id in the activity's loader manager; onCreateView, onResume and onActivityResult all
     * address the same loader through it.
     */
    private static final int LOADER_OWN_CARD_DATA = 10;

    // request code
    private static final int REQUEST_FILL_CARD_INFO = 1;
    private static final int REQUEST_SELECT_CARD_TEMPLATE = 2;
    private static final int REQUEST_FILL_CARD_INFO_ONLY = 3;
    private static final int REQUEST_SELECT_CARD_TEMPLATE_ONLY = 4;
    private static final int REQUEST_TAKE_PHOTO_CARD = 5;
    private static final int REQUEST_UPLOAD_CARD = 6;
    private static final int REQUEST_SHOW_CARD_DETAIL = 7;

    /**
     * Callbacks for the own-card query. The progress bar is shown when a load is created and
     * hidden shortly after the data arrives, so each restartLoader call shows it again.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mCardDataLoaderListener
            = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            showLoadProgress();
            // Rows whose flag equals 1 are excluded; the two placeholders are filled in order from
            // mSelectionArgs.
            String selection_close = "holder = ? AND owner = ? AND flag != 1";

            int user_id = YunPianApplication.getApplication().getUser_2().getUserId();
            
            // Both placeholders get the same id, so only cards the user both holds and owns match;
            // for example, user 42 gives {"42", "42"}.
            String[] mSelectionArgs = {user_id + "", user_id + ""};

            return new CursorLoader(getActivity(), CardProvider.CONTENT_URI,
                    CardItem.PROJECTION, selection_close, mSelectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            loadDate(loader, data);

            // Loader callbacks arrive on the main thread, so this Handler posts there and hides
            // the progress bar 200 ms after the grid adapter has been replaced.
            Handler handler = new Handler();
            Runnable runnable = new Runnable(){
                @Override
                public void run() {
                    hideLoadProgress();
                }
            };
            handler.postDelayed(runnable, 200);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    /**
     * Grid callbacks from MyCardsAdapter; a request to set the primary card has no effect here.
     */
    private MyCardsAdapter.OnCardsDetailListener mOnCardsDetailListener = new MyCardsAdapter.OnCardsDetailListener() {
        @Override
        public void onShowCardDetail(Card cardInfo) {
            //set data
            Intent intent = new Intent();
            // The card reaches the detail screen through a static field, not through intent
            // extras, so it must be assigned before the activity starts; an OK result from that
            // screen reloads the list.
            CardShowDetailActivity.mCard = cardInfo;
            intent.setClass(getActivity(), CardShowDetailActivity.class);
            startActivityForResult(intent, REQUEST_SHOW_CARD_DETAIL);
        }

        @Override
        public void onSetCardPrimer(int cardId) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // On later calls the cached view is reused, so the findViewById lookups and addButtons run
        // once per fragment instance.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_my_cards, container, false);

            //init the no card layout
            mNoCardView = (LinearLayout)rootView.findViewById(R.id.no_card);

            //do some init work for my card
            mMyCardViewWrapper = (FrameLayout)rootView.findViewById(R.id.my_card_wrapper);
            mMyCardViewContainer = (LinearLayout)rootView.findViewById(R.id.my_card);

            mCardsGrid = (GridView)rootView.findViewById(R.id.my_card_grid);

            mLoadProgress = (ProgressBar) rootView.findViewById(R.id.iv_load_progress);

            //other
            addButtons();

        }
        else
        {
            // A view can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }

        // Uses the activity's loader manager; initLoader reuses an existing loader with this id
        // and delivers any data it already holds to these callbacks instead of querying again.
        final LoaderManager lm = getActivity().getSupportLoaderManager();
        lm.initLoader(LOADER_OWN_CARD_DATA, null, mCardDataLoaderListener);


        // Records a statistics event on every onCreateView, including returns of the cached view.
        OperStatis operStatis = new OperStatis(OperStatis.MYSELF);
        operStatis.addOperStatis();
        CommonUtil.tcOnEvent(getActivity(), OperStatis.MYSELF);


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "MyCardsFragment resumed!");
        //re-init loader
        final LoaderManager lm = getActivity().getSupportLoaderManager();
        // restartLoader discards the current load and queries again, so changed cards show up
        // whenever the fragment returns to the foreground. On first display this call follows the
        // initLoader call in onCreateView.
        lm.restartLoader(LOADER_OWN_CARD_DATA, null, mCardDataLoaderListener);

    }

    private void setCardView()
    {
        // Both conditions must hold; otherwise only their state is logged and the wrapper's
        // visibility is left as it was.
        if (0.0f != mContianerHeight && null != mCardData)
        {
            String temlateLayoutName = mCardData.getTemplateName();

            if (null == temlateLayoutName)
            {
                Log.e(TAG, "error temlateLayoutName is null");
                return;
            }

            int temlateLayoutId = getResources().getIdentifier(temlateLayoutName, "layout", getActivity().getPackageName());
            LayoutInflater mInflater = LayoutInflater.from(getActivity());
            RelativeLayout customView = mMyCardView;

            DisplayMetrics metric = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);


            // The card view is sized from the container height and from the screen width and
            // density.
            CardDetailUtil.setLayoutParams(customView, mContianerHeight, metric.widthPixels, metric.density);

            mMyCardViewWrapper.setVisibility(View.VISIBLE);
        }
        else
        {
            String cardState= "not null";
            if (null == mCardData)
            {
                cardState = "null";
            }
            Log.i(TAG, "setCardView mContianerHeight" + mContianerHeight + "cardState is" + cardState);
        }
    }

    private void addButtons()
    {
        // The button lives inside mMyCardViewWrapper, so this must run after onCreateView has
        // assigned that field.
        Button btn = (Button)mMyCardViewWrapper.findViewById(R.id.oper_add_card);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mview) {
                dialog();
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Intent intent;


        // Every branch requires RESULT_OK except the recognition branch, which reads its outcome
        // from DataTruck rather than from the returned intent.
        if (REQUEST_SELECT_CARD_TEMPLATE == request && Activity.RESULT_OK == result)
        {
            //select template and fill card info
            Log.e(TAG, "template_id:" + "template_id");
            intent = new Intent();
            // The template arrives as a layout resource id. getResourceEntryName turns it into the
            // layout name passed to the editor and throws Resources.NotFoundException if the -1
            // default is used.
            int templateLayoutId = data.getIntExtra("template_id", -1);
            String templateLayoutName = getResources().getResourceEntryName(templateLayoutId);
            intent.putExtra("template", templateLayoutName);
            intent.putExtra("edit_type", CardEditorActivity.EDIT_TYPE_ONLINE_CREATE);
            intent.putExtra("edit_target", CardEditorActivity.EDIT_SELF);
            intent.setClass(getActivity(), CardEditorActivity.class);
            // This screen returns under REQUEST_FILL_CARD_INFO_ONLY, and an OK result there
            // restarts the loader.
            startActivityForResult(intent, REQUEST_FILL_CARD_INFO_ONLY);
        }
        else if (REQUEST_SELECT_CARD_TEMPLATE_ONLY == request && Activity.RESULT_OK == result)
        {
            setCardView();
        }
        else if (REQUEST_FILL_CARD_INFO_ONLY == request && Activity.RESULT_OK == result)
        {
            //need update my card here
            final LoaderManager lm = getActivity().getSupportLoaderManager();
            lm.restartLoader(LOADER_OWN_CARD_DATA, null, mCardDataLoaderListener);
            
            Log.i(TAG, "onActivityResult change card info");

        }
        else if(REQUEST_SHOW_CARD_DETAIL == request && Activity.RESULT_OK == result)
        {
            //edit card
            final LoaderManager lm = getActivity().getSupportLoaderManager();
            lm.restartLoader(LOADER_OWN_CARD_DATA, null, mCardDataLoaderListener);

            Log.i(TAG, "onActivityResult REQUEST_SHOW_CARD_DETAIL");
        }
        else if (REQUEST_UPLOAD_CARD == request && Activity.RESULT_OK == result)
        {
            InputStream inputStream = null;
            try {
                // The picked content is copied into mFileTemp; copyStream leaves closing both
                // streams to this caller.
                inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                copyStream(inputStream, fileOutputStream);
                fileOutputStream.close();
                inputStream.close();
                Log.d(TAG, "file name: " + mFileTemp.getName());
            } catch (Exception e) {
                Log.e(TAG, "Error while creating temp file", e);
            }
        }
        else if (REQUESTCODE_SELF_RYSDK == request)
        {
            // Only a successful recognition whose OCR result also succeeded opens the editor,
            // started without a result code; any other status is ignored.
            final DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
            switch (recog_status)
            {
                case succ:
                    if (OcrManager.is_ocr_succ())
                    {
                        intent = new Intent();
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
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private void clearCardView()
    {
        // Only the cached card is reset; loadDate refreshes the grid separately.
        mCardData = null;
    }

    private void dialog() {
        Resources res = getResources();
        // Item order matters: position 0 starts template selection and position 1 starts camera
        // capture.
        final String[] selectImgItems = {
                res.getString(R.string.new_template_card),
                res.getString(R.string.new_photo_card)
        };
        new AlertDialog.Builder(getActivity())
                .setTitle(res.getString(R.string.select_generate_card_title))
                .setItems(selectImgItems, 
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which == 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), SelectCardTemplateActivity.class);
                                    startActivityForResult(intent, REQUEST_SELECT_CARD_TEMPLATE);
                                } else if (1 == which) {
                                    // onActivityResult reads the recognition outcome under
                                    // REQUESTCODE_SELF_RYSDK.
                                    startActivityForResult(new Intent(getActivity(),
                                            PreviewActivity.class), REQUESTCODE_SELF_RYSDK);
                                }

                                dialog.dismiss();
                            }

                        }).setNegativeButton("取消", null).show();
    }


    private void showLoadProgress() {
        mLoadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoadProgress() {
        mLoadProgress.setVisibility(View.GONE);
    }

    private void loadDate(Loader<Cursor> loader, Cursor data) {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        // A null or empty cursor still installs an adapter, with a null card array, so the grid
        // stops showing the previous cards.
        if (null == data)
        {
            Log.i(TAG, "data is null");
            clearCardView();
            mCardsGrid.setAdapter(new MyCardsAdapter(getActivity(), null, metric, mOnCardsDetailListener));
            return;
        }
        else if (0 == data.getCount()) {
            Log.i(TAG, "data count is 0");
            clearCardView();
            mCardsGrid.setAdapter(new MyCardsAdapter(getActivity(), null, metric, mOnCardsDetailListener));
            return;
        }
        SparseArray<Card> rcvCards = new SparseArray<Card>();
        ArrayList<Card> cardList = Card.extract_card(data);

        // Key 0 is reserved for the primary card, and the other cards take keys from 1 upward in
        // cursor order.
        int cardIndex = 1;
        boolean isExistPrimaryCard = false;
        // A single card is always shown as primary, whatever its stored flag.
        if (cardList.size() == 1) {
            //只有一张名片，设置primer字样显示
            cardList.get(0).setPrimaryFlag(1);
            rcvCards.put(0, cardList.get(0));
            isExistPrimaryCard = true;
        }
        else {
            // For example, A(0), B(1), C(0) gives B at key 0, A at 1 and C at 2. If several cards
            // carry flag 1, each later one replaces the earlier one at key 0, and the replaced
            // card drops out of the grid.
            for (Card card : cardList) {
                if (card.getPrimaryFlag() == 1) {
                    rcvCards.put(0, card);
                    isExistPrimaryCard = true;
                } else {
                    rcvCards.put(cardIndex++, card);
                }
            }
        }

        // With no flagged card, key 0 stays empty, and the first extracted card, already stored at
        // key 1, gets the primary flag on the same object the adapter receives.
        if (isExistPrimaryCard == false) {
            rcvCards.remove(0);
            cardList.get(0).setPrimaryFlag(1);
        }

        Log.i(TAG, "data count is " + rcvCards.size());
        mCardsGrid.setAdapter(new MyCardsAdapter(getActivity(), rcvCards, metric, mOnCardsDetailListener));
    }
}
