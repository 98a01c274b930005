package com.valnetec.yunpian.app.entity;

import java.util.List;

/**
 * 群组详情
 */
public class McGroupDetailEntity {

	/**
	 * 综合页内成员广告位
	 */
	public List<AdInfoEntity> advert_info;
	
	/**
	 * 群组ID
	 */
	public int group_id;
	
	/**
	 * 群组名
	 */
	public String group_name;
	
	/**
	 * 段内成员个数
	 */
	public int limit;
	
	/**
	 * 成员列表
	 */
	public List<UserInfoEntity> normal_info;
	
	/**
	 * 第几页
	 */
	public int page;
	
	/**
	 * 上次更新时间
	 */
	public String update_time;
	
	/**
	 * 成员信息
	 */
	public List<UserInfoEntity> upper_info;
	
	/**
	 * Member record for the group detail page. It is separate from the same-named nested classes
	 * in MagicCubeDataEntity and McSearchEntity, so imports must pick the right one; here the id
	 * field is user_id.
	 */
	public static class UserInfoEntity{
		/**
		 * 用户头像
		 */
		public String avatar;
		
		/**
		 * 名片id
		 */
		public String card_id;
		
		/**
		 * 公司
		 */
		public String company;
		
		/**
		 * 园群需求
		 */
		public String demand;
		
		/**
		 * 圈子领袖-权重
		 */
		public String fans;
		
		/**
		 * 群组职务
		 */
		public String group_position;
		
		/**
		 * 电话
		 */
		public String mobile;
		
		/**
		 * 名称
		 */
		public String name;
		
		/**
		 * 职务
		 */
		public String position;
		
		/**
		 * 用户键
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
	}
}
