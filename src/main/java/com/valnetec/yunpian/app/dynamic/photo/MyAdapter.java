/*
 * Binds image paths to grid cells where a tap toggles selection. The chosen paths are kept in one
 * static list shared by every adapter instance, capped at the count given to the constructor. Each
 * bind first resets the cell to its placeholder and unselected state, then reapplies the selected
 * look if the path is already in the list.
 */
package com.valnetec.yunpian.app.dynamic.photo;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.dynamic.http.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {

	/**
	 * Static, so selections survive across adapter instances and can be read by any code through
	 * MyAdapter.mSelectedImage; entries are image paths matched with equals.
	 */
	public static ArrayList<String> mSelectedImage = new ArrayList<String>();

	/**
	 * 文件夹路径
	 */
	private String mDirPath;
	private int mImagecount;

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath, int imagecount) {
		super(context, mDatas, itemLayoutId);
		this.mDirPath = dirPath;
		this.mImagecount = imagecount;

	}

	@Override
	public void convert(final ViewHolder helper, final String item) {
		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.photo_pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.photo_picture_unselected);
		// 设置图片
		helper.setImageByUrl(R.id.id_item_image, item);

		final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

		mImageView.setColorFilter(null);
		// 设置ImageView的点击事件
		mImageView.setOnClickListener(new View.OnClickListener() {
			// 选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v) {
				if (mSelectedImage.contains(item)) {
					mSelectedImage.remove(item);
					mSelect.setImageResource(R.drawable.photo_picture_unselected);
					mImageView.setColorFilter(null);
				} else {
					// With mImagecount 9 and nine paths chosen, a tenth tap only shows a toast;
					// with mImagecount 0, every add is refused.
					if (mSelectedImage.size() == mImagecount) {
						ToastUtil.showToast(v.getContext(),
								"最多只能选" + mImagecount + "张");
					} else {
						mSelectedImage.add(item);
						mSelect.setImageResource(R.drawable.photo_pictures_selected);
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			}
		});
		/**
		 * 已经选择过的图片，显示出选择过的效果
		 */
		if (mSelectedImage.contains(item)) {
			mSelect.setImageResource(R.drawable.photo_pictures_selected);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
	}
}
