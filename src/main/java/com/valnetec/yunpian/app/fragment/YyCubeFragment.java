/*
 * Hosts a pager whose page 0 and page 1 are picked by the two header labels, with search, a cancel
 * button and an overflow menu above them. The menu starts group management, camera OCR, gallery
 * OCR or contact sync. OCR results come back through onActivityResult, which opens the card
 * chooser only when both recognition checks pass. Batch actions (select all, reverse, delete, SMS,
 * emails, reload) go to the child fragment at index 0 of the child fragment manager, cast to
 * MyCardHolderFragment. toSearchView leaves batch mode both on that child and in the host, which
 * must be a MainActivity.
 */
package com.valnetec.yunpian.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.MainActivity;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.AddContactsActivity;
import com.valnetec.yunpian.app.activity.FriendGroupManagerActivity;
import com.valnetec.yunpian.app.activity.NewPreViewActivity;
import com.valnetec.yunpian.app.activity.SearchFriendActivity;
import com.valnetec.yunpian.app.activity.SearchRecommenderActivity;
import com.valnetec.yunpian.app.activity.loginandregist.ChooseBeScanedCardActivity;
import com.valnetec.yunpian.app.adapter.CubeCardsAdapter;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.FileUtil;
import com.valnetec.yunpian.app.util.OcrUtil;
import com.valnetec.yunpian.app.util.PhotoUtil;
import com.valnetec.yunpian.app.view.MyViewPager;
import com.rayin.common.DataTruck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 云名片栏
 * 
 */
public class YyCubeFragment extends BaseFragment {
    /**
     * Also sent as the "tag" extra to the camera preview activity in startOcrScan.
     */
    public static final String TAG = YyCubeFragment.class.getSimpleName();
    /**
     * Request code passed to PhotoUtil.startOcrFromGallery; its result is handled by the last
     * branch of onActivityResult.
     */
    public static final int REQUEST_OCR_FROM_GALLERY = 12;
    public static final int INTENT_ADD_CONTACT = 14;

    /**
     * Request code for the camera scan started by startOcrScan; it is the first code matched in
     * onActivityResult.
     */
    public static int REQUESTCODE_RYSDK = 111;//拍照扫描

    private View rootView;

    private TextView tvMine;
    private TextView tvRecommend;

    private Activity parentActivity;
    private MyViewPager vpContent;

    // 搜索, 更多按钮
    private ImageView ivSearch, ivMoreWays;
    // 取消按钮
    private TextView mCancelView;

    private CubeCardsAdapter mCubeCardsAdapter;

    // 相册扫描临时存储路径
    private File tempImgFile;
    /**
     * Path of tempImgFile, handed to gallery recognition.
     */
    private String fromGalleryImgPath;
    /**
     * Created anew by each deleteTipDialog call; the reference is dropped in onDestroy.
     */
    private YunDialog mDelTipDialog;

    /**
     * Each call returns a new fragment with a "TAB" string argument set before it is attached.
     */
    public static YyCubeFragment getInstance() {
        YyCubeFragment sf =new YyCubeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TAB", "tab_card_exchage");
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_yy_cube, container, false);

        parentActivity = getActivity();

        tvMine = (TextView) rootView.findViewById(R.id.tvMine);
        tvRecommend = (TextView) rootView.findViewById(R.id.tvRecommend);
        vpContent = (MyViewPager) rootView.findViewById(R.id.vpContent);

        mCubeCardsAdapter = new CubeCardsAdapter(getChildFragmentManager());
        vpContent.setAdapter(mCubeCardsAdapter);
        // Keeps pages within two positions of the current one alive, so the child fragment fetched
        // at index 0 stays created while page 1 is shown.
        vpContent.setOffscreenPageLimit(2);
        // Opens on page 0 with no scroll animation, the same page the mine label selects.
        vpContent.setCurrentItem(0, false);

        ivSearch = (ImageView) rootView.findViewById(R.id.ivSearch);
        ivMoreWays = (ImageView) rootView.findViewById(R.id.ivMoreWays);
        mCancelView = (TextView) rootView.findViewById(R.id.tvCancel);

