package cn.calberia.imhttp.annotation;

import cn.calberia.commons.network.soap.ImSoapVersion;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * operation and response are required nested annotations; the SOAP version defaults to
 * ImSoapVersion.v_1_2 and SOAPAction to empty.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ImWsRequest {

	/**
	 * 
	 * <pre>
	 * 	请求操作标签配置
	 * </pre>
	 * @return
	 */
	ImWsOperation operation();
	
	/**
	 * 
	 * <pre>
	 * 	响应解析标签配置
	 * </pre>
	 * @return
	 */
	ImWsResponse response();
	
	/**
	 * 
	 * <pre>
	 * 	SOAP版本
	 * </pre>
	 * @return
	 */
	ImSoapVersion ver() default ImSoapVersion.v_1_2;
	
	/**
	 * 
	 * <pre>
	 * 	SOAPAction
	 * </pre>
	 * @return
	 */
	String soapAction() default "";
	
}
