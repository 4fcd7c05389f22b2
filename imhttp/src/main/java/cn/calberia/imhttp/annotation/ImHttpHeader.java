package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 项目名：IM-HTTP
 * 文件名：ImHttpHeader.java
 * 描　述：若需要给HTTP请求动态追加头信息，请在方法动态参数上注解注解
 * <p>
 * 		{@code ImHttpHeader}注解标记一个参数会追加到HTTP请求头
 * </p>
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface ImHttpHeader {

	/**
	 * 
	 * <pre>
	 * 	通过变量动态传入HTTP请求头字段值
	 * </pre>
	 * @return
	 */
	String value();
	
}
