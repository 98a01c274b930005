/*
 * Shows the magic cube screen: an auto-scrolling advert pager, two horizontal lists of hot persons
 * and hot business circles, pull-to-refresh and a load-failed view. Data moves over EventBus on
 * events tagged with TAG. loadData asks MagicCubeRequest for fresh data, and onGetCubeInfo passes
 * a successful result to MagicCubeCacheDao. The visible lists are filled only from
 * GetMagicCubeDataEvent events, whose first request MagicCubeManager makes in onCreateView. The
 * handler copies those events into the lists shared with the adapters and the pager. Events reach
 * this fragment between its registration in onCreateView and its unregistration in onDestroy.
 */
package com.valnetec.yunpian.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.activity.MagicCube.BusinessCircleDetailActivity;
import com.valnetec.yunpian.app.activity.MagicCube.HotspotBusinessListActivity;
import com.valnetec.yunpian.app.activity.MagicCube.HotspotPersonListActivity;
import com.valnetec.yunpian.app.activity.MagicCube.MCSearchActivity;
import com.valnetec.yunpian.app.activity.MultimediaShowActivity;
import com.valnetec.yunpian.app.activity.detail.CardDetailActivity;
import com.valnetec.yunpian.app.adapter.CommonAdapter;
import com.valnetec.yunpian.app.adapter.CommonViewHolder;
import com.valnetec.yunpian.app.common.LoadingFailed;
import com.valnetec.yunpian.app.common.WebViewActivity;
import com.valnetec.yunpian.app.controller.MagicCubeManager;
import com.valnetec.yunpian.app.dao.MagicCubeCacheDao;
import com.valnetec.yunpian.app.entity.AdInfoEntity;
import com.valnetec.yunpian.app.entity.MagicCubeDataEntity;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.MagicCubeRequest;
import com.valnetec.yunpian.app.share.Constants;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.DisplayUtil;
import com.valnetec.yunpian.app.view.AdvertiseLayout.PagerLayout;
import com.valnetec.yunpian.app.view.HorizontalListView;
import com.valnetec.yunpian.app.view.InterceptEventScrollView;
import com.valnetec.yunpian.app.view.PtrCustomFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 魔方界面
 */
@SuppressWarnings("unchecked")
public class MagicCubeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingFailed.OnReLoadDataListener {
    private static final String TAG = "MagicCubeFragment";
    /**
     * These three lists are created in bindData and shared by reference with the adapters and the
     * pager, so the event handler clears and refills them rather than replacing them.
     */
    private ArrayList<MagicCubeDataEntity.UserInfoEntity> pListData;//热点人物数据
    private ArrayList<MagicCubeDataEntity.GroupInfoEntity> gListData;//热点商圈数据
    private ArrayList<AdInfoEntity> adData;
    private int userId;
    private View rootView;
    private PagerLayout advertisePager;
    private FrameLayout mc_search_layout;
    private CommonAdapter personAdapter;
    private CommonAdapter businessAdapter;
    private TextView hotPersonText;
    private TextView hotBusinessText;
    private HorizontalListView hotPersonListView;
    private HorizontalListView hotBusinessListView;
    private PtrCustomFrameLayout flRefresh;
    private InterceptEventScrollView scrollView;
    private LoadingFailed loadingFailed;//加载失败的
    /**
     * Receives successful network results, which are saved through it instead of being shown
     * directly.
     */
    private MagicCubeCacheDao magicCubeCacheDao = new MagicCubeCacheDao();

    public static MagicCubeFragment getInstance() {
        return new MagicCubeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_magic_cube, container, false);
        flRefresh = (PtrCustomFrameLayout) rootView.findViewById(R.id.flRefresh);
        // Key under which the pull-to-refresh header remembers its last update time.
        flRefresh.setLastUpdateTimeKey("fragment_magic_cube");
        // Keeps horizontal swipes on the pager or the horizontal lists from starting a
        // pull-to-refresh.
        flRefresh.disableWhenHorizontalMove(true);
        advertisePager = (PagerLayout) rootView.findViewById(R.id.mc_advertise_pager);
        hotPersonListView = (HorizontalListView) rootView.findViewById(R.id.mc_hot_person_list);
        hotBusinessListView = (HorizontalListView) rootView.findViewById(R.id.mc_hot_business_circle_list);
        hotPersonText = (TextView) rootView.findViewById(R.id.mc_hot_person_title);
        hotBusinessText = (TextView) rootView.findViewById(R.id.mc_hot_business_circle_title);

