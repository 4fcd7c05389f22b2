/*
 * Unchecked exception for request data that can't be turned into values to send. The two shared
 * constants are built once, at class load, and carry a fixed message about the accepted object
 * types.
 */
package cn.calberia.imhttp.exception;

/**
 * @description 数据异常
 */
public class ImDataValueException extends RuntimeException {

    /**
     * 构造
     *
     * @param message 异常信息
     */
    public ImDataValueException(String message) {
        super(message);
    }

    /**
     * 构造
     *
     * @param message 异常信息
     * @param cause   异常原因
     */
    public ImDataValueException(String message, Throwable cause) {
        super(message, cause);
    }

    final public static ImDataValueException INPUT_DATA_OBJECT_TYPE_ABNORMAL = new ImDataValueException("data object type can only be: Map/JSONObject/String/String[].");
    final public static ImDataValueException HEADERS_DATA_OBJECT_TYPE_ABNORMAL = new ImDataValueException("headers object type can only be: Map/JSONObject/String/String[].");
}
