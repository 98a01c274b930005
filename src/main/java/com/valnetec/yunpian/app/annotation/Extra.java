/*
 * Runtime field annotation that InjectUtility fills from an activity's intent extras; defValue is
 * used only for String fields that lack the extra.
 */
package com.valnetec.yunpian.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD})
/**
 * 获取 activity 传的 intent 中的参数
 */
public @interface Extra {
	String name();
	
	String defValue() default "";
}
