package cn.calberia.imhttp.exception;

/**
 * @description 异常业务接口的异常
 */
public class ImProxyException extends RuntimeException {

    /**
     * 构造
     *
     * @param message 异常信息
     */
    public ImProxyException(String message) {
        super(message);
    }

    /**
     * 构造
     *
     * @param message 异常信息
     * @param cause   异常原因
     */
    public ImProxyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Preallocated instances reused on every throw. The recorded stack trace comes from class
     * initialisation, not from the proxy call that failed.
     */
    final public static ImProxyException NOT_ANNOTATION_IMHTTPREQUEST = new ImProxyException("ImHttpRequest information must be specified through annotations.");
    final public static ImProxyException NOT_ANNOTATION_IMWSINTERFACE = new ImProxyException("ImWsInterface information must be specified through annotations.");
    final public static ImProxyException NOT_ANNOTATION_IMHTTPREQUEST_OR_IMWSINTERFACE = new ImProxyException("ImWsInterface or ImWsInterface information must be specified through annotations.");
    /**
     * Thrown by the factory when one interface carries both the HTTP and the WebService (SOAP)
     * interface annotations.
     */
    final public static ImProxyException CANNO_COEXIST_ANNOTATION_IMHTTPREQUEST_AND_IMWSINTERFACE = new ImProxyException("ImHttpRequest and ImWsInterface annotations cannot coexist.");
}
