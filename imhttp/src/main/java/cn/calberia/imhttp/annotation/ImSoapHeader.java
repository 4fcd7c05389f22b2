/*
 * Marks a method parameter as one SOAP Header data element. It gives the element's tag name plus
 * an optional namespace and prefix, all readable at runtime through reflection.
 */
package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ImSoapHeader {

	/**
	 * webService请求中Header标签的数据标签名
	 * @return
	 */
	String value();
	
	/**
	 * webService请求中Header标签的数据标签的XMLNS命名空间
	 * @return
	 */
	String namespace() default "";
	
	/**
	 * webService请求中Header标签的数据标签的前缀，例如&lt;hd:数据标签名&gt;中的hd
	 * @return
	 */
	String prefix() default "";
}
