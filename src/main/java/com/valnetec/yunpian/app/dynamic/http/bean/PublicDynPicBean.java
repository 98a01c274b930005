/*
 * A list of DynPic picture urls with the int counters total, flag and ispublic; toString comes
 * from BaseBean.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

import java.util.List;

public class PublicDynPicBean extends BaseBean{
	
	@JsonColunm(name = "total")
	public int total;
	
	@JsonColunm(name = "flag")
	public int flag;
	
	@JsonColunm(name = "ispublic")
	public int ispublic;
	
	@JsonColunm(name = "list")
	public List<DynPic> list;

}
