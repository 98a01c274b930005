/*
 * Holds the card-level fields that every item of one card shares (holder, owner, card id, mirror
 * card id, face) and carries them between components through Parcelable or Serializable. CardItem
 * copies these fields into each new item it builds, so all items of a card match their head.
 */
package com.valnetec.yunpian.app.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CardHead implements Serializable,Parcelable{
    public int mHolder;
    public int mOwner;
	public String mCardId;
	public String mMirrorCardId;
    public int mFace;

    public CardHead(){}

    /**
     * Only an item of type 1 can seed a head. Any other type throws IllegalArgumentException.
     */
    public CardHead(CardItem cardItem){
        if(cardItem.type != 1){
            throw new IllegalArgumentException("cardItem type 不为 1");
        }
        else{
            this.mHolder = cardItem.holder;
            this.mOwner = cardItem.owner;
            this.mCardId = cardItem.card_id;
            this.mMirrorCardId = cardItem.mirror_card_id;
            this.mFace = cardItem.face;
        }
    }

    public CardHead(int holder,int owner,String card_id,String mirror_card_id,int face){
        this.mHolder = holder;
        this.mOwner = owner;
        this.mCardId = card_id;
        this.mMirrorCardId = mirror_card_id;
        this.mFace = face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, because a Parcel
        // stores no field names.
        dest.writeInt(this.mHolder);
        dest.writeInt(this.mOwner);
        dest.writeString(this.mCardId);
        dest.writeString(this.mMirrorCardId);
        dest.writeInt(this.mFace);
    }

    public static final Parcelable.Creator<CardHead> CREATOR = new Parcelable.Creator<CardHead>() {
        @Override
        public CardHead createFromParcel(Parcel source) {
            return new CardHead(source);
        }

        @Override
        public CardHead[] newArray(int size) {
            return new CardHead[size];
        }
    };

    /**
     * Reads the fields in exactly the order that writeToParcel wrote them.
     */
    protected CardHead(Parcel in) {
        this.mHolder = in.readInt();
        this.mOwner = in.readInt();
        this.mCardId = in.readString();
        this.mMirrorCardId = in.readString();
        this.mFace = in.readInt();
    }
}
