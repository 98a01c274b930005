/*
 * Message for a text TIMMessage whose summary joins its elements in order.
 */
package com.valnetec.yunpian.app.tim.model;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本消息（表情以文字形式随文本显示）
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem e = message.getElement(i);
            // The cast to TIMTextElem runs only for Text elements. Any other element adds "[表情]",
            // so text "hi", a face, then text "yo" give "hi[表情]yo".
            sb.append(e.getType() == TIMElemType.Text ? ((TIMTextElem) e).getText() : "[表情]");
        }
        return sb.toString();
    }
}
