/*
 * Runtime-retained parameter marker that attaches one ImVariableConfigType value to an argument.
 */
package cn.calberia.imhttp.annotation;

import cn.calberia.imhttp.constant.ImVariableConfigType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 项目名：IM-HTTP
 * 文件名：ImVariableConfig.java
 * 描　述：变量配置标签，告诉IM-HTTP，哪些动态参数是什么
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface ImVariableConfig {

	// This attribute has no default, so every use of the annotation must name a type explicitly.
	ImVariableConfigType type();
	
}