        mc_search_layout = (FrameLayout) rootView.findViewById(R.id.mc_search_layout);
        scrollView = (InterceptEventScrollView) rootView.findViewById(R.id.flRefresh_scrollView);

        View loadingFailedView = rootView.findViewById(R.id.llLoadingFailed);
        loadingFailed = new LoadingFailed(loadingFailedView, this);
        // Registration must precede the requests below so their tagged replies can reach the
        // @Subscriber methods.
        EventBus.getDefault().register(this);
        Log.e(TAG, "user_id=" + MagicCubeDataEntity.UserInfoEntity.toObj("recommend_user_id"));
        MagicCubeManager magicCubeManager = new MagicCubeManager();
        // Requests the cached cube data, which comes back as a GetMagicCubeDataEvent with this
        // TAG.
        magicCubeManager.getMagicCubeData(getActivity(), TAG);
        loadData();
        // Must run before any cube-data event is handled, because the handler writes into the
        // lists and notifies the adapters that bindData creates.
        bindData();
        setListener();
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (advertisePager != null) {
            advertisePager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (advertisePager != null) {
            advertisePager.startAutoScroll();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, hence the null checks; hidden pages stop the
        // advert scrolling and visible ones restart it.
        if (advertisePager != null && !isVisibleToUser) {
            advertisePager.stopAutoScroll();
        } else if (isVisibleToUser && advertisePager != null) {
            advertisePager.startAutoScroll();
        }
    }

    private void bindData() {
        pListData = new ArrayList<>();
        gListData = new ArrayList<>();
        adData = new ArrayList<>();
        userId = YunPianApplication.getApplication().getAccount().getUserId();
        int width = DisplayUtil.getScreenMetrics(YunPianApplication.getApplication()).x;
        // Keeps the banner at a 75:51 width-to-height ratio; for a 1080 px wide screen, 1080 * 51
        // / 75 = 734.4, which integer division truncates to 734.
        int height = width * 51 / 75;
        advertisePager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        // The pager starts with the still-empty adData list and is re-laid out when data arrives.
        advertisePager.setIndicatorRes(R.drawable.dot_normal, R.drawable.dot_press).setData(adData);
        advertisePager.setItemClickListener(adClickListener);
        initAdapter();
    }

    private void setListener() {
        flRefresh.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull only re-requests data; the spinner is stopped by refreshComplete in
                // onGetCubeInfo.
                loadData();
            }
        });
        mc_search_layout.setOnClickListener(this);
        hotPersonText.setOnClickListener(this);
        hotBusinessText.setOnClickListener(this);
        hotPersonListView.setOnItemClickListener(this);
        hotBusinessListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mc_search_layout:
                Intent sIntent = new Intent(getActivity(), MCSearchActivity.class);
                startActivity(sIntent);
                break;
            case R.id.mc_hot_person_title:
                Intent hpIntent = new Intent(getActivity(), HotspotPersonListActivity.class);
                startActivity(hpIntent);
                break;
            case R.id.mc_hot_business_circle_title:
                Intent bcIntent = new Intent(getActivity(), HotspotBusinessListActivity.class);
                startActivity(bcIntent);
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // Every initial load, pull-to-refresh and retry sends this same request with the same
        // fixed arguments, and the reply returns as a MagicCubeResult event tagged TAG.
        MagicCubeRequest.getCubeInfo(0, 5, 5, 5, 1, TAG);
    }

    @Override
    public void reLoadData() {
        loadData();
    }

    @Subscriber(
            tag = TAG)
    private void onGetCubeInfo(ResponseBean.MagicCubeResult mcData) {
        // Called before the result code is checked, so the refresh spinner stops whatever the
        // outcome.
        flRefresh.refreshComplete();
        // Code 0 stores the data, and code 40003 sends another identical request at once. Any
        // other code does nothing beyond stopping the refresh.
        if (mcData.result_code == 0) {
            saveDataToDb(mcData.data);
        } else if (mcData.result_code == 40003) {
            loadData();
        }
    }

    private void saveDataToDb(MagicCubeDataEntity data) {
        magicCubeCacheDao.saveDataToDb(data);
    }

    @Subscriber(
            tag = TAG)
    private void onGetCubeInfoCacheFromDb(MagicCubeManager.GetMagicCubeDataEvent event) {
        MagicCubeDataEntity data = event.magicCubeDataEntity;
        if (data == null) {
            setLoadingFailedViewVisibility(View.VISIBLE);
        } else {
            setLoadingFailedViewVisibility(View.GONE);
            if (scrollView.getVisibility() == View.GONE) {
                scrollView.setVisibility(View.VISIBLE);
            }
            if (data.advert_info != null) {
                adData.clear();
                adData.addAll(data.advert_info);
                // The pager is rebuilt from the new adverts before auto-scrolling restarts on
                // them.
                advertisePager.reLayoutByData(adData);
                advertisePager.startInitAutoScroll();
            }
            if (data.user_info != null) {
                pListData.clear();
                pListData.addAll(data.user_info);
                personAdapter.notifyDataSetChanged();
            }
            if (data.group_info != null) {
                gListData.clear();
                gListData.addAll(data.group_info);
                businessAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only VISIBLE shows the failed view; any other value hides it.
     */
    private void setLoadingFailedViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            loadingFailed.showLoadingFailedView(rootView);
        } else {
            loadingFailed.hideLoadingFailedView(rootView);
        }
    }

    private void initAdapter() {
        personAdapter = new CommonAdapter<MagicCubeDataEntity.UserInfoEntity>(getActivity(), pListData, R.layout.listview_item_horiz_hotspot_person) {
            @Override
            public void convert(CommonViewHolder holder, MagicCubeDataEntity.UserInfoEntity entity, int position) {
                holder.setText(R.id.item_hot_name, entity.name);
                holder.setText(R.id.item_hot_position, entity.position);
                // Shows the fan count after the localized label and a full-width colon.
                holder.setText(R.id.item_hot_magic_fans, getString(R.string.magic_fans) + "：" + entity.fan_num);
                CommonUtil.loadAvatar((ImageView) holder.getView(R.id.item_hot_icon), entity.avatar, entity.name);
            }
        };
        businessAdapter = new CommonAdapter<MagicCubeDataEntity.GroupInfoEntity>(getActivity(), gListData, R.layout.listview_item_horiz_hotspot_business) {
            @Override
            public void convert(CommonViewHolder holder, MagicCubeDataEntity.GroupInfoEntity entity, int position) {
                holder.setText(R.id.item_hot_title, entity.name);
                holder.setText(R.id.item_hot_des, entity.desp);
                // Falls back to the default business-circle drawable when no logo is available.
                CommonUtil.loadImage((ImageView) holder.getView(R.id.item_hot_icon), entity.logo, R.drawable.shangquan_default, Constants.groupOptions);
            }
        };
        hotPersonListView.setAdapter(personAdapter);
        hotBusinessListView.setAdapter(businessAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any parent other than the hot person list is treated as the business list; position
        // indexes straight into the list backing that adapter.
        if (parent == hotPersonListView) {
            MagicCubeDataEntity.UserInfoEntity entity = pListData.get(position);
            Intent intent = new Intent(getActivity(), CardDetailActivity.class);
            // CardDetailActivity reads the chosen person's uid from the "user_id" extra.
            intent.putExtra("user_id", entity.uid);
            startActivity(intent);
        } else {
            MagicCubeDataEntity.GroupInfoEntity groupData = gListData.get(position);
            Intent intent = new Intent(getActivity(), BusinessCircleDetailActivity.class);
            // The business circle detail screen receives both the group id and the name shown in
            // the tapped row.
            intent.putExtra("GROUP_ID", groupData.group_id);
            intent.putExtra("GROUP_NAME", groupData.name);
            startActivity(intent);
        }
    }

    /**
     * The advert URL comes from the clicked view's tag under R.id.tag_key_second, and clicks with
     * no usable URL do nothing.
     */
    private View.OnClickListener adClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing tag gives a null url, which fails the empty check.
            String url = v.getTag(R.id.tag_key_second) == null ? null : String.valueOf(v.getTag(R.id.tag_key_second));
            if (!TextUtils.isEmpty(url)) {
                Log.e("url", url);
                Intent intent;
                // URLs containing this substring open MultimediaShowActivity in AD scan mode with
                // mxUserId -1. All other URLs open in WebViewActivity with an empty title.
                if (url.contains("moxiu.yycube")) {
                    intent = new Intent(getActivity(), MultimediaShowActivity.class);
                    intent.setClass(getActivity(), MultimediaShowActivity.class);
                    intent.putExtra("mxUserId", -1);
                    intent.putExtra("scan_type", MultimediaInfoFragment.AD);
                    intent.putExtra("urltag", url);
                } else {
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("show_title", "");
                    intent.putExtra("url", url);
                }
                // Launches through the fragment, not through the anonymous listener.
                MagicCubeFragment.this.startActivity(intent);
            }
        }
    };
}
