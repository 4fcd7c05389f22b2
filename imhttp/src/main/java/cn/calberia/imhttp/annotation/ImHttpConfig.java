package cn.calberia.imhttp.annotation;

import cn.calberia.imhttp.constant.Case;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Can annotate an interface or a single method; the defaults are a retry count of -1, Case.Default
 * and an empty proxy address.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE,ElementType.METHOD})
public @interface ImHttpConfig {
	
	/**
	 * 
	 * <pre>
	 * 	自动重试次数
	 * </pre>
	 * @return
	 */
	int retryCount() default -1;
	
	/**
	 * 
	 * <pre>
	 * 	是否忽略SSL证书
	 * </pre>
	 * @return
	 */
	Case ignoreSSLCertVerify() default Case.Default;// 是否启用忽略SSL证书验证
	
	/**
	 * 
	 * <pre>
	 *  网络代理IP和端口，示例：127.0.0.1:8090
	 * </pre>
	 * @return
	 */
	String networkProxyAddress() default "";
}
