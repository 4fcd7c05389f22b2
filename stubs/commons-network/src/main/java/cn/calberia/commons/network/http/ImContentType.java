package cn.calberia.commons.network.http;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * 请求数据类型, sent with charset UTF-8 as the Content-Type of a request with a body.
 */
public enum ImContentType {
    APPLICATION_X_WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),
    APPLICATION_JSON("application/json"),
    SOAP_1_1("text/xml"),
    SOAP_1_2("application/soap+xml");

    final String mediaType;

    ImContentType(String mediaType) {
        this.mediaType = mediaType;
    }
}
