/*
 * Binds a Card's name, company, contact and address entries to editable rows inside the view
 * groups of a CardEditorFragment.EditViewHolder, writes each edit straight back into its Entry,
 * and saves the card on a background thread. setEditViewHolder must be called before setData or
 * addEntry, because bindData, bindEntry and addEntry read mEditViewHolder, which starts null. Each
 * row's remove icon carries an EntryIdentifier tag, which remove_entry_listener uses to delete the
 * row and its entry. Text watchers set mIsChanged, which isChange reports and reset clears;
 * startSave runs saveData on a new thread and reports back through a Handler message.
 */
package com.valnetec.yunpian.app.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnetec.yunpian.app.R;
import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.Entry;
import com.valnetec.yunpian.app.dynamic.http.bean.ReleaseDynamicStatusBean;
import com.valnetec.yunpian.app.dynamic.http.providers.ProviderFactory;
import com.valnetec.yunpian.app.dynamic.http.web.ErrorEnum;
import com.valnetec.yunpian.app.dynamic.http.web.OnReceiveListener;
import com.valnetec.yunpian.app.dynamic.http.web.YunMoFangServiceApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * CardEditor是管理联系人编辑模块的类。
 *编辑用户名
 *添加删除电话号码，email等信息
 */
public class CardEditor {

    private static final String TAG = CardEditor.class.getSimpleName();

    /**
     * Set by the text watchers in this class once the user edits something. Binding the stored
     * values does not set it, because each watcher is attached after its setText call.
     */
    private boolean mIsChanged = false;  // 是否被修改

    private Card mCard;
    private CardEditorFragment.EditViewHolder mEditViewHolder = null;

    private LayoutInflater mInflater;
    private CardEditorFragment mParent;

    private boolean mIsSetPrimaryFlag = false;

