/*
 * Runtime field annotation for InjectUtility; a value of 0 means the view id is looked up by the
 * field's name.
 */
package com.valnetec.yunpian.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD})
/**
 * 标记要注入控件的字段，值为控件 id
 */
public @interface Id {
	int value() default 0;
}
