package com.valnetec.yunpian.app.entity;

/**
 * 
 * 搜索结果项
 * 
 */
public class SearchedItemEntity implements Comparable<SearchedItemEntity>{

	// item类型--好友、公司、行业
	public int flag;

	// 用户UID
	public int uid;

	// 名片id
	public String card_id;
	
	// 用户名称
	public String name;
	
	// 用户头像信息
	public String headImgUrl;
	
	// 行业信息
	public int industry;
	
	// 公司信息
	public String companyName;
	
	// 用户电话
	public String userPhone;
	
	// 人脉的圈子个数
    public int friend_num;
   
    public String position;
    
    public String sort_key;
    
	/**
	 * Orders by sort_key; null sort_keys sort first and compare equal to each other. The String
	 * comparison result is reduced to -1, 0 or 1.
	 */
	@Override
	public int compareTo(SearchedItemEntity another) {
		if(sort_key == null){
			return another.sort_key == null ? 0 : -1;
		}
		
		if(another.sort_key == null){
			return 1;
		}
		
		int result = sort_key.compareTo(another.sort_key);
		if(result < 0){
			return -1;
		}else if (result == 0){
			return 0;
		}else {
			return 1;
		}
	}
}
