/*
 * Runtime method annotation read by InjectUtility, which binds the method to clicks on the view
 * with viewId.
 */
package com.valnetec.yunpian.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
/**
 * 为方法绑定控件的点击事件
 * @see ViewClickType
 */
public @interface Click {
	/**
	 * 控件 id
	 */
	int viewId();
	
	/**
	 * 点击类型
	 * 
	 * @see ViewClickType
	 */
	int clickType() default 0;
}
