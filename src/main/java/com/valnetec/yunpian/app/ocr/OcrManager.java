/*
 * Turns the recognition result held by DataTruck into CardItem records for one card, and copies
 * the enhanced card image into card storage. get_ocr_result keeps only keys found in mOcrItemAttrs
 * and makes most fields into one item each. It pairs company values with job titles, and addresses
 * with postcodes, by their index. When done it deletes the enhanced image at the path DataTruck
 * reports, so get_card_img, which copies from that same path, has to run first. ITEM_NUM is shared
 * static state that numbers items in the order they are created, and it is reset at the start and
 * end of each get_ocr_result call.
 */
package com.valnetec.yunpian.app.ocr;

import android.os.Environment;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.cardholder.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.valnetec.yunpian.app.util.CommonUtil;
import com.rayin.common.DataTruck;
import com.rayin.common.util.ContactData;
import com.rayin.common.util.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class OcrManager {
    public static final String KEY_NAME = "NAME";
    public static final String KEY_FIRST_NAME = "FIRST_NAME";
    public static final String KEY_LAST_NAME = "LAST_NAME";
    public static final String KEY_WORKTEL = "WORKTEL";
    public static final String KEY_HOMETEL = "HOMETEL";
    public static final String KEY_FAX = "FAX";
    public static final String KEY_MOBILE = "MOBILE";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_WEB = "WEB";
    public static final String KEY_JOBTITLE = "JOBTITLE";
    public static final String KEY_COMPANY = "COMPANY";
    public static final String KEY_ADDRESS = "ADDRESS";
    public static final String KEY_POSTCODE = "POSTCODE";
    public static final String KEY_NOTE = "NOTE";
    public static final String KEY_QQ = "QQ";
    public static final String KEY_SIZE = "SIZE";


    private static final String TAG = OcrManager.class.getSimpleName();
    /**
     * Maps each upper-case recognition key to the integer code passed as the item type to
     * CardItem.assemble_card_item; WORKTEL and HOMETEL share code 31. FIRST_NAME, LAST_NAME and
     * SIZE are requested from the result but are absent here, so get_ocr_result skips them. As a
     * LinkedHashMap it keeps insertion order.
     */
    public static final Map<String, Integer> mOcrItemAttrs = new LinkedHashMap<String, Integer>();

    static {
        mOcrItemAttrs.put(KEY_NAME, 10);
        mOcrItemAttrs.put(KEY_WORKTEL, 31);
        mOcrItemAttrs.put(KEY_HOMETEL, 31);
        mOcrItemAttrs.put(KEY_FAX, 35);
        mOcrItemAttrs.put(KEY_MOBILE, 30);
        mOcrItemAttrs.put(KEY_EMAIL, 33);
        mOcrItemAttrs.put(KEY_WEB, 32);
        mOcrItemAttrs.put(KEY_JOBTITLE, 13);
        mOcrItemAttrs.put(KEY_COMPANY, 11);
        mOcrItemAttrs.put(KEY_ADDRESS, 34);
        mOcrItemAttrs.put(KEY_POSTCODE, 37);
        mOcrItemAttrs.put(KEY_NOTE, 38);
        mOcrItemAttrs.put(KEY_QQ, 36);
    }

    /**
     * Running index given to each CardItem: ungrouped items come first, then company/title pairs,
     * then address/postcode pairs.
     */
    private static int ITEM_NUM = 0;

    /**
     * Copies the enhanced image into a newly named file and returns its absolute path. Returns ""
     * if external storage is mounted but the card directory cannot be created.
     */
    public static String get_card_img() {
        String enhanced_card_path = DataTruck.get().getEnhancedCardPath();
        File myDir = new File(AppConstant.CARD_IMG_DIR);
        // The directory is only created when external storage is mounted; otherwise the copy goes
        // to the app's internal files directory below and myDir is not used.
        if (!myDir.exists() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (!myDir.mkdirs()) {
                Log.e(TAG, "cannot create base dir on sdcard");
                return "";
            } else {
                Log.e(TAG, "successfully create card img dir");
            }
        }
        String card_img_name = Card.generate_card_img_name() + ".jpg";
        String state = Environment.getExternalStorageState();
        File dstFile = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dstFile = new File(myDir, card_img_name);
            Log.d(TAG, "external " + Environment.getExternalStorageDirectory());
        } else {
            dstFile = new File(YunPianApplication.getApplication().getFilesDir(), card_img_name);
            Log.d(TAG, "internal" + YunPianApplication.getApplication().getFilesDir());
        }
        File src = new File(enhanced_card_path);
        CommonUtil.copy(src, dstFile);
        return dstFile.getAbsolutePath();
    }

    /**
     * Returns an empty list when DataTruck holds no result, but the enhanced image file is deleted
     * and cleanrResult is called in every case, not only after a successful read.
     */
    public static ArrayList<CardItem> get_ocr_result(CardHead cardHead) {
        ITEM_NUM = 0;
        ArrayList<CardItem> allCardItems = new ArrayList<CardItem>();
        ArrayList<String> tempcompanyItems = new ArrayList<String>();
        ArrayList<String> companyItems = new ArrayList<String>();
        ArrayList<String> positionItems = new ArrayList<String>();
        ArrayList<String> addressItems = new ArrayList<String>();
        ArrayList<String> postcodeItems = new ArrayList<String>();
        ArrayList<String> nameValues = new ArrayList<String>();
        ContactData recogResult = DataTruck.get().getrResult();
        if (recogResult != null) {
            ArrayList<Item> resultList = recogResult.getByKeys(new String[]{KEY_NAME,
                    KEY_FIRST_NAME, KEY_LAST_NAME, KEY_WORKTEL, KEY_HOMETEL, KEY_FAX,
                    KEY_MOBILE, KEY_EMAIL, KEY_WEB, KEY_JOBTITLE, KEY_COMPANY, KEY_ADDRESS,
                    KEY_POSTCODE, KEY_NOTE, KEY_QQ, KEY_SIZE});
            int resultListSize = resultList.size();
            Log.d(TAG, "resultListSize" + resultListSize);

            for (Iterator iterator = resultList.iterator(); iterator.hasNext(); ) {
                Item item = (Item) iterator.next();

                // Keys are upper-cased before lookup, so matching against mOcrItemAttrs ignores
                // case.
                String key = item.getKey().toUpperCase();
                if (!mOcrItemAttrs.containsKey(key)) {
                    Log.d("recogResult", "item is not in mOcrItemAttrs key= " + item.getKey() + " value= " + item.getValue());
                    continue;
                }

                int mimeType = mOcrItemAttrs.get(key);
                String value = item.getValue();
                Log.d(TAG, "i " + item + " key= " + key + " value= " + value);

                // Codes 11, 13, 34 and 37 are held in lists so they can be paired after the loop;
                // every other code becomes an item right away.
                if (11 == mimeType) {
                    tempcompanyItems.add(value);
                } else if (13 == mimeType) {
                    positionItems.add(value);
                } else if (34 == mimeType) {
                    addressItems.add(value);
                } else if (37 == mimeType) {
                    postcodeItems.add(value);
                } else {
                    CardItem cardItem;
                    if (10 == mimeType) {
                        nameValues.add(value);
                        // Only name items get a pinyin sort key, passed in the fifth argument
                        // slot; the name is also kept so that company values equal to it can be
                        // dropped later.
                        String sort_key = ChineseToPinyinHelper.getPinyin(value);
                        cardItem = CardItem.assemble_card_item(cardHead, mimeType, "", value, sort_key, "", ITEM_NUM++);
                    } else {
                        cardItem = CardItem.assemble_card_item(cardHead, mimeType, "", value, "", "", ITEM_NUM++);
                    }
                    allCardItems.add(cardItem);
                }
            }

            Iterator companyIterator = tempcompanyItems.iterator();
            String name;
            while (companyIterator.hasNext()) {
                name = (String) companyIterator.next();
                // 如果公司将name误识别为了公司，也给抛去
                if (!nameValues.contains(name)) {
                    companyItems.add(name);
                }

            }
            // 将公司和职位合并归纳到一起
            int size = Math.max(companyItems.size(), positionItems.size());
            CardItem cardItem1;
            // Runs max(companies, titles) times and pads the shorter list with an empty string, so
            // two companies and one title give (c0, t0) and (c1, ""); size counts down while i
            // indexes both lists.
            for (int i = 0; size != 0; ++i) {
                String companyName = "";
                if (i < companyItems.size()) {
                    companyName = companyItems.get(i);
                }
                String companyTitle = "";
                if (i < positionItems.size()) {
                    companyTitle = positionItems.get(i);
                }

                // Every pair is stored under code 11, with the company in the fourth slot and the
                // title in the sixth.
                cardItem1 = CardItem.assemble_card_item(cardHead, 11, "",
                        companyName, "", companyTitle, ITEM_NUM++);
                allCardItems.add(cardItem1);
                --size;

            }

            // 将地址和邮编归纳到一起
            size = Math.max(addressItems.size(), postcodeItems.size());
            int i = 0;
            // Same padding for addresses and postcodes: one address and two postcodes give (a0,
            // p0) and ("", p1), stored under code 34 with the postcode in the fifth slot.
            while (size != 0) {
                name = "";
                if (i < addressItems.size()) {
                    name = addressItems.get(i);
                }
                String postcode = "";
                if (i < postcodeItems.size()) {
                    postcode = postcodeItems.get(i);
                }

                CardItem cardItem = CardItem.assemble_card_item(cardHead, 34, "",
                        name, postcode, "", ITEM_NUM++);

                allCardItems.add(cardItem);
                --size;
                ++i;
            }
        }

        String enhanced_card_path = DataTruck.get().getEnhancedCardPath();
        File img = new File(enhanced_card_path);
        img.delete();
        DataTruck.get().cleanrResult();
        ITEM_NUM = 0;
        return allCardItems;
    }

    /**
     * Reports success when at least one item comes back for the requested keys, which include
     * FIRST_NAME, LAST_NAME and SIZE even though get_ocr_result skips them, so a result holding
     * only those still counts as success.
     */
    public static boolean is_ocr_succ() {
        boolean isOcrSucc = false;
        ContactData recogResult = DataTruck.get().getrResult();
        if (recogResult != null) {
            ArrayList<Item> resultList = recogResult.getByKeys(new String[]{KEY_NAME,
                    KEY_FIRST_NAME, KEY_LAST_NAME, KEY_WORKTEL, KEY_HOMETEL, KEY_FAX,
                    KEY_MOBILE, KEY_EMAIL, KEY_WEB, KEY_JOBTITLE, KEY_COMPANY, KEY_ADDRESS,
                    KEY_POSTCODE, KEY_NOTE, KEY_QQ, KEY_SIZE});
            if (resultList.size() != 0) {
                isOcrSucc = true;
            }
        }
        return isOcrSucc;
    }
}