        // The cancel view is made visible by showCancelView; tapping it runs toSearchView to leave
        // batch mode.
        mCancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toSearchView();
            }
        });

        setListener();

        return rootView;
    }

    private void setListener() {
        // Returning false lets the touch carry on to other handlers; every delivered touch event
        // (down, move, up) records behaviour code 7.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), 7);
                return false;
            }
        });

        tvMine.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mine tab: page 0 at full opacity, recommend dimmed to half, and search and more
                // icons shown again.
                vpContent.setCurrentItem(0, false);
                tvMine.setAlpha(1.0f);
                tvRecommend.setAlpha(0.5f);
                showSearchView();
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_MINE);
            }
        });

        tvRecommend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the mine tab, this calls toSearchView, so any batch mode on the card
                // holder child and in MainActivity is also switched off.
                vpContent.setCurrentItem(1, false);
                tvMine.setAlpha(0.5f);
                tvRecommend.setAlpha(1.0f);
                toSearchView();
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_RECOMMEND);
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_SEARCH);

                // The search screen depends on the current page: 0 opens friend search, 1 opens
                // recommender search, and any other page starts nothing.
                Intent intent = null;
                if (vpContent.getCurrentItem() == 0) {
                    intent = new Intent(getActivity(), SearchFriendActivity.class);
                } else if (vpContent.getCurrentItem() == 1) {
                    intent = new Intent(getActivity(), SearchRecommenderActivity.class);
                }
                if (null != intent) {
                    // search_tag carries the page index, so it is 0 or 1 here.
                    intent.putExtra("search_tag", vpContent.getCurrentItem());
                    startActivity(intent);
                }
            }
        });

        ivMoreWays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup anchored on the more icon is built on every click.
                PopupMenu popup = new PopupMenu(getActivity(), ivMoreWays);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_rich_connections, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                        case R.id.group_manager:
                            startGroupManager();
                            break;
                        case R.id.camera_adding:
                            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_TAKE_PIC);
                            startOcrScan();
                            break;
                        case R.id.photo_adding:
                            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_ALBUM);
                            startOcrFromGallery();
                            break;
                        case R.id.contacts_adding:
                            UserBehaviorCountService.recordUserBehavior(getActivity(), UserBehaviorTypeConstant.C_SYNC_CONTACT);
                            startSyncContacts();
                            break;
                        }
                        // true is returned for every item, including ids the switch does not list.
                        return true;
                    }
                });
                // force the popup menu to show item icons
                try {
                    // Reads the popup's private mPopup field through reflection; if the field is
                    // absent or of another type, the exception is ignored and the menu shows
                    // without icons.
                    Field mFieldPopup = popup.getClass().getDeclaredField("mPopup");
                    mFieldPopup.setAccessible(true);
                    MenuPopupHelper mPopup = (MenuPopupHelper) mFieldPopup.get(popup);
                    mPopup.setForceShowIcon(true);
                } catch (Exception e) {

                }
                popup.show();
            }
        });
    }

    /**
     * Shows the search and more icons, restores MainActivity's bottom tabs, hides its batch tabs
     * and turns batch mode off on the child at index 0.
     */
    private void toSearchView() {
        showSearchView();

        ((MainActivity) getActivity()).showBottomTabs();
        ((MainActivity) getActivity()).hideBatchTabs();

        // The child at index 0 of getFragments is assumed to be the MyCardHolderFragment; any
        // other type there throws ClassCastException.
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments()
                .get(0);
        holdeCardsFragment.setOffBatchOper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped; the dialog is not dismissed here.
        if (null != mDelTipDialog) {
            mDelTipDialog = null;
        }
    }

    public void showCancelView() {
        // INVISIBLE keeps the icons' layout space, so the header does not shift while the cancel
        // view replaces them.
        ivSearch.setVisibility(View.INVISIBLE);
        mCancelView.setVisibility(View.VISIBLE);
        ivMoreWays.setVisibility(View.INVISIBLE);
    }

    public void showSearchView() {
        mCancelView.setVisibility(View.INVISIBLE);
        ivSearch.setVisibility(View.VISIBLE);
        ivMoreWays.setVisibility(View.VISIBLE);
    }

    private void hideSearchView() {
        mCancelView.setVisibility(View.INVISIBLE);
        // GONE frees the search icon's space, unlike the INVISIBLE used by the other two view
        // switches.
        ivSearch.setVisibility(View.GONE);
        ivMoreWays.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards to the card holder child, as the next four public methods do.
     */
    public void selectAll() {
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments().get(
                0);
        holdeCardsFragment.selectAll();
    }

    public void reverse() {
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments().get(
                0);
        holdeCardsFragment.reverse();
    }

    public void delete() {
        deleteTipDialog();
    }

    public void loadData() {
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments().get(
                0);
        holdeCardsFragment.loadData();
    }

    public void sendSms() {
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments().get(
                0);
        holdeCardsFragment.sendSms();
    }

    public ArrayList<String> getSendEmails() {
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments().get(
                0);
        return holdeCardsFragment.getSendEmails();
    }

    /**
     * Shows a toast and stops when nothing is selected; otherwise it asks for confirmation before
     * deleting the selection.
     */
    private void deleteTipDialog() {
        MyCardHolderFragment holdeCardsFragment = (MyCardHolderFragment) getChildFragmentManager().getFragments().get(
                0);
        int number = holdeCardsFragment.getSelectedNum();
        if (number == 0) {
            CommonUtil.showToast(R.string.delete_zero, Toast.LENGTH_LONG);
            return;
        }
        // Final copy so the anonymous dialog listener can reach the fragment.
        final MyCardHolderFragment fHoldeCardsFragment = holdeCardsFragment;

        String edit;
        Context ctx = YunPianApplication.getApplication().getBaseContext();
        // The message joins the delete_assure string, the count and the contacts string; with 3
        // selected it reads delete_assure text, then "3", then contacts text.
        edit = ctx.getResources().getString(R.string.delete_assure) + number
                + ctx.getResources().getString(R.string.contacts);

        mDelTipDialog = new YunDialog(getActivity(), R.string.delete_contacts, R.string.yes, R.string.cancel,
                new YunDialog.OnClickListener() {

                    @Override
                    public void cancelClick() {
                        // Cancelling only hides the dialog; the selection and batch mode stay as
                        // they were.
                        mDelTipDialog.hide();
                    }

                    @Override
                    public void commitClick(String content) {
                        // Deletion runs at once; leaving batch mode is posted 500 ms later on the
                        // looper of the thread that created the Handler.
                        fHoldeCardsFragment.deleteSelected();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fHoldeCardsFragment.setOffBatchOper();
                                showSearchView();
                                ((MainActivity) getActivity()).showBottomTabs();
                                ((MainActivity) getActivity()).hideBatchTabs();
                            }
                        }, 500);

                        // Hidden right away, before the delayed batch reset runs.
                        mDelTipDialog.hide();
                    }
                });
        mDelTipDialog.show();
        // The tip text is set only after show().
        mDelTipDialog.setTipInfo(edit);
    }

    public void startGroupManager() {
        Intent intent = new Intent(getActivity(), FriendGroupManagerActivity.class);
        startActivity(intent);
    }

    public void startOcrScan() {
        Intent intent = new Intent(getActivity(), NewPreViewActivity.class);
        // The fragment's TAG goes to the preview activity as the "tag" extra.
        intent.putExtra("tag", TAG);
        startActivityForResult(intent, REQUESTCODE_RYSDK);
    }

    public void startOcrFromGallery() {
        // The picked image comes back under PhotoUtil.REQUEST_CODE_GALLERY in onActivityResult.
        PhotoUtil.openGallery(this, PhotoUtil.REQUEST_CODE_GALLERY);
    }

    public void startSyncContacts() {
        Intent intent = new Intent(getActivity(), AddContactsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three branches below test requestCode separately, and resultCode is never checked.
        super.onActivityResult(requestCode, resultCode, data);

        if (REQUESTCODE_RYSDK == requestCode) {

            // The camera scan result is read from the shared DataTruck state, not from the
            // returned intent.
            DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
            switch (recog_status) {
            case succ:
                // Both the DataTruck status and OcrUtil.is_ocr_succ must report success before the
                // card chooser opens; otherwise nothing happens.
                if ( true == OcrUtil.is_ocr_succ()) {
                    Intent intent = new Intent(getActivity(), ChooseBeScanedCardActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }

        // image picked from the gallery: copy it to a temp file and start recognition
        if (requestCode == PhotoUtil.REQUEST_CODE_GALLERY) {
            // A null intent means no image came back, so nothing is copied or recognised.
            if (data == null) {
                Log.i(TAG, "no data");
                return;
            }
            try {
                InputStream is = this.getActivity().getContentResolver().openInputStream(data.getData());
                // The temp file is created once, under AppConstant.CARD_IMG_DIR, and reused for
                // each later pick.
                if (tempImgFile == null) {
                    File rootDir = new File(AppConstant.CARD_IMG_DIR);
                    if (!rootDir.exists()) {
                        rootDir.mkdirs();
                    }
                    tempImgFile = new File(rootDir, "tempImage.jpg");
                }
                // Opening a new FileOutputStream overwrites the previous picked image.
                FileOutputStream fos = new FileOutputStream(tempImgFile);
                FileUtil.copyAndClose(is, fos);

                fromGalleryImgPath = tempImgFile.getPath();
                if (TextUtils.isEmpty(fromGalleryImgPath)) {
                    return;
                }
                Log.i(TAG, "start ocr from gallery");
                PhotoUtil.startOcrFromGallery(this, fromGalleryImgPath, REQUEST_OCR_FROM_GALLERY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == REQUEST_OCR_FROM_GALLERY) {
            // Result of the gallery recognition started above, checked the same way as the camera
            // scan.
            DataTruck.RecogStatus recog_status = DataTruck.get().getRecogStatus();
            switch (recog_status) {
            case succ:
                if ( true == OcrUtil.is_ocr_succ()) {
                    Intent intent = new Intent(getActivity(), ChooseBeScanedCardActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onBackPress() {
        // A visible cancel view means batch mode is on: it is left and false returned; otherwise
        // true is returned to the caller.
        if (mCancelView.getVisibility() == View.VISIBLE) {
            toSearchView();
            return false;
        } else {
            return true;
        }
    }

}
