/*
 * Contract a wheel view uses to get its item count, item and empty-item views, and to register
 * observers for data changes.
 */
package com.valnetec.yunpian.app.view.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {

	
    public int getItemsCount();
    
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    
    public View getItem(int index, View convertView, ViewGroup parent);
    
 
    public void registerDataSetObserver(DataSetObserver observer);
    
    
    public void unregisterDataSetObserver(DataSetObserver observer);
}
