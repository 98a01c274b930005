/*
 * Background service that refreshes the stored news digest. On a start command, at most once per
 * two seconds, it collects up to five channels and runs a RepeatRunnable on a shared three-thread
 * pool, passing this service as its callback. When setData receives at least five articles, it
 * saves them to the database as JSON, calls YYNewSManager.alarmManagerTime, and posts a success
 * event tagged YY_NEWS_REFRESH on EventBus.
 */
package com.valnetec.yunpian.app.information;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valnetec.yunpian.app.entity.NewsCategoryChildEntity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.simple.eventbus.EventBus;

public class YYNewsService extends Service implements RepeatRunnable.RunnableCallBack {
	public static long refreshMill = 0;
	public static ExecutorService executor = Executors.newFixedThreadPool(3);


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// refreshMill is static, so the two-second window holds across service instances; for
		// example, a start 1500 ms after an accepted one runs nothing.
		if (System.currentTimeMillis() - refreshMill > 2000) {
			refreshMill = System.currentTimeMillis();
			ArrayList<NewsCategoryChildEntity.Channel_items> channel_item = getChannelItems();
			if (channel_item != null) {
				executor.execute(new RepeatRunnable(this, channel_item, false, false));
			}
		}

		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	@Override
	public void setData(ArrayList<InfoInterface.ArticleCategory.ArticleInfo> list) {
		// With fewer than five articles the stored data, the alarm and the event are all left
		// untouched.
		if (list != null && !list.isEmpty() && list.size() >= 5) {
			String dataJson = YYNewSManager.NewsToJson(list);
			YYNewSManager.saveNewsToDb(dataJson);
			YYNewSManager.alarmManagerTime();

			EventBus.getDefault().post("success","YY_NEWS_REFRESH");
		}
	}

	/**
	 *  取每个子分类的第一个频道，直到已取满 5 个
	 * @return 没有子分类时为 null
	 */
	private ArrayList<NewsCategoryChildEntity.Channel_items> getChannelItems() {
		ArrayList<NewsCategoryChildEntity> list = YYNewSManager.getChildCategory();

		if (list == null || list.isEmpty()) {
			return null;
		}

		ArrayList<NewsCategoryChildEntity.Channel_items> channel_items = new ArrayList<>();
		for (NewsCategoryChildEntity entity : list) {
			if (entity.channel_items != null && !entity.channel_items.isEmpty()
					&& channel_items.size() < 5) {
				NewsCategoryChildEntity.Channel_items item = entity.channel_items.get(0);
				// Records the owning category's id on the channel item itself.
				item.parentId = entity.id;
				channel_items.add(item);
			}
		}

		return channel_items;
	}

}
