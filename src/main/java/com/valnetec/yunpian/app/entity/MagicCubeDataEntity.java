/*
 * Holds one page of a combined listing response: the page number, per-section limits, and lists of
 * ads, members and groups. Each list starts empty rather than null. The nested member and group
 * types carry JsonColunm annotations naming their JSON keys. Each nested type offers a static
 * toObj that parses one JSON string through JsonUtil.fromJson.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;
import com.valnetec.yunpian.app.dynamic.http.json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 魔方的返回实体对象
 */
public class MagicCubeDataEntity {

	/**
	 * 综合页内成员广告位
	 */
	public int ad_limit;
	
	/**
	 * 综合页内群组数
	 */
	public int group_limit;
	
	/**
	 * 页码
	 */
	public int page;
	
	/**
	 * 综合页内成员数
	 */
	public int user_limit;
	
	/**
	 * 广告列表
	 */
	public List<AdInfoEntity> advert_info = new ArrayList<>();
	
	/**
	 * 成员列表
	 */
	public List<UserInfoEntity> user_info = new ArrayList<>();
	
	/**
	 * 群组列表
	 */
	public List<GroupInfoEntity> group_info = new ArrayList<>();
	
	/**
	 * 用户信息
	 */
	public static class UserInfoEntity{
		/**
		 * 用户头像
		 */
		@JsonColunm(name = "avatar")
		public String avatar;
		
		/**
		 * 用户公司
		 */
		@JsonColunm(name = "company")
		public String company;
		
		/**
		 * 用户关注数
		 */
		@JsonColunm(name = "fan_num")
		public String fan_num;
		
		/**
		 * 用户好友数
		 */
		@JsonColunm(name = "friend_num")
		public String friend_num;
		
		/**
		 * 用户名称
		 */
		@JsonColunm(name = "name")
		public String name;
		
		/**
		 * 用户职位
		 */
		@JsonColunm(name = "position")
		public String position;
		
		/**
		 * 字母Key
		 */
		@JsonColunm(name = "sort_key")
		public String sort_key;
		
		/**
		 * 用户userId
		 */
		@JsonColunm(name = "uid")
		public int uid;
		
		/**
		 * Parses one member object from JSON. Any exception during parsing is printed and
		 * swallowed, so callers get null on malformed input instead of an exception.
		 */
		public static UserInfoEntity toObj(String jsonStr){
			UserInfoEntity entity = null;
			try {
				entity = JsonUtil.fromJson(jsonStr, UserInfoEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Still null here if fromJson threw, because entity keeps its initial value.
			return entity;
		}
	}
	
	/**
	 * 圈子的信息
	 */
	public static class GroupInfoEntity{
		/**
		 * 圈子数量
		 */
		@JsonColunm(name = "count")
		public String count;
		
		/**
		 * 圈子描述
		 */
		@JsonColunm(name = "desp")
		public String desp;
		
		/**
		 * 圈子id
		 */
		@JsonColunm(name = "group_id")
		public String group_id;
		
		/**
		 * 圈子图标
		 */
		@JsonColunm(name = "logo")
		public String logo;
		
		/**
		 * 圈子名称
		 */
		@JsonColunm(name = "name")
		public String name;
		
		/**
		 * Same contract as UserInfoEntity.toObj: returns null when parsing throws, with the stack
		 * trace printed to standard error.
		 */
		public static GroupInfoEntity toObj(String jsonStr){
			GroupInfoEntity entity = null;
			try {
				entity = JsonUtil.fromJson(jsonStr, GroupInfoEntity.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entity;
		}
	}
	
}
