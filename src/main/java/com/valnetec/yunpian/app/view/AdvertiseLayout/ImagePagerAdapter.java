/*
 * Supplies one image page per AdInfoEntity to the looping pager. Each page is an ImageView reused
 * through a holder kept as a tag, shows the entity's image, and carries the entity's url as a
 * second tag for the shared click listener.
 */
package com.valnetec.yunpian.app.view.AdvertiseLayout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.entity.AdInfoEntity;
import com.valnetec.yunpian.app.information.YYNewsListActivity;
import com.valnetec.yunpian.app.util.CommonUtil;

import java.util.List;

/**
 * ViewPager的Adapter.
 */
public class ImagePagerAdapter extends LoopAdapter<AdInfoEntity> {

	public ImagePagerAdapter(Context context, List<AdInfoEntity> imageIdList) {
		super(context, imageIdList);
	}

	@Override
	public View getView(int position, View view, ViewGroup container) {
		// Maps the pager position onto the list, so with looping on and 3 entries, position 7
		// reads entry 1.
		final AdInfoEntity entity = datas.get(getPosition(position));
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(R.id.tag_key_first, holder);
		} else {
			holder = (ViewHolder) view.getTag(R.id.tag_key_first);
		}
		// Set on every bind, not only on creation, so a reused view always carries the url of the
		// entry it now shows.
		view.setTag(R.id.tag_key_second, entity.url);
		if (clickListener != null) {
			view.setOnClickListener(clickListener);
		}
		CommonUtil.loadImage(holder.imageView, entity.image, R.color.app_d8d8d8, YYNewsListActivity.newsOptions);
		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}
}
