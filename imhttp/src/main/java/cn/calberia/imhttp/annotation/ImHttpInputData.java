/*
 * Marks a method parameter with a name and a data type, both readable at runtime through
 * reflection.
 */
package cn.calberia.imhttp.annotation;

import cn.calberia.imhttp.constant.ImInputDataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ImHttpInputData {

	String value();
	
	/**
	 * Falls back to ImInputDataType.VALUE when the annotation does not set dataType.
	 */
	ImInputDataType dataType() default ImInputDataType.VALUE;
}
