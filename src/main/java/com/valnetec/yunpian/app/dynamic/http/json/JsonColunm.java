package com.valnetec.yunpian.app.dynamic.http.json;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解JSonBean类的成员变量<br/>
 * <blockquote><pre>
 * 定义："@JsonColunm(name = 字段名称,description = 字段说明)" <br/>
 *       <tt>name变量</tt>对用json的key<br/>
 *       <tt>description变量</tt>对用json字段说明<br/>
 *       
 * 注意：1.采用了<tt>反射机制</tt>赋值，所以成员变量的不能直接修饰为<tt>private类型</tt>。<br/>
 *       2.  <tt>description变量</tt>可以不定义
 * </pre></blockquote>
 * <p/>
 * <blockquote><pre>
 * 例 子 ：<br/>
 * public class ResponseBean extends JsonBackBean {
 * 		&#064;JsonColunm(name = "status",description = "状态(0表示自动登录成功，1表示token失效，2表示比较宽带版本不匹配)")
 * 		public int status;
 * 		// 当status为0时要写入token、username、viewStyle字段
 * 		&#064;JsonColunm(name = "token",description = "token令牌")
 * 		public String token;
 * }</pre></blockquote><br/>
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonColunm {
	String name();
	String description() default "";
}
