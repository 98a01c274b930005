/*
 * Builds the long-press menu for a chat picture. The menu is a two-item list: the first item shows
 * a save toast, and the second deletes the message through the model's worker and confirms with a
 * toast.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.view.alert_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.say_say.details_page.chat.model.PicShowModel;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.valnetec.yunpian.app.util.YunAlterDialog;

/**
 * 聊天界面的图片 点击进入后弹出的Dialog界面
 * 
 */
public class PhotoPopDialog extends YunAlterDialog{
	
	public PhotoPopDialog(Context ctx, final PicShowModel picModel){
		super(ctx);
		//菜单项：保存、删除
		String[] menu = new String[] { ctx.getString(R.string.save), ctx.getString(R.string.delete) };
		setItems(menu, new DialogInterface.OnClickListener()
        { 
            @Override 
            public void onClick(DialogInterface dialogInterface, int which)
            {                
                // The which index follows the order of the menu array, so 0 is save and 1 is
                // delete; reordering the array means changing these tests too.
                if(0 == which) 
                {
                	//TODO 保存图片到指定的文件夹
                	CommonUtil.showToast(R.string.save_success, Toast.LENGTH_SHORT);
                }
                else if(1 == which)
                {
                	// Deletion is keyed by the message row id; when the model's worker is a
                	// ChatDBWorker, this becomes a valid = 0 update rather than a row removal.
                	picModel.getWorker().delete(picModel.getId());
                	CommonUtil.showToast(R.string.delete_success, Toast.LENGTH_SHORT);
                }
                
            }
        });   
	}
}
