/*
 * Lets the user pick a card template from a list and returns its name to the calling activity. The
 * adapter receives the screen metrics and this activity as its listener. Choosing a template calls
 * onSelectTemplate, which sets an OK result carrying the name and closes the screen.
 */
package com.valnetec.yunpian.app.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.adapter.CardTemplateAdapter;
import com.valnetec.yunpian.app.common.BaseActivity;
import com.valnetec.yunpian.app.util.ToolBarUtil;

/**
 * 类 名 称：SelectCardTemplateActivity<br>
 * 类 描 述：选择名片模板<br>
 */
public class SelectCardTemplateActivity extends  BaseActivity implements CardTemplateAdapter.OnCardTemplateListener {

    private static final String TAG = SelectCardTemplateActivity.class.getSimpleName();

    /**
     * Result extra key under which the chosen template name is returned.
     */
    public static String TEMPLATE_NAME_PARA = "tempalte_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_card_template);
        ToolBarUtil.setToolBar(this);
        DisplayMetrics metric = new DisplayMetrics();
        // The screen size is measured before the adapter is built, because the adapter takes the
        // metrics as a constructor argument.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        ListView listView = (ListView) findViewById(R.id.card_template_container);
        listView.setAdapter(new CardTemplateAdapter(this, metric,this));
        
    }
    



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_card_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED unless a template was chosen first.
        if(item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }


    /**
     * A request for template detail is accepted but does nothing here.
     */
    @Override
    public void onShowTemplateDetail(int templateLayoutId) {
       
    }

    @Override
    public void onSelectTemplate(String templateLayoutName) {
        Log.d(TAG,"templateLayoutName:" + templateLayoutName);
        Intent intent = new Intent();
        intent.putExtra(TEMPLATE_NAME_PARA,templateLayoutName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
