/*
 * Copies the enhanced card photo into app storage and turns the shared OCR result held by
 * DataTruck into CardItem rows, plus a success check and a phone-number extractor over the same
 * result. get_ocr_result consumes the shared state: it deletes the enhanced image file and clears
 * the stored result. get_card_img, is_ocr_succ and getPhonesByOcrResult should therefore run
 * before it if they are to see that state. The static ITEM_NUM counter numbers the items of one
 * get_ocr_result call.
 */
package com.valnetec.yunpian.app.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.valnetec.yunpian.app.YunPianApplication;
import com.valnetec.yunpian.app.constant.AppConstant;
import com.valnetec.yunpian.app.database.Card;
import com.valnetec.yunpian.app.database.CardHead;
import com.valnetec.yunpian.app.database.CardItem;
import com.valnetec.yunpian.app.pinyin.ChineseToPinyinHelper;
import com.rayin.common.DataTruck;
import com.rayin.common.util.ContactData;
import com.rayin.common.util.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OcrUtil {
    private static final String TAG = OcrUtil.class.getSimpleName();

    /**
     * Lookups upper-case each result key before matching against the map, so these keys must stay
     * upper-case.
     */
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

    // OCR key -> item mime type
    public static final Map<String, Integer> mOcrItemAttrs = new LinkedHashMap<String, Integer>();

    static {
        // get_ocr_result walks the recognition result, not this map, so item order follows the
        // result. WORKTEL and HOMETEL share code 31 and become the same kind of item. FIRST_NAME,
        // LAST_NAME and SIZE are requested from the result but absent here, so get_ocr_result
        // skips them.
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
     * @return 返回经过边框增强处理后的照片的path_srd,如果未经过边框增强处理,则返回null
     */
    public static String get_card_img() {
        //rename new img path
        String card_img_path = DataTruck.get().getEnhancedCardPath();
        String card_img_real_path;
        // With no enhanced image the method returns null and nothing is copied.
        if (TextUtils.isEmpty(card_img_path)) card_img_real_path = null;
        else {
            File myDir = new File(AppConstant.CARD_IMG_DIR);
            // The directory is created only when external storage is mounted and it is missing. A
            // failed mkdirs returns "" rather than null, so callers must test for both.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !myDir.exists()) {
                boolean mkdirs = myDir.mkdirs();
                if (!mkdirs) {
                    Log.e(TAG, "cannot create base dir on sdcard");
                    return "";
                } else
                    Log.e(TAG, "successfully create card img dir");
            }
            String img_name = Card.generate_card_img_name() + ".jpg";
            File dest = null;
            // Storage state is read again: if mounted, the copy goes to the card directory,
            // otherwise to the app's internal files dir, named by Card.generate_card_img_name plus
            // .jpg.
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                dest = new File(myDir, img_name);
                Log.d(TAG, "external " + Environment.getExternalStorageDirectory());
            } else {
                File dir = YunPianApplication.getApplication().getFilesDir();
                Log.d(TAG, "internal" + YunPianApplication.getApplication().getFilesDir());
                dest = new File(dir, img_name);
            }
            File src = new File(card_img_path);
            CommonUtil.copy(src, dest);
            // The copy's path is returned, and the source stays on disk until get_ocr_result
            // deletes it.
            card_img_real_path = dest.getAbsolutePath();
        }

        return card_img_real_path;
    }


    /**
     * Shared static counter giving each assembled item its position. It is reset to 0 on entry and
     * exit of get_ocr_result, so overlapping calls would interleave numbers.
     */
    private static int ITEM_NUM = 0;

    /**
     * Builds CardItems for cardHead from the stored result, or an empty list when none is stored.
     * Simple fields become items in result order. Company, job title, address and postcode values
     * are held back and appended afterwards as paired items. Whether or not a result existed, it
     * then deletes the enhanced image and clears the result.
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

            String key;
            String value;
            List<Item> resultList = getResultListByOcrResult(recogResult);
            int resultListSize = resultList.size();
            Log.d(TAG, "resultListSize" + resultListSize);
            CardItem cardItem;
            for (Item item : resultList) {
                // The key is upper-cased so a lower-case key from the recogniser still matches.
                key = item.getKey().toUpperCase();
                if (!mOcrItemAttrs.containsKey(key)) {
                    Log.d("recogResult",
                            "item is not in mOcrItemAttrs key= " + item.getKey()
                                    + " value= " + item.getValue());
                    continue;
                }

                int mimeType = mOcrItemAttrs.get(key);
                value = item.getValue();
                Log.d(TAG, "i " + item + " key= " + key + " value= "
                        + value);
                // 把公司信息暂存到类别里面，在其他信息都添加完成后再添加
                if (11 == mimeType) {
                    tempcompanyItems.add(value);
                } else if (13 == mimeType) {
                    positionItems.add(value);
                } else if (34 == mimeType) {
                    addressItems.add(value);
                } else if (37 == mimeType) {
                    postcodeItems.add(value);
                } else {
                    if (10 == mimeType) {
                        // Names are kept so that a company string identical to a name can be
                        // dropped later.
                        nameValues.add(value);
                        //判断是否是名字,如果是名字,就设置排序键为拼音
                        String sort_key = ChineseToPinyinHelper.getPinyin(value);
                        cardItem = CardItem.assemble_card_item(
                                cardHead, mimeType, "", value, sort_key, "",
                                ITEM_NUM++);
                    } else {
                        cardItem = CardItem.assemble_card_item(
                                cardHead, mimeType, "", value, "", "",
                                ITEM_NUM++);
                    }
                    allCardItems.add(cardItem);
                }

            }
            // 添加数据
            //剔除掉已经作为名字的公司名称
            for (String str : tempcompanyItems) {
                // Example: names [X] and companies [X, Y] leave only [Y].
                if (!nameValues.contains(str)) {
                    companyItems.add(str);
                }
            }

            // Pairs companies with job titles by index and pads the shorter list with "".
            // Companies [A, B] and titles [P] give (A, P) then (B, ""): two items with code 11.
            // size counts down to zero while i counts up.
            int size = Math.max(companyItems.size(), positionItems.size());
            String value1, value2;
            for (int i = 0; size != 0; ++i, --size) {
                value1 = "";
                if (i < companyItems.size()) {
                    value1 = companyItems.get(i);
                }
                value2 = "";
                if (i < positionItems.size()) {
                    value2 = positionItems.get(i);
                }
                // The job title goes in the sixth argument, and the fifth stays empty.
                cardItem = CardItem.assemble_card_item(
                        cardHead,
                        11, "", value1, "",
                        value2, ITEM_NUM++);
                allCardItems.add(cardItem);
            }
            // Same pairing for addresses and postcodes under code 34, but here the postcode goes
            // in the fifth argument, the slot name items use for their pinyin key. No addresses
            // and one postcode still yield one item, with an empty value.
            size = Math.max(addressItems.size(), postcodeItems.size());
            for (int i = 0; size != 0; ++i, --size) {
                value1 = "";
                if (i < addressItems.size()) {
                    value1 = addressItems.get(i);
                }
                value2 = "";
                if (i < postcodeItems.size()) {
                    value2 = postcodeItems.get(i);
                }
                cardItem = CardItem.assemble_card_item(
                        cardHead,
                        34, "", value1, value2, "",
                        ITEM_NUM++);
                allCardItems.add(cardItem);
            }
        }
        //删除增强处理后的原始图片
        String card_enhance_img_name = DataTruck.get().getEnhancedCardPath();
        if (card_enhance_img_name != null && !"".equals(card_enhance_img_name)) {
            File f_img = new File(card_enhance_img_name);
            f_img.delete();
        }
        //清掉ocr结果
        DataTruck.get().cleanrResult();
        ITEM_NUM = 0;
        return allCardItems;
    }

    /**
     * 返回true,表明本次ocr成功
     */
    public static boolean is_ocr_succ() {
        boolean recogized = false;
        ContactData recogResult = DataTruck.get().getrResult();
        if (recogResult != null) {
            // Success means at least one item under any of these keys, including FIRST_NAME,
            // LAST_NAME and SIZE, which get_ocr_result skips. A true result therefore does not
            // guarantee a non-empty item list.
            ArrayList<Item> list = recogResult.getByKeys(new String[]{KEY_NAME,
                    KEY_FIRST_NAME, KEY_LAST_NAME, KEY_WORKTEL,
                    KEY_HOMETEL, KEY_FAX, KEY_MOBILE,
                    KEY_EMAIL, KEY_WEB, KEY_JOBTITLE, KEY_COMPANY,
                    KEY_ADDRESS, KEY_POSTCODE, KEY_NOTE, KEY_QQ,
                    KEY_SIZE});
            recogized = list.size() != 0;
        } else {
            recogized = false;
        }
        return recogized;
    }

    /**
     * Unfiltered shortcut: cardPhone is appended to the owner list but never compared.
     */
    public static List<String> getPhonesByOcrResult(String cardPhone) {
        return getPhonesByOcrResult(cardPhone, false);
    }
    /**
     * Collects MOBILE, WORKTEL and HOMETEL values that CommonUtil.isMobile accepts, in result
     * order. With isFilterUserPhone it also drops values equal to one of the current user's card
     * phones or to cardPhone. It reads but does not clear the stored result, and returns an empty
     * list when none is stored.
     */
    public static List<String> getPhonesByOcrResult(String cardPhone, boolean isFilterUserPhone) {
        List<String> mobileList = new ArrayList<String>();
        ContactData recogResult = DataTruck.get().getrResult();
        // The logged-in user's own card is looked up and its phone list built even when filtering
        // is off.
        Card card = Card.getOneCardByOwnerId(YunPianApplication.getApplication().getUser_2().getUserId() + "");
        List<String> userMobiles = card.getPhones();
        // cardPhone is appended to the list returned by getPhones, so it is filtered like the
        // card's own phones.
        userMobiles.add(cardPhone);
        if (recogResult != null) {
            List<Item> resultList = getResultListByOcrResult(recogResult);
            for (Item item : resultList) {
                boolean hasUserMobile = false;
                if (item.getKey().equalsIgnoreCase("MOBILE")
                        || item.getKey().equalsIgnoreCase("WORKTEL")
                        || item.getKey().equalsIgnoreCase("HOMETEL")) {
                    if(isFilterUserPhone){ //过滤掉当前用户自己的电话号码
                        for (String mobile : userMobiles) {
                            // Exact string match, so a number differing only in spacing or prefix
                            // is kept.
                            if (item.getValue().equals(mobile)) {
                                hasUserMobile = true;
                                break;
                            }
                        }
                    }
                    if(!hasUserMobile){
                        if(CommonUtil.isMobile(item.getValue()))
                            mobileList.add(item.getValue());
                    }

                }
            }
        }
        return mobileList;
    }

    /**
     * Single place for the key set. is_ocr_succ repeats the same keys inline, so both must change
     * together.
     */
    private static List<Item> getResultListByOcrResult(ContactData contactData) {
        return contactData.getByKeys(new String[]{KEY_NAME,
                KEY_FIRST_NAME, KEY_LAST_NAME, KEY_WORKTEL,
                KEY_HOMETEL, KEY_FAX, KEY_MOBILE,
                KEY_EMAIL, KEY_WEB, KEY_JOBTITLE, KEY_COMPANY,
                KEY_ADDRESS, KEY_POSTCODE, KEY_NOTE, KEY_QQ,
                KEY_SIZE});
    }
}
