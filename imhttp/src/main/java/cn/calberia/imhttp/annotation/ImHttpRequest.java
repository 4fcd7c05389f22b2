package cn.calberia.imhttp.annotation;

import cn.calberia.commons.network.http.ImContentType;
import cn.calberia.commons.network.http.ImMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method-level only. value is a path appended to the type's ImHttpBaseUrl, while url holds a
 * request URL, and both default to empty. With no attributes set, the request is a GET sent as
 * form-urlencoded.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ImHttpRequest {

	/**
	 * 
	 * <pre>
	 * 	定义URL的path，追加在类中定义的{@code ImHttpBaseUrl}后面
	 * </pre>
	 * @return
	 */
	String value() default "";
	
	/**
	 * 
	 * <pre>
	 * 	HTTP请求URL
	 * </pre>
	 * @return
	 */
	String url() default "";
	
	/**
	 * 
	 * <pre>
	 * 	HTTP请求类型
	 * </pre>
	 * 
	 * @return
	 */
	ImMethod method() default ImMethod.GET;
	
	/**
	 * 
	 * <pre>
	 * 	设置HTTP请求头字段值，或者在类中使用@ImHttpHeaders注解
	 * </pre>
	 * 
	 * @return
	 */
	String[] headers() default {};
	
	/**
	 * 
	 * <pre>
	 * 	设置当前方法的数据提交类型，默认等于application/x-www-form-urlencoded
	 * </pre>
	 * @return
	 */
	ImContentType contentType() default ImContentType.APPLICATION_X_WWW_FORM_URLENCODED;

}
