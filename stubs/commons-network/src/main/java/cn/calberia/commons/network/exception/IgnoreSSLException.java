package cn.calberia.commons.network.exception;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * 忽略SSL协议证书验证异常: trusting every server certificate could not be set up.
 */
public class IgnoreSSLException extends Exception {

    public IgnoreSSLException(String message, Throwable cause) {
        super(message, cause);
    }
}
