package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Has the same ANNOTATION_TYPE target as ImWsOperation and fills ImWsRequest.response. Unlike
 * there, every member, value included, has a default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ImWsResponse {

	/**
	 * 
	 * <pre>
	 * 	子标签标签名
	 * </pre>
	 * @return
	 */
	String value() default "";
	
	/**
	 * 
	 * <pre>
	 * 	（可选）注解响应解析命名空间XMLNS，例如"&lt;RequestInfo xmlns="XXX"&gt;"中的XXX
	 * </pre>
	 * @return
	 */
	String namespace() default "";
	
	/**
	 * 
	 * <pre>
	 * 	（可选）响应解析的命名空间前缀
	 * </pre>
	 * @return
	 */
	String prefix() default "";
}
