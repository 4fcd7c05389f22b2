package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 项目名：IM-HTTP
 * 文件名：ImHttpHeaders.java
 * 描　述：可选，在接口或方法上注解
 * <p>
 * 		设置HTTP请求静态默认请求头字段值。
 * </p>
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface ImHttpHeaders {
	
	/**
	 * 
	 * <pre>
	 * 	静态默认的HTTP请求头字段名和字段值
	 * </pre>
	 * @return
	 */
	String[] value();
}
