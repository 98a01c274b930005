/*
 * Loads one card's rows through a CursorLoader on CardProvider, limited to the signed-in user as
 * holder, the given card id and flag 0, and reports the result to the host activity. onAttach
 * requires the host to implement OnFragmentInteractionListener. loadUri starts or restarts the
 * query for a card id, or clears it for an empty id. The id is kept in saved state so
 * onActivityCreated can reconnect the loader after recreation. When a load finishes, the host gets
 * onDetailsLoaded for a non-empty cursor or onCardNotFound otherwise, and the options menu is
 * rebuilt.
 */
package com.valnetec.yunpian.app.detail;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.contentprovider.CardProvider;
import com.valnetec.yunpian.app.database.CardItem;

public class CardLoaderFragment extends Fragment {
    private static final String TAG = CardLoaderFragment.class.getSimpleName();
    /**
     * Single loader id used by both initLoader and restartLoader, so a new card replaces the
     * previous query.
     */
    private static final int LOADER_DETAILS = 100;
    private static final String ARG_CARD_ID = "card_id";
    /**
     * Cursor from the last finished load, or null after a clear or when the loader returned
     * nothing.
     */
    private Cursor mCardData;
    private String mCardId;
    /**
     * Set in onAttach and used as the CursorLoader's context, so loaders can only be created after
     * attachment.
     */
    private Context mContext;
    private static final String LOADER_ARG_CARD_ID = "card_id";
    private OnFragmentInteractionListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only restored state supplies the id here; a fresh fragment waits for loadUri.
        if (savedInstanceState != null) {
            mCardId = savedInstanceState.getString(ARG_CARD_ID);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_CARD_ID, mCardId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets this fragment take part in the options menu; onLoadFinished invalidates the menu
        // once data arrives.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_card_loader, container, false);
    }


    public void onButtonPressed(Uri uri) {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        try {
            // A failing cast is rethrown with a message naming the host, so a wrong host fails at
            // attach time rather than on the first callback.
            this.mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with this id together with its data, so recreation
        // does not rerun the query; with no id nothing loads until loadUri is called.
        if (mCardId != null) {
            Bundle args = new Bundle();
            args.putString(LOADER_ARG_CARD_ID, mCardId);
            getLoaderManager().initLoader(LOADER_DETAILS, args, mDetailLoaderListener);
        }
    }

    public void loadUri(String cardId) {

        if (cardId == null) {
            return;
        }
        Log.i(TAG, "load card: " + cardId);
        mCardId = cardId;
        // An empty id clears the current card instead of running a query.
        if (mCardId.equals("")) {
            // getLoaderManager needs the fragment to be attached, hence the getActivity checks
            // here and in the branch below.
            if (getActivity() != null) {
                getLoaderManager().destroyLoader(LOADER_DETAILS);
            }
            mCardData = null;
            // Trigger details view to hide itself
            if (mListener != null) {
                mListener.onDetailsLoaded(mCardData);
            }
        } else if (getActivity() != null) {
            Log.i(TAG, "load card from lodaer: " + cardId);
            Bundle args = new Bundle();
            args.putString(LOADER_ARG_CARD_ID, mCardId);
            // restartLoader discards any running query and starts a new one with the new
            // arguments; before attachment only mCardId is stored, and onActivityCreated starts
            // the load later.
            getLoaderManager().restartLoader(LOADER_DETAILS, args, mDetailLoaderListener);

        }


    }


    private final LoaderManager.LoaderCallbacks<Cursor> mDetailLoaderListener =
            new LoaderManager.LoaderCallbacks<Cursor>() {
                // Id from the most recently created loader, used only in log messages.
                String cardId;

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {

                    cardId = args.getString(LOADER_ARG_CARD_ID);

                    // Each ? is bound in order from mSelectionArgs, so the card id is never
                    // spliced into the SQL text.
                    String mSelectionClause = "holder = ? AND card_id = ? AND flag = 0";

                    int userId = YunPianApplication.getApplication().getUser_2().getUserId();
                    // The numeric user id is turned into a string, e.g. user 7 and card c1 give
                    // {"7", "c1"}.
                    String[] mSelectionArgs = {(userId + ""), cardId};

                    return new CursorLoader(
                            mContext,
                            CardProvider.CONTENT_URI,
                            CardItem.PROJECTION,
                            mSelectionClause,
                            mSelectionArgs,
                            null);
                }


                @Override
                public void onLoaderReset(Loader<Cursor> loader) {

                }


                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    Log.i(TAG, "onLoadFinished: " + cardId);
                    // No cursor means there is no data for us.
                    if (data == null) {
                        Log.i(TAG, "No card found: " + cardId);
                        mCardData = null;
                        mListener.onCardNotFound();
                    } else {

                        mCardData = data;
                        Log.i(TAG, "card lodaed: " + cardId);


                        // If we have a listener, notify them of the card being
                        // loaded so they can proceed to load details
                        if (mListener != null) {
                            // If the cursor didn't contain any results, treat this as an error case.
                            if (mCardData == null ||
                                    mCardData.getCount() == 0) {
                                mListener.onCardNotFound();
                            } else {
                                mListener.onDetailsLoaded(mCardData);
                            }


                        }

                        // Force the options to be displayed
                        if (getActivity() != null)
                            getActivity().supportInvalidateOptionsMenu();
                    }


                }
            };

    /**
     * Must be implemented by the host activity. The cursor passed to onDetailsLoaded stays managed
     * by the loader, which closes it when it is replaced or reset.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Called when card details have been loaded.
         */
        public void onDetailsLoaded(Cursor data);

        /**
         * Notification that the card with the given ID couldn't be loaded.
         */
        public void onCardNotFound();

    }
}
