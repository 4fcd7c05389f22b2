package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only annotation types can carry it directly; elsewhere it appears as a member value, as in
 * ImWsRequest.operation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface ImWsOperation {
	
	/**
	 * 
	 * <pre>
	 * 	标签名
	 * </pre>
	 * @return
	 */
	String value();
	
	/**
	 * 
	 * <pre>
	 * 	读取构建Body的字面命名空间XMLNS，例如"&lt;RequestInfo xmlns="XXX"&gt;"中的XXX
	 * </pre>
	 * @return
	 */
	String namespace() default "";
	
	/**
	 * 
	 * <pre>
	 * 	（可选）读取构建Body的命名空间前缀
	 * </pre>
	 * @return
	 */
	String prefix() default "";
}
