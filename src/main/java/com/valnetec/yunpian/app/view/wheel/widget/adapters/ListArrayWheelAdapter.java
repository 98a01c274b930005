/*
 * Wheel text adapter backed by a List whose subclasses supply the text conversion. Items are read
 * by index, indexes outside the list yield null, and the count follows the list's current size.
 */
package com.valnetec.yunpian.app.view.wheel.widget.adapters;

import android.content.Context;

import java.util.List;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public abstract class ListArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
	protected List<T> dataItems;
    
    /**
     * Constructor
     * @param items the items
     */
    public ListArrayWheelAdapter(Context context, List<T> items) {
        super(context);
        
        // The list is kept by reference, so later changes to it show in the wheel.
        this.dataItems = items;
    }
    
    public CharSequence getItemText(int index) {
    	CharSequence result = null; 
        if (index >= 0 && index < dataItems.size()) {
            Object item = dataItems.get(index);
            // Calls the String overload with item.toString(), not the T overload; e.g. item 7
            // passes "7".
            Object objStr = getItemText(item.toString());
            if (objStr instanceof CharSequence) {
                result =  (CharSequence) objStr;
            } else {
                result = objStr.toString();
            }
        }
        return result;
    }
    
    public Object getItem(int index){
    	Object result = null;
    	if(index >= 0 && index < dataItems.size()){
    		result = dataItems.get(index);
    	}
    	return result;
    }
    
    public int getItemsCount() {
    	return dataItems.size();
    }
    
    protected abstract String getItemText(String str);
    
    protected abstract String getItemText(T item); 
}
