package cn.calberia.imhttp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime from an interface or a single method; path, password and alias all default to
 * empty strings.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface ImHttpClientCertificate {

	/**
	 * 
	 * <pre>
	 * 	PFX证书在本机磁盘的路径
	 * </pre>
	 * @return
	 */
	String path() default "";
	
	/**
	 * 
	 * <pre>
	 * 	读取证书的密码
	 * </pre>
	 * @return
	 */
	String password() default "";
	
	/**
	 * 
	 * <pre>
	 * 	PFX证书别名
	 * </pre>
	 * @return
	 */
	String alias() default "";
}
