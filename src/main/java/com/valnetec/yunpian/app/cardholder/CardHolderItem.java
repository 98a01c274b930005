/*
 * Builds list entries for the card holder screen from raw card rows, and sorts them by sort key.
 * extract_card_values groups each bundle's ContentValues by card_id. extract_card_box_item
 * collapses one group into an entry, choosing fields by row type: the head image gives card_id and
 * image URL, the name row gives name and sort key, organization gives company and position, and
 * phone gives userPhone. compareTo orders entries by sort_key.
 */
package com.valnetec.yunpian.app.cardholder;

import android.content.ContentValues;

import com.valnetec.yunpian.app.network.CardBundleObject;

import java.util.ArrayList;
import java.util.HashMap;

public class CardHolderItem implements Comparable {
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
	public static CardHolderItem extract_card_box_item( ArrayList<ContentValues> allCardValues){
		CardHolderItem cardHolderItem = new CardHolderItem() ;
		// Unknown types are ignored, and a repeated type overwrites the earlier value, so the last
		// row of each type wins.
		for (ContentValues cv : allCardValues){
			int type = cv.getAsInteger("type") ;
			if( 1 == type){
				// Only the type 1 row supplies card_id, so a group without it gives an entry with
				// a null card_id.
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
			// Rows are appended in input order under their card_id. Ids A, B, A give A→[first,
			// third] and B→[second].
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
		CardHolderItem another_card = (CardHolderItem)another ; 
		// Maps String.compareTo's difference onto -1, 0 or 1. For example, "a" against "c" gives
		// -2, which becomes -1.
		return  ( this.sort_key.compareTo(another_card.sort_key) < 0)? -1 : ( this.sort_key.compareTo(another_card.sort_key) == 0)? 0 : 1 ;
	}

}
