/*
 * A serializable record pairing an id, a user id, a create_time value and a flag with a list of
 * article items. Java serialization of a filled record also requires those list items to be
 * serializable.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.information.InfoInterface;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 头条新闻资讯列表实体类
 */
public class NewsDataEntity implements Serializable {

	public int id;

	public int userId;

	public long create_time;

	public int flag;

	public ArrayList<InfoInterface.ArticleCategory.ArticleInfo> newsList;
}
