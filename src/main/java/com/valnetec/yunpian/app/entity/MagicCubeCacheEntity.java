/*
 * Represents one cached row: an id, a type code, raw JSON content, a creation time, and obj, which
 * is the content parsed into AdInfoEntity or a MagicCubeDataEntity inner type chosen by the type
 * code. The cursor constructor fills every field from a row, while the other constructor takes the
 * values as given.
 */
package com.valnetec.yunpian.app.entity;

import android.database.Cursor;

import java.util.Date;

/**
 * 魔方缓存实体类
 */
public class MagicCubeCacheEntity {

    public static final int TYPE_AD_INFO = 1; //广告
    public static final int TYPE_PERSON = 2; //个人
    public static final int TYPE_BUSINESS = 3; //企业

    private int _id;
    private int type; //记录类型
    private String content; //内容
    private Date createTime; //记录创建时间
    private Object obj;

    public MagicCubeCacheEntity() {
    }

    public MagicCubeCacheEntity(int id, int type, String content, Date createTime, Object obj) {
        this._id = id;
        this.type = type;
        this.content = content;
        this.createTime = createTime;
        this.obj = obj;
    }

    /**
     * Reads columns by name from the cursor's current row, which the caller must already have
     * positioned. type and content are read before the parse because transferContentToObj needs
     * both, and create_time is taken as milliseconds since the epoch.
     */
    public MagicCubeCacheEntity(Cursor cursor) {
        this._id = cursor.getInt(cursor.getColumnIndex("_id"));
        this.type = cursor.getInt(cursor.getColumnIndex("type"));
        this.content = cursor.getString(cursor.getColumnIndex("content"));
        obj = transferContentToObj(type, content);
        long time = cursor.getLong(cursor.getColumnIndex("create_time"));
        this.createTime = new Date(time);
    }

    /**
     * Any type other than 1, 2 or 3 leaves obj null, as does a parse failure inside
     * AdInfoEntity.toObj.
     */
    private Object transferContentToObj(int type, String content) {
        Object obj = null;
        switch (type) {
            case TYPE_AD_INFO:
                obj = AdInfoEntity.toObj(content);
                break;
            case TYPE_PERSON:
                obj = MagicCubeDataEntity.UserInfoEntity.toObj(content);
                break;
            case TYPE_BUSINESS:
                obj = MagicCubeDataEntity.GroupInfoEntity.toObj(content);
                break;
        }
        return obj;
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getType() {
        return type;
    }

    /**
     * setType and setContent leave obj unchanged, so obj reflects the content it was built from
     * until setObj is called.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
