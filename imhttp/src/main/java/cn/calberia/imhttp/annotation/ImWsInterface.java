package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Component
public @interface ImWsInterface {

	/**
	 * 
	 * <pre>
	 * 	ImWs说明：这里填入Spring代理Bean名称
	 * </pre>
	 * @return
	 */
	String name();
	
	/**
	 * 
	 * <pre>
	 * 	设置Soap请求URL地址（必须写入完整协议，如http://、https://）
	 * </pre>
	 * @return
	 */
	String url();
	
	/**
	 * 
	 * <pre>
	 * 	tns命名空间，注解在SOAP最顶层的命名空间字段
	 * </pre>
	 * @return
	 */
	String namespace();
	
	/**
	 * 
	 * <pre>
	 * 	命名空间标签名标签名称，如果没有可以传空字符串
	 * </pre>
	 * @return
	 */
	String prefix() default "";//命名空间标签名标签名称
	
	/**
	 * 
	 * <pre>
	 * 	SOAP的简写
	 * </pre>
	 * @return
	 */
	String soapPrefix() default "";
}
