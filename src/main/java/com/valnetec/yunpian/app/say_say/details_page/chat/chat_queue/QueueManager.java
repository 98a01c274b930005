/*
 * Holds outgoing chat content in first-in, first-out order: addContent appends to the tail, and
 * getAndRemoveContent takes from the head, returning null when the queue is empty.
 */
package com.valnetec.yunpian.app.say_say.details_page.chat.chat_queue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class QueueManager {
    private final String TAG = QueueManager.class.getName();
    /**
     * Static, so every QueueManager instance reads and writes this same list.
     */
    private static List<ContentElement> mSendQueue = new ArrayList<>();
    private final Integer MaxQueue = 100;

    /**
     * @return
     * true when add ok
     * false when queue full
     */
    public synchronized boolean addContent(ContentElement content){
        int queuesize = mSendQueue.size();
        if(queuesize > MaxQueue) {
            Log.d(TAG,"putInQueue send queue is full");
            return false;
        }
        mSendQueue.add(content);
        return true;

    }

    /**
     * @return
     * return null when queue is empty
     */
    public synchronized ContentElement getAndRemoveContent(){
        if(mSendQueue.size() == 0){
            return null;
        }
        // Index 0 is the oldest entry, because addContent always appends to the end.
        ContentElement content = mSendQueue.get(0);
        mSendQueue.remove(0);
        return content;
    }
}
