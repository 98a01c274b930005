/*
 * Owns the chat input bar. It builds a ChatMsg for the peer, creates one text and one voice input
 * that share it, and mounts the text input into rootView first. Each onChange from either input
 * swaps the mounted layout to the other one. The two input objects are created once and reused on
 * every swap.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.layout.input;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.xmpp.chat_message.ChatMsg;

/**
 * 输入内容管理类
 * 
 */
public class InputLayoutManager implements ExClickListener{

    private final String TAG = InputLayoutManager.class.getName();
    
    private ViewGroup mRootView;
    private AbstrInputLayout mLayout;
    private Context mCtx;
    private String mPeerCardId;
    
    private ChatMsg mChatMsg;

    private AbstrInputLayout mTextLayout;
    private AbstrInputLayout mVoiceLayout;
    
    /**
     * 
     * @param context
     * @param rootView
     * @param peerCardId 对端的名片id，用来获取owner，来创建chatMsg
     */
    public InputLayoutManager(Context context, ViewGroup rootView, String peerCardId) {
        mCtx = context;
        mRootView = rootView;
        mPeerCardId = peerCardId;
        
        // initChatMsg must run first, since both inputs are handed mChatMsg as they are built.
        initChatMsg();
        initTextInput();
        initVoiceInput();
        mountLayout(mTextLayout);
    }
    

    /**
     * 初始化Chatmsg，用来发送消息
     */
    private void initChatMsg() {
        try {
            Log.d(TAG, "initChatMsg mPeerCardId:" + mPeerCardId);
            // The platform's own id string maps to owner 0; any other id is looked up as a card.
            if (mPeerCardId.equals(mCtx.getString(R.string.saysay_paltform))){
                mChatMsg =  new ChatMsg(mCtx, 0);
            }else {
                Card card = Card.getCardInfo(mPeerCardId);
                int ownerId = card.getOwner();
                Log.d(TAG, "initChatMsg ownerId:" + ownerId);
                mChatMsg = new ChatMsg(mCtx, ownerId);
            }
        }catch (Exception e){
            
        }
    }


    private void initTextInput(){
        AbstrInputLayout textLayout = new TextInput(mCtx, this);
        textLayout.setChatMsg(mChatMsg);
        mTextLayout = textLayout;
        
    }
    
    private void initVoiceInput(){
        AbstrInputLayout voiceLayout = new VoiceInput(mCtx, this);
        voiceLayout.setChatMsg(mChatMsg);
        mVoiceLayout = voiceLayout;
    }
    
    private void mountLayout(AbstrInputLayout layout){
        mLayout = layout;
        // All existing children are removed first, so the root only ever shows the current layout.
        mRootView.removeAllViews();
        mRootView.addView(layout.inflateView());
        mRootView.invalidate();
    }

    @Override
    public void onChange() {
        switchLayout();
        
    }
    
    private void switchLayout(){
        // Toggles on the current layout id: text mounts voice and voice mounts text. Any other id
        // leaves the current layout in place.
        int curId = mLayout.getLayoutId();
        if (curId == INPUT_TEXT){
            mountLayout(mVoiceLayout);
        } else if (INPUT_VOICE == curId){
            mountLayout(mTextLayout);
        }
        
    }

    public static final int INPUT_TEXT = 0;
    public static final int INPUT_VOICE = 1;

    /**
     * Only the text input keeps a draft, so saving and restoring go to mTextLayout whichever
     * layout is mounted.
     */
    public void saveInfo() {
        if (mTextLayout instanceof TextInput) {
            TextInput textInput = (TextInput) mTextLayout;
            textInput.saveTemp();
        }
    }

    public void restore() {
        if (mTextLayout instanceof TextInput) {
            TextInput textInput = (TextInput) mTextLayout;
            textInput.restore();
        }
    }
    
}
