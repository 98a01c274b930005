/*
 * Wraps a list of Child rows with bounds-tolerant lookup.
 */
package com.valnetec.yunpian.app.entity;

import java.util.ArrayList;

public class Children {
	private ArrayList<Child> mChildList;
	
	public Children() {
		mChildList = new ArrayList<Child>();
	}
	
	public int getChildSize() {
		return mChildList.size();
	}
	
	/**
	 * Indexes at or past the end return null; negative indexes still reach ArrayList.get, which
	 * throws.
	 */
	public Child getChild(int location) {
		return (location >= mChildList.size() ? null : mChildList.get(location));
	}
	
	public void clear() {
		mChildList.clear();
	}
	
	public void addChild(Child c) {
		mChildList.add(c);
	}
	
	/**
	 * Returns the backing list itself, so changes made through it show here.
	 */
	public ArrayList<Child> getChildList() {
		return mChildList;
	}
}
