/*
 * Starts the remote sync service whenever a broadcast arrives whose action matches the
 * sync_alarm_action string resource.
 */
package com.valnetec.yunpian.app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnetec.yunpian.app.R;

public class RemoteSyncAlarmReceiver extends BroadcastReceiver {
	
    private static final String TAG = RemoteSyncAlarmReceiver.class.getSimpleName();

    /**
     * Because this is static, it counts matching broadcasts for the life of the process. It is
     * used only in the log line.
     */
    private static int count = 0;

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent != null &&
                intent.getAction().equals(ctx.getResources().getString(R.string.sync_alarm_action))) {
			Log.i(TAG,"receive sync alarm count= "+count++);
            RemoteSyncService.startActionSync(ctx);
		}
	}
	
}
