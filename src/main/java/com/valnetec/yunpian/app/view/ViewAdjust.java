/*
 * Builds RelativeLayout parameters for one view in code, passing the given sizes and margins
 * through DisplayUtil.tranferPx, and can set the text size when the view is a TextView. Calls must
 * come in order: an adjustLayout overload creates fresh parameters, the rule methods add to them,
 * and setAdjustLayout applies them. A later adjustLayout call drops earlier rules.
 */
package com.valnetec.yunpian.app.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.valnetec.yunpian.app.util.DisplayUtil;

public class ViewAdjust {
	/**
	 * These values are this class's own sentinels: getTransferPx maps -1 to
	 * LayoutParams.WRAP_CONTENT and -2 to LayoutParams.MATCH_PARENT. Because of this, passing
	 * LayoutParams.MATCH_PARENT (-1) here gives wrap content.
	 */
	public static int WRAP_CONTENT = -1;
	public static int MATCH_CONTENT = -2;
	private Context mCtx;
	private View mView;
	/**
	 * These are indices into mMargin, in the order setMargins expects.
	 */
	private static int left = 0;
	private static int top = 1;
	private static int right = 2;
	private static int bottom = 3;
	private int[] mMargin = {0, 0, 0, 0};
	
	private LayoutParams mLayoutParams;

	public ViewAdjust(Context context, View view){
		mCtx = context;
		mView = view;
	}
	
	public void adjustLayout(int w, int h){
		mLayoutParams = getLayoutWHParams(w, h);
    }
	
	public void adjustLayout(int w, int h, int marginLeft, int marginTop, int marginRight, int marginBottom){
		mLayoutParams = getLayoutWHParams(w, h);
		calcMargins(marginLeft, marginTop, marginRight, marginBottom);
		mLayoutParams.setMargins(mMargin[left], mMargin[top], mMargin[right], mMargin[bottom]);
    }
	
	public void setAdjustLayout(){
		// Passes null if no adjustLayout call came first.
		mView.setLayoutParams(mLayoutParams);
	}
	
	/**
	 * The converted value is applied as raw pixels, whereas adjustTextSizeSp skips conversion and
	 * sets sp. Both methods throw ClassCastException for a non-TextView.
	 */
	public void adjustTextSize(int textSizePx){
		int sizePx = DisplayUtil.tranferPx(mCtx, textSizePx);
	    ((TextView)mView).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
	}
	
	public void adjustTextSizeSp(int textSizeSp){
		((TextView)mView).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
	}
	
	private void calcMargins(int leftPx, int topPx, int rightPx, int bottomPx){
		mMargin[left] = DisplayUtil.tranferPx(mCtx, leftPx);
		mMargin[top] = DisplayUtil.tranferPx(mCtx, topPx);
		mMargin[right] = DisplayUtil.tranferPx(mCtx, rightPx);
		mMargin[bottom] = DisplayUtil.tranferPx(mCtx, bottomPx);
	}

	private LayoutParams getLayoutWHParams(int w, int h) {
		int width = getTransferPx(w);
		int height = getTransferPx(h);
		return new LayoutParams(width, height);
	}
	
	private int getTransferPx(int lenPx){
		// Any other value, including 0, goes through tranferPx.
		return WRAP_CONTENT == lenPx ? LayoutParams.WRAP_CONTENT : MATCH_CONTENT == lenPx ? LayoutParams.MATCH_PARENT : DisplayUtil.tranferPx(mCtx, lenPx);
	}
	
	public void addRuleRightOf(int resurceId){
		// Each rule method does nothing until adjustLayout has run, and the rules only take effect
		// under a RelativeLayout parent.
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.RIGHT_OF, resurceId);
		}
	}
	
	public void addRuleLeftOf(int resurceId){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.LEFT_OF, resurceId);
		}
	}
	
	public void addRuleBelowOf(int resurceId){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.BELOW, resurceId);
		}
	}
	
	public void addAlignBottom(int resId){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, resId);
		}
	}
	
	public void alignTop(int resId){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.ALIGN_TOP, resId);
		}
	}
	
	public void alignRight(int resId){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, resId);
		}
	}
	
	public void addCenterVertical(){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		}
	}
	
	public void addCenterHorizontal(){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
	}
	
	public void addAlignParentLeft(){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
	}
	
	public void addAlignParentRight(){
		if(mLayoutParams != null){
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
	}
}
