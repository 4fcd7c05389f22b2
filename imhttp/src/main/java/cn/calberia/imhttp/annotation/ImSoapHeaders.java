/*
 * Declares SOAP Header element tag names on an interface or method. The optional namespaces array
 * pairs with the value entries by position.
 */
package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface ImSoapHeaders {

	/**
	 * 
	 * <pre>
	 * 	SoapHeader的数据标签名
	 * </pre>
	 * @return
	 */
	String[] value();
	
	/**
	 * 
	 * <pre>
	 * 	在@ImSoapHeaders中与value参数对应的命名空间集合
	 * </pre>
	 * @return
	 */
	String[] namespaces() default {};
}
