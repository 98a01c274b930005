/*
 * Shows the app's version name and build number and links to two external web pages, and lets the
 * user ask a remote service whether a newer version exists. A tap on the check-version label
 * starts a background thread that sends the current version name and code through the version
 * interface. A result code of 1 opens VersionManageActivity with the new version's details, while
 * a code of 0 is routed through mHandler to show an "already latest" dialog. Any other code, and
 * any request failure, is only logged, so the user sees no response.
 */
package com.valnetec.yunpian.app.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.network.BaseApiService;
import com.valnetec.yunpian.app.network.RemoteApiService;
import com.valnetec.yunpian.app.network.RequestCallBack;
import com.valnetec.yunpian.app.util.ConfigUtil;
import com.valnetec.yunpian.app.version_manage.BackgroundService;
import com.valnetec.yunpian.app.version_manage.Version;
import com.valnetec.yunpian.app.version_manage.VersionManageActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutUsActivity extends BaseActivity {
    private static final String TAG = AboutUsActivity.class.getName();
    /**
     * Message code that the version callback sends to mHandler when the server reports no newer
     * version, and the only `what` value handleMessage acts on.
     */
    private static final int NO_VERSION_UPDATE= 101;
    private static final String JOINUS_SITE_URL = "http://eqxiu.com/s/EXAMPLE";
    private static final String OFFICIAL_SITE_URL = "http://www.official-site.example";


    private TextView tvCheckVersion;
    private TextView tvNewFunction;
    private TextView tvJoinUs;
    private TextView tvOfficialSite;
    private TextView tvVersionCode;
    private BackgroundService service;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The second argument is the mask: within SHOW_HOME, HOME_AS_UP and SHOW_TITLE, the up
            // arrow and title are turned on and SHOW_HOME is turned off.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP |
                    ActionBar.DISPLAY_SHOW_TITLE);
        }
        init();
        setListener();
    }

    private void init() {
        tvCheckVersion = (TextView)findViewById(R.id.tvCheckVersion);
        tvJoinUs=(TextView)findViewById(R.id.tvJoinUs);
        tvOfficialSite=(TextView)findViewById(R.id.tvOfficialSite);
        tvVersionCode=(TextView)findViewById(R.id.tvVersionCode);
        // For version name "1.2.0", build 12 and a debug config, the label reads "VersionCode :
        // 1.2.0 Build:12 Debug".
        String versionCode=Version.getAppVersion().getVersionInfo(this);
        int code = Version.getAppVersion().getVersionCode(this);
        String tips = "";
        // tips stays empty unless the debug flag is set, so release builds show no suffix.
        if( ConfigUtil.isDebug() ) {
            tips += " Debug";
        }
        tvVersionCode.setText("VersionCode : " + versionCode + " Build:" + code + tips);
    }

    private void setListener(){
        tvCheckVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkVersion();
            }
        });

        tvJoinUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the page to whatever activity handles ACTION_VIEW for this URI, normally a
                // browser.
                Uri uri=Uri.parse(JOINUS_SITE_URL);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        tvOfficialSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri=Uri.parse(OFFICIAL_SITE_URL);
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing when the version name is null; otherwise the request is built and sent from a
     * new thread rather than from the click handler.
     */
    private void checkVersion(){
        final String versionName = Version.getAppVersion().getVersionInfo(this);
        if(versionName != null){
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    int versionCode = Version.getAppVersion().getVersionCode(AboutUsActivity.this);
                    RequestCallBack<BaseApiService.Version> cb ;
                    cb = new RequestCallBack<BaseApiService.Version>(new Callback<BaseApiService.Version>() {
                        @Override
                        public void success(BaseApiService.Version version, Response response) {
                            // Code 1 means a newer version exists. Its name, URL and content are
                            // passed as the extras ver_name, ver_url and ver_content.
                            if(1 == version.result_code){
                                Intent newintent = new Intent(getApplicationContext(),VersionManageActivity.class);
                                newintent.putExtra("ver_name",version.v_name);
                                newintent.putExtra("ver_url",version.v_url);
                                newintent.putExtra("ver_content",version.v_content);
                                startActivity(newintent);
                            }
                            else if(version.result_code == 0)
                                mHandler.sendEmptyMessage(NO_VERSION_UPDATE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The error itself is not logged, only a fixed message.
                            Log.e("version","RetrofitError: ");
                        }
                    });
                    // A LinkedHashMap keeps the order v_name then v_code. The code is sent as a
                    // decimal string, so 12 becomes "12".
                    Map<String, String> options = new LinkedHashMap<String, String>();
                    options.put("v_name", versionName);
                    options.put("v_code", versionCode+"");
                    Log.d(TAG,"versionName:"+versionName+";versionCode:"+versionCode);
                    BaseApiService.VersionInterface regInterface = RemoteApiService.getVersionInterface();
                    regInterface.send_version(options,cb);
                }
            });
            thread.start();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so after finish() control still reaches the super call and
                // its result is returned.
                finish(); // close this activity and return to preview activity (if there is any)
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity. It shows a one-button dialog that dismisses itself.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(NO_VERSION_UPDATE == msg.what ){
                AlertDialog checkVersionDialog = new AlertDialog.Builder(AboutUsActivity.this)
                        .setTitle("当前是最新版本")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                checkVersionDialog.show();
            }
        }
    };
}
