/*
 * Shows a bottom-anchored, full-width wheel picker over a caller-supplied list of strings and
 * reports the chosen one through StringPickCallback. makeDialog stores the callback and list, and
 * the list must be set before the dialog is first shown, because onCreate sizes the window and
 * then initView wraps the list in a wheel adapter. Pressing the button reads the current item's
 * text back through that adapter and hands it to the callback.
 */
package com.valnetec.yunpian.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.view.wheel.widget.WheelView;
import com.valnetec.yunpian.app.view.wheel.widget.adapters.ListArrayWheelAdapter;

import java.util.List;

public class StringPickDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private WheelView wheel_String;
    private TextView wheel_btn;

    private StringPickCallback callback;
    /**
     * Read only once, in initView, so replacing it through setMyData after the dialog is created
     * does not rebuild the wheel.
     */
    private List<String> myData;


    protected StringPickDialog(Context context) {
        super(context, R.style.FullHeightDialog);
        this.context = YunPianApplication.getApplication();
    }

    protected StringPickDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected StringPickDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setCallback(StringPickCallback callback) {
        this.callback = callback;
    }

    public void setMyData(List<String> mData) {
        this.myData = mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.string_pick_layout);

        /**
         * 获得窗体对象
         */
        Window dialogWindow = this.getWindow();
        /**
         * 获得窗体的属性
         */
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        /**
         * 底部显示，宽度铺满，高度自适应
         */
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Writing the edited params back is what makes the window apply the bottom gravity, full
        // width and content height.
        dialogWindow.setAttributes(lp);
        initView();
    }

    public static StringPickDialog makeDialog(Context context, @NonNull List<String> mData, StringPickCallback callback) {
        StringPickDialog tipDialog = new StringPickDialog(context);
        tipDialog.setCallback(callback);
        tipDialog.setMyData(mData);
        return tipDialog;
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        wheel_String = (WheelView) this.findViewById(R.id.wheel_string);
        wheel_btn = (TextView) this.findViewById(R.id.wheel_btn);
        wheel_btn.setOnClickListener(this);

        // The anonymous subclass shows each list element unchanged, so the text read back in
        // onClick is the original string.
        wheel_String.setViewAdapter(new com.valnetec.yunpian.app.view.wheel.widget.adapters.ListArrayWheelAdapter<String>(context, myData) {
            @Override
            protected String getItemText(String item) {
                return item;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            // The cast holds because initView installed a ListArrayWheelAdapter, and the wheel's
            // current index is turned back into text through it.
            ListArrayWheelAdapter<String> adapter = (ListArrayWheelAdapter<String>) wheel_String.getViewAdapter();
            CharSequence str = adapter.getItemText(wheel_String.getCurrentItem());
            callback.stringPickCallback(str.toString());
        }
        // Dismissal happens whether or not a callback is set, so the button always closes the
        // picker.
        dismiss();
    }

    public interface StringPickCallback {
        void stringPickCallback(String result);
    }
}
