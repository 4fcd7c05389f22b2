/*
 * Describes a method parameter as a top-level element under a SOAP Header or Body. It gives the
 * tag name, an optional prefix and namespace, and an input data type, all kept for runtime
 * reflection.
 */
package cn.calberia.imhttp.annotation;

import cn.calberia.imhttp.constant.ImInputDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ImWsInputData {

	/**
	 * PATH和标签名
	 * <p>
	 * PATH:&lt;Header&gt;&lt;ImRequestHeader/&gt;&lt;Body&gt;&lt;这里填写最顶层标签，子标签到配置参数中填写PARENT&gt;&lt;/Body&gt;&lt;/Header&gt;
	 * </p>
	 * @return
	 */
	String value();
	
	/**
	 * HEADER，BODY下面最顶层标签的前缀
	 * <p>
	 * 例如：prefix为“hd”，"&lt;"+prefix+":"+value()+">"=&lt;hd:value()&gt;      "&lt;/"+prefix+":"+value()+">"=&lt;/hd:value()&gt;
	 * </p>
	 * @return
	 */
	String prefix() default "";
	
	/**
	 * HEADER，BODY下面最顶层标签的XMLNS命名空间
	 * @return
	 */
	String namespace() default "";
	
	// Defaults to ImInputDataType.VALUE. Unlike ImHttpInputData, this attribute is named type
	// rather than dataType.
	ImInputDataType type() default ImInputDataType.VALUE;
}
