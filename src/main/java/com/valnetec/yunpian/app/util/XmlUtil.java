/*
 * Keeps a mapping from phone number to user head image URL in userhead.xml under the app's files
 * directory. Each lookup and each save first parses the whole file into PhoneHeadEntity objects. A
 * save drops every entry with the same phone, appends the new entry, and writes the full list
 * back. The file layout is an entities root holding phonehead elements, each with a phone child
 * and a userhead child.
 */
package com.valnetec.yunpian.app.util;

import android.content.Context;
import android.util.Xml;

import com.valnetec.yunpian.app.entity.PhoneHeadEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 对xml文件读取与存储
 */
public class XmlUtil {
    private static final String USER_HEAD_XML = "userhead.xml";

    /**
     * 根据手机号查询userhead的url
     */
    public static String getUserHeadByPhone(Context context, String phone) throws Exception {
        // Starting from "" means a missing file, an empty list or an unknown phone all return an
        // empty string rather than null. When several entries share a phone, the first one wins.
        String userHeadImgUrl = "";
        List<PhoneHeadEntity> phoneHeadEntities = getAllPhoneHeadEntities(context);
        if (phoneHeadEntities == null || phoneHeadEntities.isEmpty()) {
            return userHeadImgUrl;
        }
        for (PhoneHeadEntity entity : phoneHeadEntities) {
            if (entity.getPhone().equals(phone)) {
                userHeadImgUrl = entity.getUserHeadImgUrl();
                break;
            }
        }
        return userHeadImgUrl;
    }

    /**
     * 保存userhead与phone到xml文件
     */
    public static void saveUserHeadToXml(Context context, PhoneHeadEntity headEntity) throws Exception {
        List<PhoneHeadEntity> phoneHeadEntities = getAllPhoneHeadEntities(context);
        if (phoneHeadEntities == null || phoneHeadEntities.isEmpty()) {
            phoneHeadEntities = new ArrayList<PhoneHeadEntity>();
        } else {
            // Every entry with the same phone is removed, not just the first. The new entity
            // therefore replaces all earlier copies and ends up last in the file.
            for (Iterator<PhoneHeadEntity> it = phoneHeadEntities.iterator();it.hasNext();) {
                PhoneHeadEntity phoneHeadEntity = it.next();
                if (phoneHeadEntity.getPhone().equals(headEntity.getPhone())) {
                    it.remove();
                }
            }
        }
        phoneHeadEntities.add(headEntity);
        // The whole list is written to a temporary file on every save, which then replaces the old file.
        File file = new File(context.getFilesDir() + "/" + USER_HEAD_XML);
        File tmp = new File(context.getFilesDir() + "/" + USER_HEAD_XML + ".tmp");
        FileOutputStream fos = new FileOutputStream(tmp);
        // written stays false if serialization throws. The finally block then closes the stream
        // and deletes the half-written temporary file, and the exception propagates without the
        // rename being reached.
        boolean written = false;
        try {
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(fos, "UTF-8");
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "entities");
        for (PhoneHeadEntity entity : phoneHeadEntities) {
            serializer.startTag(null, "phonehead");
            serializer.startTag(null, "phone");
            serializer.text(entity.getPhone());
            serializer.endTag(null, "phone");
            serializer.startTag(null, "userhead");
            serializer.text(entity.getUserHeadImgUrl());
            serializer.endTag(null, "userhead");
            serializer.endTag(null, "phonehead");
        }
        serializer.endTag(null, "entities");
        serializer.endDocument();
        written = true;
        } finally {
            fos.close();
            if (!written) {
                tmp.delete();
            }
        }
        // When the rename fails, the temporary file is removed and an IOException naming it is
        // thrown to the caller.
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("rename failed: " + tmp);
        }
    }

    /**
     * 查询所有的userhead与phone
     */
    private static List<PhoneHeadEntity> getAllPhoneHeadEntities(Context context) {
        // Returns null when the file does not exist. Otherwise the list is created at
        // START_DOCUMENT, so a file with no phonehead elements yields an empty list. A parse
        // exception is printed, and whatever entries were completed before it are returned.
        List<PhoneHeadEntity> phoneHeadEntities = null;
        InputStream is = null;
        try {
            File file = new File(context.getFilesDir() + "/" + USER_HEAD_XML);
            if (!file.exists()) {
                return null;
            }
            is = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            PhoneHeadEntity phoneHeadEntity = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        phoneHeadEntities = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        // A phonehead start tag begins a fresh entity, and its end tag appends
                        // that entity to the list. nextText reads the text of phone or userhead
                        // and leaves the parser on their closing tag, so the next call to next()
                        // moves past it.
                        if (parser.getName().equals("phonehead")) {
                            phoneHeadEntity = new PhoneHeadEntity();
                        } else if (parser.getName().equals("phone")) {
                            phoneHeadEntity.setPhone(parser.nextText());
                        } else if (parser.getName().equals("userhead")) {
                            phoneHeadEntity.setUserHeadImgUrl(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("phonehead")) {
                            phoneHeadEntities.add(phoneHeadEntity);
                            phoneHeadEntity = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtil.closeQuietly(is);
        }
        return phoneHeadEntities;
    }
}
