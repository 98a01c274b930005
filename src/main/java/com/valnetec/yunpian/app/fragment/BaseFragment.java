/*
 * Base fragment that adds a back-press hook, which subclasses override to consume the event.
 */
package com.valnetec.yunpian.app.fragment;

import android.support.v4.app.Fragment;

/**
 * 基础Fragment
 */
public abstract class BaseFragment extends Fragment{
	
	/**
	 * 按下了back键
	 * @return true为有Fragment已处理该事件
	 */
	public boolean onBackPress(){
		return false;
	}
	
}
