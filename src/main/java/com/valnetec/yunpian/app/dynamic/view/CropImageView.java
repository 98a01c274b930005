package com.valnetec.yunpian.app.dynamic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image under a crop frame of a fixed aspect ratio. The image is dragged and pinched
 * under the frame and always covers it; getCropImage returns what the frame holds, scaled to the
 * crop size given with the drawable.
 */
public class CropImageView extends View {

	private Drawable mDrawable;
	private int mCropWidth;
	private int mCropHeight;
	private final RectF mFrame = new RectF();
	private float mScale;
	private float mTransX;
	private float mTransY;
	private float mLastX;
	private float mLastY;
	private final Paint mShade = new Paint();
	private final Paint mBorder = new Paint();
	private final ScaleGestureDetector mScaleDetector;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShade.setColor(0x99000000);
		mBorder.setColor(Color.WHITE);
		mBorder.setStyle(Paint.Style.STROKE);
		mBorder.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float f = detector.getScaleFactor();
				mTransX = detector.getFocusX() - (detector.getFocusX() - mTransX) * f;
				mTransY = detector.getFocusY() - (detector.getFocusY() - mTransY) * f;
				mScale *= f;
				fitToFrame();
				return true;
			}
		});
	}

	/** The image to crop, and the size in pixels of the image getCropImage returns. */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		resetFrame(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		resetFrame(w, h);
	}

	/** A frame as large as fits in 90% of the view, the image centred and just covering it. */
	private void resetFrame(int w, int h) {
		if (mDrawable == null) {
			return;
		}
		if (w == 0 || h == 0) {
			w = mCropWidth;
			h = mCropHeight;
		}
		float fw = Math.min(w * 0.9f, h * 0.9f * mCropWidth / mCropHeight);
		float fh = fw * mCropHeight / mCropWidth;
		mFrame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
		int iw = mDrawable.getIntrinsicWidth();
		int ih = mDrawable.getIntrinsicHeight();
		mScale = Math.max(fw / iw, fh / ih);
		mTransX = mFrame.centerX() - iw * mScale / 2;
		mTransY = mFrame.centerY() - ih * mScale / 2;
		invalidate();
	}

	/** Keeps the image at least as large as the frame and covering it. */
	private void fitToFrame() {
		int iw = mDrawable.getIntrinsicWidth();
		int ih = mDrawable.getIntrinsicHeight();
		float min = Math.max(mFrame.width() / iw, mFrame.height() / ih);
		if (mScale < min) {
			mTransX = mFrame.centerX() - (mFrame.centerX() - mTransX) * min / mScale;
			mTransY = mFrame.centerY() - (mFrame.centerY() - mTransY) * min / mScale;
			mScale = min;
		}
		mTransX = Math.min(mFrame.left, Math.max(mFrame.right - iw * mScale, mTransX));
		mTransY = Math.min(mFrame.top, Math.max(mFrame.bottom - ih * mScale, mTransY));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
			mTransX += event.getX() - mLastX;
			mTransY += event.getY() - mLastY;
			fitToFrame();
		}
		int last = action == MotionEvent.ACTION_POINTER_UP ? (event.getActionIndex() == 0 ? 1 : 0) : 0;
		mLastX = event.getX(last);
		mLastY = event.getY(last);
		return true;
	}

	private void drawImage(Canvas canvas) {
		canvas.save();
		canvas.translate(mTransX, mTransY);
		canvas.scale(mScale, mScale);
		mDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		drawImage(canvas);
		Path shade = new Path();
		shade.setFillType(Path.FillType.EVEN_ODD);
		shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		shade.addRect(mFrame, Path.Direction.CW);
		canvas.drawPath(shade, mShade);
		canvas.drawRect(mFrame, mBorder);
	}

	/** What the frame shows, as a bitmap of the crop size. */
	public Bitmap getCropImage() {
		Bitmap out = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.scale(mCropWidth / mFrame.width(), mCropHeight / mFrame.height());
		canvas.translate(-mFrame.left, -mFrame.top);
		drawImage(canvas);
		return out;
	}
}
