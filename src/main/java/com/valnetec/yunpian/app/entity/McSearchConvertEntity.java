/*
 * Flattens different search results (dynamic posts, member hits, group hits and group list
 * entries) into one row shape for a single list, then groups and trims that list by type. A caller
 * creates an instance, calls convertByType with a source object to fill the shared fields and the
 * type code, and sets needShowFooter as needed. It then passes the whole list to filterDataByType,
 * which sorts by type and assigns viewPosition to each row it keeps.
 */
package com.valnetec.yunpian.app.entity;

import com.valnetec.yunpian.app.dynamic.http.bean.DynamicBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索类型的转换实体类
 */
public class McSearchConvertEntity implements Serializable, Comparable<McSearchConvertEntity>{

	/**
	 * 最大搜索列表项长度为2
	 */
	private static final int maxLength = 2;
	
	/**
	 * id
	 */
	public int id;
	
	/**
	 * 图标
	 */
	public String icon;
	
	/**
	 * 布尔类型用来判断是否需要显示更多列表
	 */
	public boolean needShowFooter;
	
	/**
	 * 标题
	 */
	public String title;
	
	/**
	 * 名字
	 */
	public String name;
	
	/**
	 * 表情
	 */
	public CharSequence emojiStr;
	
	/**
	 * 描述
	 */
	public String des;

	/**
	 * 显示的扩展字段1
	 */
	public String extraInfo_1;
	
	/**
	 * 显示的扩展字段2
	 */
	public String extraInfo_2;
	
	/**
	 * 显示的扩展字段3
	 */
	public String extraInfo_3;
	
	/**
	 * 显示的扩展字段4
	 */
	public String extraInfo_4;
	
	/**
	 * 类型：1 成员，2 动态，3 群组
	 */
	public int type;
	
	/**
	 * 视图的位置：0 标题，1 默认，2 显示更多
	 */
	public int viewPosition = -1;
	
	/**
	 * 校正职位
	 */
	public boolean correctPosition;
	
	/**
	 * 校正的字符串
	 */
	public CharSequence correctStr;
	
	/**
	 * 根据类型进行转换对象
	 * @param o
	 */
	public void convertByType(Object o){
		// Dispatch is by runtime class. An object of any other class, or null, leaves every field
		// unchanged, so type stays 0.
		if (o instanceof DynamicBean) {
			covertByDynamic((DynamicBean) o);
		} else if (o instanceof McSearchEntity.UserInfoEntity) {
			covertByUserInfo((McSearchEntity.UserInfoEntity) o);
		} else if (o instanceof McSearchEntity.GroupInfoEntity){
			covertByBusinessInfo((McSearchEntity.GroupInfoEntity) o);
		} else if (o instanceof GroupListInfoEntity){
			covertByGroupInfo((GroupListInfoEntity) o);
		}
	}
	
	/**
	 * 根据圈子信息转换成魔方返回需要的对象
	 * @param bean	GroupListInfoEntity
	 * @return
	 */
	private McSearchConvertEntity covertByGroupInfo(GroupListInfoEntity bean){
		// Integer.parseInt throws NumberFormatException when the string id is null or not a
		// decimal integer. Neither this method nor convertByType catches it.
		id = Integer.parseInt(bean.id);
		icon = bean.logo;
		name = bean.name;
		des = bean.desp;
		extraInfo_1 = bean.member_cnt;
		type = 3;
		return this;
	}
	
	/**
	 * 根据动态返回对象转换成魔方返回需要的对象
	 * @param bean	DynamicBean
	 * @return
	 */
	private McSearchConvertEntity covertByDynamic(DynamicBean bean){
		id = bean.fedid;
		icon = bean.avatar;
		name = bean.name;
		// bean.text must be non-null. The highlight color in the search markup is swapped for
		// another color before the text is stored.
		emojiStr = bean.text.replace("<font color='red'>", "<font color='#00c681'>");
		type = 2;
		return this;
	}
	
	/**
	 * 根据用户信息进行转换
	 * @param bean	UserInfoEntity
	 * @return
	 */
	private McSearchConvertEntity covertByUserInfo(McSearchEntity.UserInfoEntity bean){
		id = bean.user_id;
		icon = bean.avatar;
		name = bean.name;
		title = bean.position;
		des = bean.company;
		extraInfo_1 = bean.fans;
		extraInfo_2 = bean.supply;
		extraInfo_3 = bean.demand;
		extraInfo_4 = bean.card_id;
		// Only member rows set this flag. The other conversions leave it at whatever value it
		// already held.
		correctPosition = true;
		type = 1;
		return this;
	}
	
	/**
	 * 根据业务用户数据进行数据格式化
	 * @param bean	GroupInfoEntity
	 * @return
	 */
	private McSearchConvertEntity covertByBusinessInfo(McSearchEntity.GroupInfoEntity bean){
		// The group id is already an int in McSearchEntity, so it is copied directly, unlike
		// covertByGroupInfo, which parses a string.
		id = bean.group_id;
		icon = bean.logo;
		name = bean.name;
		des = bean.desp;
		extraInfo_1 = bean.count;
		type = 3;
		return this;
	}
	
	/**
	 * 根据类型来分类是否需要显示标题头以及是否越界标题
	 * 
	 * 该方法的描述会清空整体的数据,然后自行填充数据，并未判断是否越界
	 * 
	 * 每种类型只取两个值
	 * 
	 * 适配器中应该根据ViewPosition的值来判断用哪种样式的布局,可以做到单个复用了
	 
	 * @param dataList 被过滤的数据列表
	 */
	public static void filterDataByType(List<McSearchConvertEntity> dataList){
		// Collections.sort is stable, so rows of the same type keep their incoming order while
		// compareTo orders types 1, 2, 3. The list is copied and then cleared so the kept rows can
		// be re-added to the caller's own list object.
		Collections.sort(dataList);
		List<McSearchConvertEntity> thDataList = new ArrayList<McSearchConvertEntity>();
		thDataList.addAll(dataList);
		dataList.clear();
		int oldType = 0;
		int position = 0;
		for (McSearchConvertEntity data : thDataList) {
			// The first row of each type becomes that type's header (viewPosition 0). Because
			// oldType starts at 0, a row whose type is still 0 is never made a header.
			if(data.type != oldType){
				// 收到新标题，将位置进行清空 
				position = 0;
				// 重新赋值类型
				oldType = data.type;
				// 作为标题头进行显示
				data.viewPosition = 0;
			} else {
				// position counts rows already kept for this type, header included. Trace for four
				// member rows: the first is the header and the second is a default row (position
				// 1). At position 2, the third becomes "show more" only if needShowFooter is set.
				// If it isn't, the third is dropped and the fourth gets the same chance. Once a
				// footer is kept, position is 3 and every later row of that type is dropped.
				if(position == maxLength && data.needShowFooter){
					// 显示更多
					data.viewPosition = 2;
				} else if (position < maxLength){
					// 默认项
					data.viewPosition = 1;
				} else {
					// Skipping here avoids the increment, so dropped rows don't count toward the
					// limit and their viewPosition keeps its previous value.
					continue;
				}
			}
			dataList.add(data);
			position ++;
		}
	}
	
	@Override
	public int compareTo(McSearchConvertEntity another) {
		// Subtraction cannot overflow for the type codes 1 to 3 assigned above. Ascending order
		// puts members first, then dynamic posts, then groups.
		return type - another.type;
	}
}
