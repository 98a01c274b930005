/*
 * Edits one card remark in a multi-line text box. It either adds a new remark or changes an
 * existing one, depending on the extras RemarkActivity sent. Saving from the menu checks the
 * length and writes through a CardRemark built from the card's head. It then finishes with
 * RESULT_OK so the list reloads, while text that fails the check shows a toast and keeps the
 * screen open. Leaving through the home button asks for confirmation first.
 */
package com.valnetec.yunpian.app.cardholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.util.CommonUtil;

public class RemarkEditActivity extends ActionBarActivity {

    private String mContent;
    private String mItemId;
    private String mCardId;
    /**
     * Longest remark accepted, counted in chars of the Java string.
     */
    private int MAX_CONTENT_LEN = 1000;
    private Handler mHandler;
    private EditText mEditRemark;
    private InputMethodManager mInputMethodManager;
    private CardRemark mCardRemark;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
        setContentView(R.layout.activity_remark_edit);
        Bundle bl = getIntent().getExtras();
        // Without extras there is no card to work on, so the activity closes before any field is
        // set.
        if(null == bl) {
            finish();
            return;
        }
        mCardId =  bl.getString(RemarkActivity.REMARK_CARDID);
        if (null == mCardRemark) {
        	CardHead cardHead = Card.getCardInfo(mCardId).getHead();
            mCardRemark = new CardRemark(cardHead);
        }
        // Both stay null when the editor is opened from the add menu item, and both are set when
        // it is opened to edit a row.
        mItemId = bl.getString(RemarkActivity.REMARK_ITEMID) ;
        mContent = bl.getString(RemarkActivity.REMARK_CONTENT);
        mEditRemark = (EditText)findViewById(R.id.iv_remark_edit);
        mEditRemark.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Prefills the box with the existing remark when editing.
        if (null != mContent) {
            mEditRemark.setText(mContent);
        }
        
        mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        mHandler = new Handler();
        // The soft keyboard is requested through the handler after a 500 ms delay, not directly
        // during onCreate.
        mHandler.postDelayed(new Runnable(){

            @Override
            public void run() {
                mInputMethodManager.showSoftInput(mEditRemark, 0);
            }}, 500);
        
    }

    // check content 
    private boolean checkContent (String content) {
        
        // Example: a 1000-char text passes and a 1001-char text fails. An empty string passes, so
        // an empty remark can be saved.
        if (null != content && content.length() <= MAX_CONTENT_LEN) {
            return true;
        }

        return false;
    }
    
    private void saveRemark() {
        String content = mEditRemark.getText().toString();
        if (checkContent(content)) {
            // Only two states act: both null adds a remark, and both set modifies one. If one is
            // set and the other null, nothing is saved.
            if (null == mContent && null == mItemId) {
                mCardRemark.addCardRemark(content);
            } else if (null != mContent && null != mItemId) {
                mCardRemark.modifyCardRemark(mCardId,mItemId,content);
            }
        } else {
            CommonUtil.showToast(R.string.remark_length_error, Toast.LENGTH_LONG);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_remark_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            showRetDialog();
        } else if (id == R.id.menu_save) {
            // The activity finishes with RESULT_OK once the content passes the check, so the
            // caller reloads. Rejected content keeps the screen open.
            saveRemark();
            if (checkContent(mEditRemark.getText().toString())) {
                setResult(RESULT_OK);
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Exit finishes with RESULT_OK without saving, so the list still reloads. Cancel only
     * dismisses the dialog and editing continues.
     */
    private void showRetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.remark_ret_message);
        builder.setTitle(R.string.remark_ret_title);
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }
}
