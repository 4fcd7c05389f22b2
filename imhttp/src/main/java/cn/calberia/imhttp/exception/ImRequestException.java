package cn.calberia.imhttp.exception;

/**
 * @description 请求异常
 */
public class ImRequestException extends RuntimeException {

    /**
     * 构造
     *
     * @param message 异常信息
     */
    public ImRequestException(String message) {
        super(message);
    }

    /**
     * 构造
     *
     * @param message 异常信息
     * @param cause   异常原因
     */
    public ImRequestException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Single shared instances. Every throw reuses the stack trace captured when this class was
     * initialised.
     */
    final public static ImRequestException URL_FORMAT_IS_ILLEGAL = new ImRequestException("URL format is invalid.");
    final public static ImRequestException UNSUPPORTED_METHOD = new ImRequestException("Unsupported method.");
}
