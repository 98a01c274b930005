/*
 * Shows the long-press menu for a text message, offering copy and delete. Copy passes the message
 * content to the inherited copy helper; delete hands the row id to the model's worker and then
 * shows a toast.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.TextShowModel;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.YunAlterDialog;

/**
 * 文本信息长按弹出的菜单
 *
 */
public class TextPopDialog extends YunAlterDialog{

	public TextPopDialog(Context ctx,final TextShowModel textModel){
		super(ctx);
		//菜单项：复制、删除
		String[] menu = new String[] { ctx.getString(R.string.copy), ctx.getString(R.string.delete) };
		setItems(menu, new DialogInterface.OnClickListener()
        { 
            @Override 
            public void onClick(DialogInterface dialogInterface, int which)
            {                
                // Index 0 is the copy item and 1 is delete, matching the array built above.
                if(0 == which) 
                    copy(textModel.getContent());
                else if(1 == which)
                {
                	textModel.getWorker().delete(textModel.getId());
                	CommonUtil.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                }
            }
        });   
		
	}
}
