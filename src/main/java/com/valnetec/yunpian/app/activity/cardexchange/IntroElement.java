/*
 * Holds one introduction's three parties (original, agency, aimed), each as a card id and a user
 * id, plus the message text and a state. It is Serializable, so IntroActivity can receive it as an
 * intent extra, and Cloneable for field-by-field copies. An agency user id of 0 is what
 * IntroActivity treats as a platform introduction.
 */
package com.valnetec.yunpian.app.activity.cardexchange;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class IntroElement implements Serializable  ,Cloneable{

    private String TAG = IntroElement.class.getName();
    private String mAgencyCardId;
    private int mAgencyUserId;
    private String mAimedCardId;
    private int mAimedUserId;
    private String mOriginalCardId;
    private int mOriginalUserId;
    private String mIntroContent;
    /**
     * A new element starts in state 0.
     */
    private int mIntroState = 0;

    @Override
    public Object clone(){
        Object object = null;
        try {
            object = super.clone();
        }catch (Exception e){
            Log.d(TAG,"clone e:" + e.getMessage());
        }
        return object;
    }

    public void setIntroContent(String introContent){
        mIntroContent = introContent;
    }

    public String getIntroContent(){
        return mIntroContent;
    }


    public void setOriginalCardId(String fromCardId){
        mOriginalCardId = fromCardId;
    }

    public void setAgencyCardId(String agencyCardId){
        mAgencyCardId = agencyCardId;
    }

    public void setAimedCardId(String finalCardId){
        mAimedCardId = finalCardId;
    }

    public void setOriginalUserId(int fromUserId){
        mOriginalUserId = fromUserId;
    }

    public void setAgencyUserId(int agencyUserId){
        mAgencyUserId = agencyUserId;
    }

    public void setAimedUserId(int finalUserId){
        mAimedUserId = finalUserId;
    }

    /**
     * Card id getters go through value, so they return an empty string instead of null. User id
     * getters return 0 when the id was never set.
     */
    public String getOriginalCardId(){
        return value(mOriginalCardId);
    }

    public String getAgencyCardId(){
        return value(mAgencyCardId);
    }

    public String getAimedCardId(){
        return value(mAimedCardId);
    }

    public int getOriginalUserId(){
        return mOriginalUserId;
    }

    public int getAgencyUserId(){
        return mAgencyUserId;
    }
    public int getAimedUserId(){
        return mAimedUserId;
    }

    public int getIntroState(){
        return mIntroState;
    }

    public void setIntroState(int state){
        mIntroState = state;
    }

    /**
     * Maps both null and the empty string to the empty string.
     */
    private String value(String value){
        return TextUtils.isEmpty(value)?"":value;
    }
}
