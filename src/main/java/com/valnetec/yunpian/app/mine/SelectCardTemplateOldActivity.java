/*
 * Lists card templates and returns the one the user picks to the caller. CardTemplateAdapter fills
 * the list and calls back into this activity, either to select a template directly or to open
 * CardTemplateDetailActivity. A confirmed detail result arrives as a layout id, is turned back
 * into a name and takes the same onSelectTemplate path. That path finishes with RESULT_OK,
 * carrying both the layout name and its resource id.
 */
package com.valnetec.yunpian.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.valnetec.yunpian.app.R;

public class SelectCardTemplateOldActivity extends ActionBarActivity implements CardTemplateAdapter.OnCardTemplateListener {
    private static final String TAG = SelectCardTemplateOldActivity.class.getSimpleName();
    /**
     * Request code for the template detail screen, checked in onActivityResult.
     */
    public static final int REQUEST_SHOW_TEMPLATE_DETAIL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_card_template);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        ListView gridview = (ListView)findViewById(R.id.card_template_container);
        // The adapter gets the screen metrics for sizing and this activity as its listener.
        gridview.setAdapter(new CardTemplateAdapter(this, metric, this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_card_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        if (REQUEST_SHOW_TEMPLATE_DETAIL == request && Activity.RESULT_OK == result)
        {
            // getResourceEntryName throws Resources.NotFoundException if the extra is missing and
            // the -1 default is used.
            int templateLayoutId = data.getIntExtra("template_id", -1);
            String templateLayoutName = this.getResources().getResourceEntryName(templateLayoutId);
            onSelectTemplate(templateLayoutName);
        }
    }

    @Override
    public void onSelectTemplate(String templateLayoutName) {
        Log.d(TAG, "templateLayoutName:" + templateLayoutName);
        Intent intent = new Intent();
        intent.putExtra(CardShowDetailActivity.TEMPLATE_NAME_PARA, templateLayoutName);
        // getIdentifier returns 0 when no layout has this name, so the caller then receives 0 as
        // template_id.
        int templateId = this.getResources().getIdentifier(templateLayoutName, "layout", this.getPackageName());
        Log.d(TAG, "templateLayoutId:" + templateId);
        intent.putExtra("template_id", templateId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onShowTemplateDetail(int templateLayoutId) {
        Intent intent = new Intent();
        // onActivityResult reads the chosen template back from this same "template_id" key.
        intent.putExtra("template_id", templateLayoutId);
        intent.setClass(this, CardTemplateDetailActivity.class);
        startActivityForResult(intent, REQUEST_SHOW_TEMPLATE_DETAIL);
    }
}
