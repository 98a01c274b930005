/*
 * Shows the app's version label and four rows: update check, privacy and protocol, official site
 * and feedback. Every row click first records a user-behavior event, then acts. During creation,
 * init finds the views and calls checkVersion, which sends the local version name and code to the
 * server asynchronously. The callback stores any newer version in mNewVersionInfo and posts a
 * message to mHandler, which toggles the red tip and sets hasNewVersion. A later click on the
 * version row reads that flag to choose between the update dialog and an "already latest" toast.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.constant.UserBehaviorTypeConstant;
import com.valnetec.yunpian.app.dialog.YunDialog;
import com.valnetec.yunpian.app.network.ResponseBean;
import com.valnetec.yunpian.app.network2.RequestBuilder;
import com.valnetec.yunpian.app.network2.RequestCallBack;
import com.valnetec.yunpian.app.network2.RequestInterface;
import com.valnetec.yunpian.app.service.UserBehaviorCountService;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;
import com.valnetec.yunpian.app.version_manage.Version;
import com.valnetec.yunpian.app.version_manage.VersionManageActivity;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public class AboutUsActivity extends BaseActivity {
    private String TAG = AboutUsActivity.class.getName();
    private static final String OFFICIAL_SITE_URL = "http://www.official-site.example";  //公司官网地址
    private static final String JOINUS_SITE_URL = "http://eqxiu.com/s/wYLy6E"; //加入我们的链接的网址
    private TextView tvVerSionName;                                            //显示版本名称
    private RelativeLayout rlPrivacyContainer, rlWebSiteContainer, rlNewVersionContainer, rlSuggestContainer;
    private ImageView ivNewVersionTip;
    private YunDialog mYunDialog;
    /**
     * Set only when the server answers with result_code 1, and always before VERSION_UPDATE is
     * posted, so it is non-null whenever hasNewVersion is true.
     */
    private ResponseBean.Version mNewVersionInfo;

    /**
     * Message codes passed from the version-check callback to mHandler.
     */
    private static final int NO_VERSION_UPDATE = 101;
    private static final int VERSION_UPDATE = 102;

    /**
     * Becomes true only through a VERSION_UPDATE message and is never reset here, so after a
     * failed or pending check the version row reports the app as up to date.
     */
    private boolean hasNewVersion = false;   //是否有新的版本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ToolBarUtil.setToolBar(this);
        init();
        setListener();
    }

    private void init() {
        String versionName = Version.getAppVersion().getVersionInfo(this);
        tvVerSionName = (TextView) findViewById(R.id.tvVerSionName);
        // For a version name of "2.1", the label reads the app name followed by "版本号 2.1".
        tvVerSionName.setText(getString(R.string.app_name) + "版本号 " + versionName);

        ivNewVersionTip = (ImageView) findViewById(R.id.ivNewVersionTip);

        rlPrivacyContainer = (RelativeLayout) findViewById(R.id.rlPrivacyContainer);
        rlWebSiteContainer = (RelativeLayout) findViewById(R.id.rlWebSiteContainer);
        rlNewVersionContainer = (RelativeLayout) findViewById(R.id.rlNewVersionContainer);
        rlSuggestContainer = (RelativeLayout) findViewById(R.id.rlSuggestContainer);
        // Called last in init because the handler it eventually triggers touches ivNewVersionTip,
        // which must already be found.
        checkVersion();
    }

    /**
     * Turns the two version-check outcomes into view changes; any other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (NO_VERSION_UPDATE == msg.what) {
                ivNewVersionTip.setVisibility(View.GONE);
            } else if (VERSION_UPDATE == msg.what) {
                ivNewVersionTip.setVisibility(View.VISIBLE);
                hasNewVersion = true;
            }
        }
    };

    private void setListener() {
        rlNewVersionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(AboutUsActivity.this, UserBehaviorTypeConstant.MINE_UPDATE_VERSION);
                if (hasNewVersion) {
                    showInviteDialog(mNewVersionInfo);
                } else {
                    Toast.makeText(AboutUsActivity.this, "当前是最新版本", Toast.LENGTH_SHORT).show();
                }

            }
        });

        rlPrivacyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(AboutUsActivity.this, UserBehaviorTypeConstant.MINE_SERVICE_PRIVICY);
                Intent intent = new Intent(AboutUsActivity.this, ProtocolAndPolicyActivity.class);
                startActivity(intent);
            }
        });

        rlWebSiteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(AboutUsActivity.this, UserBehaviorTypeConstant.MINE_OUR_WEB);
                // Opens the site in whichever installed app handles ACTION_VIEW for the parsed
                // URI.
                Uri uri = Uri.parse(OFFICIAL_SITE_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rlSuggestContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorCountService.recordUserBehavior(AboutUsActivity.this, UserBehaviorTypeConstant.MINE_FEEDBACK);
                Intent intent = new Intent(AboutUsActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });



    }

    private void checkVersion() {
        //检查本地版本
        String versionName = Version.getAppVersion().getVersionInfo(AboutUsActivity.this);
        // With no local version name no request is sent, so the tip keeps its layout default and
        // hasNewVersion stays false.
        if (versionName != null) {
            int versionCode = Version.getAppVersion().getVersionCode(AboutUsActivity.this);
            //解析返回的信息的回调方法
            RequestCallBack<ResponseBean.Version> callBack = new RequestCallBack<ResponseBean.Version>() {
                @Override
                public void onSuccess(Call<ResponseBean.Version> call, Response<ResponseBean.Version> response) {
                    //版本更新直接显示通知
                    LogUtil.i("resultCode : " + response.body().result_code);
                    // A code of 1 means a newer version exists and 0 means the app is current; any
                    // other code posts nothing and leaves the tip unchanged.
                    if (1 == response.body().result_code) {
                        mNewVersionInfo = response.body();
                        mHandler.sendEmptyMessage(VERSION_UPDATE);
                    }
                    //当前是最新版本
                    if (response.body().result_code == 0) {
                        mHandler.sendEmptyMessage(NO_VERSION_UPDATE);
                    }

                }

                @Override
                public void onFail(Call<ResponseBean.Version> call, Throwable t) {
                    // A failure only shows a toast; hasNewVersion stays false.
                    Toast.makeText(AboutUsActivity.this, "网络错误，检测升级失败", Toast.LENGTH_SHORT).show();
                    Log.e("version", "RetrofitError: ");
                }
            };
            RequestInterface.VersionInterface versionInterface = RequestBuilder.getInstance()
                    .build(RequestInterface.VersionInterface.class);
            HashMap<String, Object> paraMap = new HashMap<String, Object>();
            paraMap.put("v_name", versionName);
            // The code is sent as a string, so version code 12 becomes "12".
            paraMap.put("v_code", "" + versionCode);
            Call<ResponseBean.Version> call = versionInterface.send_version(RequestBuilder.getInstance()
                    .buildBody(paraMap));
            // Asynchronous; the result arrives later through callBack, after onCreate has
            // returned.
            call.enqueue(callBack);
            Log.d(TAG, "versionName:" + versionName + ";versionCode:" + versionCode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home arrow closes the screen, and the item is still passed on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is built lazily on first use, so its title keeps the version name seen then. Each
     * later call reuses it and only refreshes the tip text.
     */
    private void showInviteDialog(final ResponseBean.Version retVersionInfo) {
        if (mYunDialog == null) {
            String title = getResources().getString(R.string.discover) + retVersionInfo.v_name
                    + getResources().getString(R.string.version);
            mYunDialog = new YunDialog(AboutUsActivity.this, R.string.none,
                    R.string.dialog_positive, R.string.dialog_negative, new YunDialog.OnClickListener() {
                @Override
                public void cancelClick() {
                    mYunDialog.dismiss();
                }

                @Override
                public void commitClick(String content) {
                    Intent newintent = new Intent(getApplicationContext(),
                            VersionManageActivity.class);
                    // Hands the version name, download URL and change notes to
                    // VersionManageActivity under these extra keys.
                    newintent.putExtra("ver_name", retVersionInfo.v_name);
                    newintent.putExtra("ver_url", retVersionInfo.v_url);
                    newintent.putExtra("ver_content", retVersionInfo.v_content);
                    startActivity(newintent);
                    mYunDialog.dismiss();
                }
            });
            mYunDialog.setTitle(title);
        }
        mYunDialog.show();
        // The tip text is set after show(), on each call, so it reflects the version info passed
        // in this time.
        mYunDialog.setTipInfo(retVersionInfo.v_content);
    }
}
