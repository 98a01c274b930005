/*
 * Holds one page of a search response: paging values, two more-results values and the member and
 * group hit lists. McSearchConvertEntity.convertByType turns the nested hit types into list rows.
 */
package com.valnetec.yunpian.app.entity;

import java.util.List;

/**
 * 魔方搜索实体类
 */
public class McSearchEntity {

	public int group_more;
	
	/**
	 * 当前页码
	 */
	public int page;
	
	/**
	 * 总页码数
	 */
	public int limit;
	
	/**
	 * 是否有更多
	 */
	public int user_more;
	
	/**
	 * 用户信息
	 */
	public List<UserInfoEntity> user_info;
	
	/**
	 * 物业创业信息
	 */
	public List<GroupInfoEntity> group_info;
	
	/**
	 * Member hit. convertByType copies user_id, avatar, name, position, company, fans, supply,
	 * demand and card_id into a row of type 1.
	 */
	public static class UserInfoEntity{
		/**
		 * 头像地址
		 */
		public String avatar;
		
		/**
		 * 名片ID
		 */
		public String card_id;
		
		/**
		 * 公司名称
		 */
		public String company;
		
		/**
		 * 园群需求
		 */
		public String demand;
		
		/**
		 * 圈子领袖
		 */
		public String fans;
		
		/**
		 * 用户名
		 */
		public String name;
		
		/**
		 * 用户手机
		 */
		public String mobile;
		
		/**
		 * 用户职位
		 */
		public String position;
		
		/**
		 * 字母排序摘要
		 */
		public String sort_key;
		
		/**
		 * 园群供应
		 */
		public String supply;
		
		/**
		 * 用户id
		 */
		public int user_id;
		
		/**
		 * 权重
		 */
		public String weight;
	}
	
	/**
	 * Group hit. Conversion copies group_id, logo, name, desp and count into a row of type 3.
	 */
	public static class GroupInfoEntity{
		
		/**
		 * 绑定卡片数量
		 */
		public String count;
		
		/**
		 * 群组描述
		 */
		public String desp;
		
		/**
		 * 群组ID
		 */
		public int group_id;
		
		/**
		 * 图标
		 */
		public String logo;
		
		/**
		 * 群组名
		 */
		public String name;
	}
}
