package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 项目名：IM-HTTP
 * 文件名：ImHttpBaseUrl.java
 * 描　述：类描述可选，为HTTP远程访问接口定义基础URL
 * <pre>
 * 	{@code ImHttpBaseUrl}注解可选，为所注解的接口定义基础URL（必须写入完整协议，如http://、https://）
 * </pre>
 *
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ImHttpBaseUrl {

	/**
	 * 
	 * <pre>
	 * 	定义HTTP远程访问基础URL，如：http://127.0.0.1:8080
	 * 	</pre>
	 * @return
	 */
	String value();
	
}
