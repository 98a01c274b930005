/*
 * Draws 27 labels, A to Z then #, in equal-height cells over the view's full height, and maps each
 * touch's y to one of those cells. mChoose holds the touched cell, or -1 for none. It gives that
 * letter the darker colour in onDraw and stops repeat reports while the finger stays in one cell.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z index beside a list: touching or sliding over a letter reports it to the listener and
 * shows it large in the given TextView until the finger lifts.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;
	private TextView mTextView;
	private int mChoose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The TextView showing the touched letter; the densities size the letters drawn here. */
	public void setTextView(TextView textView, float density, float scaledDensity) {
		mTextView = textView;
		mPaint.setTextSize(12 * scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLACK : Color.GRAY);
			// The baseline sits half a text size below the cell's centre: in a 540 px view the
			// cells are 20 px, so cell 2 with 36 px text has its baseline at 40 + 28 = 68.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Lifting or cancelling clears the choice and hides the big letter, so the next touch
		// reports a letter again even if it is the same one.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Cell from position: y 100 in a 540 px view gives 100 / 540 * 27 = 5, the letter F. The
		// cast truncates towards zero, so a y slightly above the top still gives 0, while a y at
		// or below the bottom gives 27 or more.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Indexes out of range are ignored and the last valid choice stays shown.
		if (index != mChoose && index >= 0 && index < LETTERS.length) {
			mChoose = index;
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Always consumes the event, including the down, so this view keeps receiving the moves
		// and the up of the gesture.
		return true;
	}
}
