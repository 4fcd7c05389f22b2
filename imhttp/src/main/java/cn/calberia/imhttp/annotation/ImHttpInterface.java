/*
 * Marks an interface type at runtime. It carries Spring's @Component as a meta-annotation, which
 * makes it a Spring stereotype whose value attribute holds an optional bean name.
 */
package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.TYPE})
@Component
public @interface ImHttpInterface {

	/**
	 * 
	 * <pre>
	 * 	为指定Http远程访问接口添加注解，方便通过Spring的容器生成代理类(默认Bean名称按Spring默认规则）
	 * </pre>
	 * @return
	 */
	String value() default "";
	
}
