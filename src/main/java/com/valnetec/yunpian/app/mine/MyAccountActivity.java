/*
 * Account screen that shows the current user's name and offers change-password and log-out
 * entries. Both the log-out entry and a start with CONFLICT_LOGOUT set to true run the same three
 * steps: log the user out, log out of the service manager and stop XXService. The conflict check
 * runs in onCreate before the layout is set, and the screen is still built after it.
 */
package com.valnetec.yunpian.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.login.ChangePasswdActivity;
import com.valnetec.yunpian.app.xmpp.service.ServiceManage;
import com.valnetec.yunpian.app.xmpp.service.XXService;

public class MyAccountActivity extends ActionBarActivity {

    /**
     * Intent extra key read by isConflictLogout; a true value makes onCreate log the user out at
     * once.
     */
    public static String CONFLICT_LOGOUT = "conflict_logout";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conflictProc();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The mask includes show-home but the options do not, so the home icon is cleared
            // while the up arrow and title are shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        }
        setContentView(R.layout.activity_my_account);

        final TextView currentAccountTv = (TextView) findViewById(R.id.current_account);
        currentAccountTv.setText(YunPianApplication.getApplication().getUser_2().getName());

        // 更换密码
        final LinearLayout changePassword = (LinearLayout) findViewById(R.id.iv_change_password);
        changePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent search = new Intent(MyAccountActivity.this, ChangePasswdActivity.class);
                startActivity(search);

            }
        });

        final LinearLayout logout = (LinearLayout) findViewById(R.id.iv_logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same steps as conflictProc, run here on tap instead of at start.
                YunPianApplication.getApplication().getUser_2().logoutUser(MyAccountActivity.this);
                ServiceManage.getInstance().serviceLogout();
                Intent xmppServiceIntent = new Intent(MyAccountActivity.this, XXService.class);
                stopService(xmppServiceIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added keeps the options menu empty.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isConflictLogout() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) {
            return false;
        }
        // getBoolean gives false when the key is absent, so only an explicit true counts as a
        // conflict.
        Boolean isConflict = bundle.getBoolean(MyAccountActivity.CONFLICT_LOGOUT);
        return isConflict;
    }


    private void conflictProc() {
        if (isConflictLogout()) {
            YunPianApplication.getApplication().getUser_2().logoutUser(this);
            ServiceManage.getInstance().serviceLogout();
            Intent xmppServiceIntent = new Intent(this, XXService.class);
            stopService(xmppServiceIntent);
        }
    }


}
