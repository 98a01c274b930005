/*
 * Plain holder for one article category: its pk, name, category URL and a growing list of
 * ArticleInfo entries, all set through setters after construction.
 */
package com.valnetec.yunpian.app.information;

import java.util.ArrayList;

@Deprecated
public class CategoryArticle {
    private String pk;
    private String category;
    private String categoryUrl;
    private ArrayList<InfoInterface.ArticleCategory.ArticleInfo> articleList = new ArrayList<InfoInterface.ArticleCategory.ArticleInfo>();
	public CategoryArticle() {
        articleList.clear();
	}
	
	public void setPk(String pkNo){
		this.pk = pkNo;
	}
	
	public void setCategory(String category){
		this.category = category;
	}
	
	public void addArticle(InfoInterface.ArticleCategory.ArticleInfo articleInfo) {
		// Null articles are dropped without notice.
		if (articleInfo != null && this.articleList != null) {
			this.articleList.add(articleInfo);
		}
	}
	
	public String getPk(){
		return pk;
	}
	
	public String getCategory(){
		return category;
	}
	
	/**
	 * Returns the internal list itself, so changes a caller makes alter this object.
	 */
	public ArrayList<InfoInterface.ArticleCategory.ArticleInfo> getArticleList(){
		return articleList;
	}

    public void setCategoryUrl(String url) {
        this.categoryUrl = url;
    }

    public String getCategoryUrl() {
        return categoryUrl;
    }
}
