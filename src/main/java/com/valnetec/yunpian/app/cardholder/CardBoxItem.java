/*
 * Groups raw card rows by card id and folds one card's rows into a single flat entry that can be
 * sorted. extract_card_values buckets each bundle's ContentValues under its card_id.
 * extract_card_box_item then reads one bucket, picking fields by each row's type. compareTo orders
 * entries by sort_key, so Collections.sort gives string order.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.ContentValues;

import com.valnetec.yunpian.app.network.CardBundleObject;

import java.util.ArrayList;
import java.util.HashMap;

public class CardBoxItem implements Comparable {
	public String card_id;
	public int flag;
	public String headImgUrl;
	public String userPhone;
	public String companyName;
	public String name;
	public String position;
	public String sort_key;
	public int industry;
	
	// item types: 1 head image, 10 name, 11 organization, 30 phone
	public static CardBoxItem extract_card_box_item( ArrayList<ContentValues> allCardValues){
		CardBoxItem cardHolderItem = new CardBoxItem() ;
		// Rows of any other type are skipped. When several rows share a type, the later row
		// overwrites the earlier one, so the result depends on list order.
		for (ContentValues cv : allCardValues){
			int type = cv.getAsInteger("type") ;
			if( 1 == type){
				// card_id is only set from the type 1 row, so a bucket without one yields an item
				// whose card_id is null.
				cardHolderItem.card_id = cv.getAsString("card_id");
				cardHolderItem.headImgUrl = cv.getAsString("data0");
			} else if( 10 == type){
				cardHolderItem.name = cv.getAsString( "data0") ;
				cardHolderItem.sort_key= cv.getAsString("data1") ;
			} else if( 11 == type){
				cardHolderItem.companyName = cv.getAsString( "data0") ;
				cardHolderItem.position = cv.getAsString("data2") ;
			}else if( 30 == type){
				cardHolderItem.userPhone = cv.getAsString( "data0") ;
			} 
		}
		
		return cardHolderItem ;
	}
	
	public static HashMap<String, ArrayList<ContentValues> >  extract_card_values ( ArrayList<CardBundleObject> allCards ){
		HashMap<String, ArrayList<ContentValues> > cardItemSet = new HashMap<String, ArrayList<ContentValues> >() ;
		for( CardBundleObject cb : allCards ){
			ContentValues cv = cb.getCotentValues() ;
			String card_id = cv.getAsString("card_id") ;
			// The first row for an id creates its list, and later rows with that id are appended
			// in input order. For example, ids A, B, A give A→[row1, row3] and B→[row2].
			if( cardItemSet.containsKey(card_id)){
				cardItemSet.get(card_id).add(cv) ;
			}else {
				ArrayList<ContentValues> cardItems = new ArrayList<ContentValues>();
				cardItems.add(cv);
				cardItemSet.put(card_id, cardItems) ;
			}
		}
		return cardItemSet ;
	}
	
	@Override
	public int compareTo(Object another) {
		CardBoxItem another_card = (CardBoxItem)another ; 
		// Reduces the signed result of String.compareTo to -1, 0 or 1. For example, "d" against
		// "a" gives 3, which becomes 1.
		return  ( this.sort_key.compareTo(another_card.sort_key) < 0)? -1 : ( this.sort_key.compareTo(another_card.sort_key) == 0)? 0 : 1 ;
	}

}
