/*
 * Shows the current account name and a red "log out" button, and opens ChangePwdActivity from the
 * password row. Logout is handed entirely to AccountManager.logout with the current account and a
 * null second argument. This screen does not finish itself after that call.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cengalabs.flatui.views.FlatButton;
import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.account.Account;
import com.valnetec.yunpian.app.account.AccountManager;
import com.valnetec.yunpian.app.activity.loginandregist.ChangePwdActivity;
import com.valnetec.yunpian.app.annotation.Click;
import com.valnetec.yunpian.app.annotation.Id;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.LogUtil;
import com.valnetec.yunpian.app.util.ToolBarUtil;

public class MyAccountActivity extends BaseActivity{

    public static String CONFLICT_LOGOUT = "conflict_logout";

    @Id
    private FlatButton fbLogout;
    @Id
    private TextView tvCurrentAccName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        ToolBarUtil.setToolBar(this);
        // Takes the name from the application's current account.
        tvCurrentAccName.setText(YunPianApplication.getApplication().getAccount().getName());
        fbLogout.setText("退出登录");
        fbLogout.setTextColor(getResources().getColor(R.color.app_color_red));
    }

    @Click(viewId = R.id.rlChangePwdContainer)
    private void changePwd(View view){
        Intent intent = new Intent(this, ChangePwdActivity.class);
        startActivity(intent);
    }

    @Click(viewId = R.id.fbLogout)
    private void logOut(View view){
        Account account = YunPianApplication.getApplication().getAccount();
        LogUtil.d("logout because user command");
        // Only logs the reason and delegates; any navigation after logout is left to
        // AccountManager.
        AccountManager.logout(account, null);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        int id = item.getItemId();
        // The home arrow closes the screen and returns true without calling the superclass.
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }




}
