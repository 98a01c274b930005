/*
 * Shows a one-item long-press menu for a voice message; its only action deletes the message
 * through the model's worker and confirms with a toast.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.ChatModel;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.YunAlterDialog;

/**
 * 语音消息长按弹出的菜单
 * 
 */
public class VoicePopDialog extends YunAlterDialog{

	public VoicePopDialog(Context ctx,final ChatModel voiceShowModel){
		super(ctx);
		//菜单项：删除
		String[] menu = new String[] {  ctx.getString(R.string.delete) };
		setItems(menu, new DialogInterface.OnClickListener()
        { 
            @Override 
            public void onClick(DialogInterface dialogInterface, int which)
            {                
                // With a single menu entry, only index 0 can trigger deletion; the model is typed
                // as a plain ChatModel because only its worker and id are used.
                if(0 == which) 
                {
                	voiceShowModel.getWorker().delete(voiceShowModel.getId());
                	CommonUtil.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                }
                
            }
        });   
		
	}
}
