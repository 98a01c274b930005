/*
 * Width and length of one image, tagged with the keys width and length.
 */
package com.valnetec.yunpian.app.dynamic.http.bean;

import com.valnetec.yunpian.app.dynamic.http.json.JsonColunm;

public class DynamicImgWH {
	
	@JsonColunm(name="width" )
	public int width;
	
	@JsonColunm(name="length")
	public int length;
	
	/**
	 * Writes a JSON-style pair; width 640 and length 480 give {"width":640,"length":480}.
	 */
	@Override
	public String toString() {
		return "{\"width\":"+width+",\"length\":"+length+"}";
	}

}