    /**
     * Reads the EntryIdentifier from the tapped icon's tag, removes that row from its parent and
     * deletes the entry.
     */
    private View.OnClickListener remove_entry_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntryIdentifier identifier = (EntryIdentifier)v.getTag();
            if (identifier != null) {
                int mimeType = identifier.entry.getType();
                identifier.mParentView.removeView(identifier.mView);
                identifier.entry.delete();

                Log.d(TAG, "remove entry, label=" + identifier.entry.mLabel + " id=" + identifier.entry.getId());

                // 如果是公司信息，要把三个view都删除,地址信息也是一样
                if (11 == mimeType || 34 == mimeType) {
                    // Matching rows are collected first and removed after the loop, because
                    // removing children while indexing up to childCount would shift the indices.
                    ArrayList<ViewGroup> deletedViews = new ArrayList<>();
                    int childCount = identifier.mParentView.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        ViewGroup view = (ViewGroup) identifier.mParentView.getChildAt(i);
                        ImageView removeIcon = (ImageView) view.findViewById(R.id.editor_remove);
                        if (removeIcon == null) {
                            Log.e(TAG, "removeIcon is null");
                            continue;
                        }

                        EntryIdentifier tempIdentifier = (EntryIdentifier) removeIcon.getTag();
                        if (tempIdentifier.entry.getId() == identifier.entry.getId()) {
                            deletedViews.add(view);
                        }
                    }

                    for (ViewGroup view : deletedViews) {
                        identifier.mParentView.removeView(view);
                    }
                }
            }
        }
    };


    /**
     *构造函数
     * @param context 上下文
     * @param parent 父对象
     */
    public CardEditor(Context context, CardEditorFragment parent) {
        mParent = parent;
        mInflater = LayoutInflater.from(context);
    }

    public Card getmCard() {
        return mCard;
    }

    public void setmCard(Card mCard) {
        this.mCard = mCard;
    }

    /**
     * 从数据库中获取数据，并把数据显示出来
     * @param card 联系人对象
     */
    public void setData (Card card) {
        mCard = card;
        mCard.assembleData(true);
        bindData();
    }

    /** 绑定数据 */
    private void bindData() {
        Log.d(TAG, "bindData");
        mEditViewHolder.mNameView.setText(mCard.getName());
        mEditViewHolder.mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mIsChanged = true;
            }
        });

        // The three groups are emptied first, so calling setData again rebuilds the rows instead
        // of appending duplicates.
        mEditViewHolder.mContactInfoViewGroup.removeAllViews();
        mEditViewHolder.mAddressInfoViewGroup.removeAllViews();
        mEditViewHolder.mCompanyInfoViewGroup.removeAllViews();

        // 绑定公司信息
        for (Entry entry : mCard.mCompanyEntries) {
            addCompanyInfoEntry(entry);
        }

        // 绑定联系方式
        boolean isMobileNameRepeat = false;
        // Only the first type-30 entry whose value equals the current user's name is bound with
        // its remove icon GONE, which bindEntry also uses to disable editing. For example, with
        // name "x" and two type-30 entries both "x", the first row is locked and the second stays
        // editable and removable.
        String name = YunPianApplication.getApplication().getUser_2().getName();
        for (Entry entry : mCard.mContactEntries) {
            if (30 == entry.getType()
                           && !TextUtils.isEmpty(name) && name.equals(entry.mValue) && !isMobileNameRepeat) {
                bindEntry(entry, entry.getType(), 1, mEditViewHolder.mContactInfoViewGroup, View.GONE);
                isMobileNameRepeat = true;
            }else {
                bindEntry(entry, entry.getType(), 1, mEditViewHolder.mContactInfoViewGroup, View.VISIBLE);
            }
        }

        // 绑定地址信息
        for (Entry entry : mCard.mAddressEntries) {
            addAddressInfoEntry(entry);
        }
    }

    /**
     * 新增加或者显示新的公司信息
     * @param entry 名片实体
     */
    private void addCompanyInfoEntry(Entry entry) {

        // One Entry fills three rows, with valueIndex 1, 2 and 3 reading mValue, mSecondValue and
        // mThirdValue. Only the first row shows a remove icon; INVISIBLE still keeps the icon's
        // space on the other rows.
        bindEntry(entry, 11, 1, mEditViewHolder.mCompanyInfoViewGroup, View.VISIBLE);
        bindEntry(entry, 12, 2, mEditViewHolder.mCompanyInfoViewGroup, View.INVISIBLE);
        bindEntry(entry, 13, 3, mEditViewHolder.mCompanyInfoViewGroup, View.INVISIBLE);
    }

    /**
     * 新增加或者显示新的地址信息
     *
     * @param entry 名片实体
     */
    private void addAddressInfoEntry(Entry entry) {
        // Follows the same pattern with two rows; the second row is bound under type 37, so it
        // gets that label as its hint and the phone keyboard.
        bindEntry(entry, 34, 1, mEditViewHolder.mAddressInfoViewGroup, View.VISIBLE);
        bindEntry(entry, 37, 2, mEditViewHolder.mAddressInfoViewGroup, View.INVISIBLE);
    }

    /**
     * 和视图绑定名片数据
     * @param entry 联系人联系方式或者地址，邮编等实体
     * @param mimeType 联系方式类型 如手机，邮箱，固定电话等
     * @param valueIndex 联系方式的的值的索引 如valueIndex=1 为第一个值
     * @param viewGroup 联系方式视图组
     * @param removeIconVisibility 删除图标的可见性
     */
    private void bindEntry(final Entry entry,final int mimeType,final int valueIndex, ViewGroup viewGroup, int removeIconVisibility) {
        // Each call inflates a fresh editor_item row and appends it to viewGroup, so the order of
        // the calls fixes the order of the rows.
        final EntryViewHolder entryViewHolder = inflateViews();
        String label = Entry.MimeTypeToLabel(mimeType);
        if (1 == valueIndex) {
            entryViewHolder.mLabelView.setText(label);
        }else {
            entryViewHolder.mLabelView.setVisibility(View.INVISIBLE);
        }
        // valueIndex picks which of the entry's three values to show; any index other than 2 or 3
        // falls back to mValue.
        String value = entry.mValue;
        if (2 == valueIndex) {
            value = entry.mSecondValue;
        }else if (3 == valueIndex) {
            value = entry.mThirdValue;
        }
        entryViewHolder.mValueView.setText(value);

        // Types 34 and 37 use the label itself as the hint; all other types prefix it with 请输入.
        if (34 != mimeType && 37 != mimeType) {
            entryViewHolder.mValueView.setHint("请输入" + label);
        }else {
            entryViewHolder.mValueView.setHint(label);
        }

        // 这些类型使用电话号码键盘，其余为多行文本
        boolean isMobile = 31 == mimeType || 36 == mimeType
                || 35 == mimeType || 30 == mimeType || 37 == mimeType;
        if (isMobile) {
            entryViewHolder.mValueView.setInputType(InputType.TYPE_CLASS_PHONE);
        }else {
            entryViewHolder.mValueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }

        // 设置要删除的自定义标签
        EntryIdentifier identifier = new EntryIdentifier();
        identifier.entry = entry;
        identifier.valueIndex = valueIndex;
        identifier.mView = entryViewHolder.mRootView;
        identifier.mParentView = viewGroup;
        entryViewHolder.mRemoveView.setVisibility(removeIconVisibility);
        entryViewHolder.mRemoveView.setOnClickListener(remove_entry_listener);
        entryViewHolder.mRemoveView.setTag(identifier);

        viewGroup.addView(entryViewHolder.mRootView);
        // Added after setText, so filling in the stored value does not mark the card changed. Each
        // later edit writes the trimmed text into the field chosen by valueIndex, so the Entry is
        // updated as the user types rather than at save time.
        entryViewHolder.mValueView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mIsChanged = true;
                String value = entryViewHolder.mValueView.getText().toString().trim();
                Log.e(TAG, "afterTextChanged" + Entry.MimeTypeToLabel(mimeType));

                if (1 == valueIndex) {
                    entry.updateValue(value);
                }else if (2 == valueIndex){
                    entry.updateSecondValue(value);
                }else if (3 == valueIndex) {
                    entry.updateThirdValue(value);
                }else {
                    Log.e(TAG, "error: invalid valueIndex" + valueIndex);
                }

            }
        });

        // A type-30 row bound with a GONE remove icon and a value equal to the current user's name
        // becomes read-only; bindData produces this for at most one row.
        if (30 == mimeType) {
            String name = YunPianApplication.getApplication().getUser_2().getName();
            if (!TextUtils.isEmpty(name) && name.equals(value) && removeIconVisibility == View.GONE) {
                entryViewHolder.mValueView.setEnabled(false);
            }
        }
    }

    /** 布局文件转化成视图信息 */
    private EntryViewHolder inflateViews() {
        View entryView = mInflater.inflate(R.layout.editor_item, null);
        return new EntryViewHolder(entryView);
    }

    public void setEditViewHolder (CardEditorFragment.EditViewHolder editViewHolder) {
        mEditViewHolder = editViewHolder;
    }

    /**
     * 新增加电话号码或者邮箱等信息
     * @param mimeType 新增加的类型
     */
    public void addEntry(int mimeType) {
        Log.d(TAG, "addEntry mimeType=" + mimeType +" lable=" + Entry.MimeTypeToLabel(mimeType));

        Entry newEntry;
        CardHead oldCardHead = mCard.getHead();
        // The existing head is reused when holder and owner match or owner is 0; otherwise the
        // entry gets a copy of the head with mOwner set to 0. For example, holder 5 and owner 8
        // give a new head with holder 5, owner 0, and the same card id, mirror id and face.
        if (oldCardHead.mHolder == oldCardHead.mOwner || oldCardHead.mOwner == 0) {
            newEntry = Entry.create(oldCardHead, mimeType, "", "", "", "");
        }else {             // 持有者与拥有者不同时，使用拥有者为0的新名片头
            CardHead newCardHead = new CardHead();
            newCardHead.mCardId = oldCardHead.mCardId;
            newCardHead.mMirrorCardId = oldCardHead.mMirrorCardId;
            newCardHead.mHolder = oldCardHead.mHolder;
            newCardHead.mOwner = 0;
            newCardHead.mFace = oldCardHead.mFace;
            newEntry = Entry.create(newCardHead, mimeType, "", "", "", "");
        }


        // The entry joins mAllEntries before the switch, so a type not listed below is kept there
        // although no row is bound for it.
        mCard.mAllEntries.add(newEntry);

        // The listed contact types get one row each; types 34 and 11 go to their own lists and the
        // multi-row helpers.
        switch (mimeType) {
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 36:
            {
                mCard.mContactEntries.add(newEntry);
                bindEntry(newEntry, newEntry.getType(), 1, mEditViewHolder.mContactInfoViewGroup, View.VISIBLE);
            }
            break;
            case 34: {
                mCard.mAddressEntries.add(newEntry);
                addAddressInfoEntry(newEntry);
            }
            break;
            case 11:{
                mCard.mCompanyEntries.add(newEntry);
                addCompanyInfoEntry(newEntry);
            }break;
            default: {
                Log.d(TAG, "addEntry invalid mimeType=" + mimeType + " lable=" + Entry.MimeTypeToLabel(mimeType));
            }
        }



    }

    /**
     * 标识值类型
     */
    public class EntryIdentifier {
        /**
         * The shared Entry; together with mView and mParentView it lets the listener remove the
         * row without searching for it.
         */
        Entry entry;
        int valueIndex = 1;  // 标识是哪个字段
        View mView;        // 自身view
        ViewGroup mParentView;   // 父view

    }

    /**
     * 实体视图
     */
    private class EntryViewHolder {
        View mRootView = null;
        TextView mLabelView = null;
        EditText mValueView = null;
        ImageView mRemoveView = null;
        EntryViewHolder(View v) {

            mRootView = v;
            mLabelView = (TextView)v.findViewById(R.id.editor_label);
            mValueView = (EditText)v.findViewById(R.id.editor_value);
            mRemoveView = (ImageView)v.findViewById(R.id.editor_remove);
        }
    }

    /**
     * 存储多线程，异步接受判断是否能保存成功
     */
    public synchronized void startSave(Handler handler) {

        // Each call starts a new thread. synchronized only serialises the start, while saveData
        // holds the instance lock during the save itself.
        Thread thread = new SaveCardThread(handler);
        thread.start();
    }

    /**
     * 保存名片
     */
    public class SaveCardThread extends Thread {
        private Handler handler;
        public SaveCardThread (Handler handler) {
            super();
            this.handler = handler;
        }

        public void run() {
            String result = "success";
            if (result == "success") {
                // saveData runs on this thread, and the Handler then receives a message with what
                // set to MSG_SAVE_CONTACT_SUCCESS, delivered on the Handler's own thread.
                saveData();
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_SAVE_CONTACT_SUCCESS;
                    handler.sendMessage(msg);
                    Log.d(TAG, "send save card success message");
                }
            } else {
                Log.i(TAG, "网络错误，不能保存信息！");
                //发送界面发送，保存名片失败
                if (handler != null) {
                    Message msg = new Message();
                    msg.what = MSG_SAVE_CONTACT_FAILED;
                    handler.sendMessage(msg);
                    Log.d(TAG, "send save card failed message");
                }
            }
        }
    }

    private synchronized void saveData() {

        // The name is trimmed and written to the card only when it differs from the stored name.
        String name = mEditViewHolder.mNameView.getText().toString().trim();
        Log.d(TAG, "save data name" + name);
        if (!name.equals(mCard.getName())) {
            Log.d(TAG, "save data set name" + name);
            mCard.setName(name);
        }

        // 保存数据
        mCard.persist();

        //保存数据，需要将的entry总数初始化
        Entry.ENTY_NUM = 0;

        //更新服务端数据
        Context context = YunPianApplication.getApplication();
        // The card is persisted and Entry.ENTY_NUM reset before this request. The request sends
        // the trimmed name and head image URL to the server; on success both ImageLoader caches
        // are cleared so images load afresh, and errors are ignored.
        try {
            ProviderFactory.getYunMoFangServiceProvider().requestUpdateUserInfo(context, name, mCard.getHeadImgUrl(), new OnReceiveListener<ReleaseDynamicStatusBean>() {
                @Override
                public void onSucceed(ReleaseDynamicStatusBean bean) {
                    ImageLoader.getInstance().clearDiscCache();//清除磁盘缓存
                    ImageLoader.getInstance().clearMemoryCache();//清除内存缓存
                }

                @Override
                public void onError(ErrorEnum error) {

                }
            });

        }catch (Exception e) {
            // If getting or calling the provider throws, the same request goes directly through
            // YunMoFangServiceApi with identical arguments and callbacks.
            YunMoFangServiceApi.requestUpdateUserInfo(context, name, mCard.getHeadImgUrl(), new OnReceiveListener<ReleaseDynamicStatusBean>() {
                @Override
                public void onSucceed(ReleaseDynamicStatusBean bean) {
                    ImageLoader.getInstance().clearDiscCache();//清除磁盘缓存
                    ImageLoader.getInstance().clearMemoryCache();//清除内存缓存
                }

                @Override
                public void onError(ErrorEnum error) {

                }
            });
        }




    }

    /**
     * True once the name or any field has been edited since construction or the last reset.
     */
    public boolean isChange() {
        return mIsChanged;
    }

    /** 重置 */
    public void reset() {
        mIsChanged = false;
    }

    /**
     * These are the Message.what values that SaveCardThread sends to the caller's Handler.
     */
    public static final int MSG_SAVE_CONTACT_SUCCESS = 1;
    public static final int MSG_SAVE_CONTACT_FAILED = 2;

}
