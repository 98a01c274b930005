package com.valnetec.yunpian.app.activity.detail;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.util.CommonUtil;

/**
 * Full-screen viewer for one image. The URL and image name come from the two ARG_ extras, and any
 * unhandled touch closes the screen.
 */
public class HeadImageDetailActivity extends ActionBarActivity {
    public static final String ARG_IMAGE_SRC_URL = "src_url";
    public static final String ARG_IMAGE_SRC_IMAGE_NAME = "image_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_head_image_detail);
        ImageView imageView = (ImageView) findViewById(R.id.head_image_detail);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The cast assumes the image view sits in a LinearLayout. Width and height are both set to
        // the screen width, so a 1080 px wide display gives a 1080x1080 square.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).width = metric.widthPixels;
        ((LinearLayout.LayoutParams) layoutParams).height = metric.widthPixels;
        imageView.setLayoutParams(layoutParams);
        String headImgUrl = getIntent().getStringExtra(ARG_IMAGE_SRC_URL);
        String headImgName = getIntent().getStringExtra(ARG_IMAGE_SRC_IMAGE_NAME);
        CommonUtil.loadImage(imageView ,headImgUrl ,headImgName);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This runs only for touches no child view consumed. Returning true marks the event as
        // handled.
        finish();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.head_image_detail, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
