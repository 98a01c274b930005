/*
 * Shows the current user's profile as three swipeable tabs and handles avatar changes. The title
 * list sizes the pager, and the adapter maps each position to a fragment. When HeadImageFragment
 * reports an edited image, the file is renamed and uploaded. The upload and save results come back
 * as EventBus events tagged with TAG: a successful upload stores the server URL on the user and
 * saves it, and a successful save shows a toast. The activity is registered with EventBus in
 * onCreate and unregistered in onDestroy.
 */
package com.valnetec.yunpian.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.database.User;
import com.valnetec.yunpian.app.editor.HeadImageFragment;
import com.valnetec.yunpian.app.fragment.userprofile.CompanyIntroductionFragment;
import com.valnetec.yunpian.app.fragment.userprofile.ContactWayFragment;
import com.valnetec.yunpian.app.fragment.userprofile.PersonalInfoFragment;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.view.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UserProfileActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, HeadImageFragment.OnHeadImageEditListener {

    private final static  String TAG = "UserProfileActivity";
    private ViewPager mViewPager;
    private PagerSlidingTabStrip indicator;
    private UserProfileFragmentAdapter mAdapter;
    private ArrayList<String> mTitleList;
    private  User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ToolBarUtil.setToolBar(this);
        initView();
        // Registering in onCreate rather than onResume keeps the subscribers active while another
        // screen is on top.
        EventBus.getDefault().register(this);
    }

    /**
     * The order of these titles must match the switch in getItem, and the list's size becomes the
     * tab count.
     */
    private void initView() {
		mTitleList = new ArrayList<String>();
		mTitleList.add("个人信息");
		mTitleList.add("联系方式");
		mTitleList.add("公司信息");
		mViewPager = (ViewPager)findViewById(R.id.profile_pager);

        indicator = (PagerSlidingTabStrip)findViewById(R.id.profile_page_indicator);
        mAdapter = new UserProfileFragmentAdapter(getSupportFragmentManager(), this, mTitleList);
        mViewPager.setAdapter(mAdapter);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume(){
        super.onResume();
        // The user is reloaded on every resume so onAvatarUploadFinish updates the latest copy; it
        // stays null until the first onResume.
        mUser = YunPianApplication.getApplication().getAccount().getCurrentUser(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment the FragmentManager
     * does not already hold, so each tab fragment is built once and then reused.
     */
    class UserProfileFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<String> mArticlePageList;
        private Context mContext;

        public UserProfileFragmentAdapter(FragmentManager fm, Context context, ArrayList<String> articlePageList) {
            super(fm);
            mContext = context;
            mArticlePageList = articlePageList;
        }

        /**
         * A new list changes the tab count and titles after notifyDataSetChanged, but the
         * fragments still come from the fixed switch in getItem.
         */
        public void setData(ArrayList<String> articlePageList) {
            mArticlePageList = articlePageList;
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch(position) {
                case 0: // 个人信息
                    fragment = new PersonalInfoFragment();
                    break;
                case 1: // 联系方式
                    fragment = new ContactWayFragment();
                    break;
                case 2: // 公司信息
                    fragment = new CompanyIntroductionFragment();
                    break;
                // Only positions 0 to 2 have a fragment; any other position gets null.
                default:
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mArticlePageList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mArticlePageList.get(position);
        }
    }

    @Override
    public void onHeadImageEditFinish(String headImgPath) {
        // The incoming path is resolved under APP_ROOT_DIR, but newPath is built by plain
        // concatenation, so APP_ROOT_DIR needs a trailing separator for both paths to point into
        // the same folder.
        File tempImgFile = new File(AppConstant.APP_ROOT_DIR, headImgPath);
        String newImgName = CommonUtil.generateTempAvatarName();
        String newPath = AppConstant.APP_ROOT_DIR + newImgName;
        File newFile = new File(newPath);
        // An existing file with the new name is deleted first because File.renameTo may fail
        // rather than overwrite a target.
        if(newFile.exists())
            newFile.delete();
        if(tempImgFile.renameTo(new File(newPath)))
            LogUtil.i("rename succes");
        LogUtil.i("headImg path : " + newPath);
        // The rename result is only logged, so the upload is attempted even if the rename failed;
        // TAG is passed so the result event can match the subscribers below that carry the same
        // tag.
        User.uploadAvatar(newPath, TAG);
    }

    @Subscriber(tag = TAG)
    private void onUserSaveFinish(ResponseBean.UpdateResult result) {
        Log.d(TAG, "onUserSaveFinish result_code=" + result.result_code);
        if(result.result_code == 0){
            CommonUtil.showToast("头像保存成功！", Toast.LENGTH_LONG);
        }
    }

    @Subscriber(tag = TAG)
    private void onAvatarUploadFinish(ResponseBean.HeadImage result){
        Log.d(TAG, "onAvatarUploadFinish result_code=" + result.result_code);
        // A successful upload leads to a save of the user with the server URL, and that save's
        // result arrives in onUserSaveFinish.
        if(result.result_code == 0) {
            mUser.setAvatar(result.ser_url);
            mUser.save(TAG);
        }
    }
}
