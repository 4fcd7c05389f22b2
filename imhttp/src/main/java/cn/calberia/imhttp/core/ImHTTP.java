package cn.calberia.imhttp.core;

import cn.calberia.commons.network.exception.IgnoreSSLException;
import cn.calberia.commons.network.http.ImContentType;
import cn.calberia.commons.network.http.ImHttpClient;
import cn.calberia.commons.network.http.ImMethod;
import cn.calberia.commons.network.http.ImRequest;
import cn.calberia.commons.network.http.ImResponse;
import cn.calberia.commons.network.soap.ImHttpSoapClient;
import cn.calberia.commons.network.soap.ImHttpSoapElement;
import cn.calberia.commons.network.soap.ImHttpSoapRequest;
import cn.calberia.commons.network.soap.ImSoapQname;
import cn.calberia.commons.network.soap.ImSoapVersion;
import cn.calberia.commons.network.utils.DocumentUtil;
import cn.calberia.commons.network.utils.JacksonUtil;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.exception.ImDataValueException;
import cn.calberia.imhttp.exception.ImRequestException;
import cn.calberia.imhttp.handler.ImTranslatorHandler;
import cn.calberia.imhttp.proxy.ImProxyFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * ImHTTP 客户端网络调用入口,可获取接口代理实例,也可直接发起 HTTP 请求.
 */
public class ImHTTP {

    /**
     * 版本号
     */
    public static final String VERSION = "1.1.0";

    /**
     * 获取接口实例
     *
     * @param inf
     *            接口类型
     * @param <T>
     *            范型
     * @return 实例
     * @throws Exception
     *             异常
     */
    public static <T> T instance(Class<T> inf) throws Exception {
        // Each call gets its own new default configuration, so settings are not shared between
        // instances created this way.
        return instance(inf, new ImHttpConfiguration());
    }

    /**
     * 获取接口实例
     *
     * @param inf
     *            接口类型
     * @param configuration
     *            {@link ImHttpConfiguration 客户端网络通讯配置}
     * @param <T>
     *            范型
     * @return 实例
     * @throws Exception
     *             异常
     */
    public static <T> T instance(Class<T> inf, ImHttpConfiguration configuration) throws Exception {
        if (configuration == null) {
            // Rejected here with an explicit message rather than failing later inside the proxy
            // factory.
            throw new NullPointerException("ImHttpConfiguration must provide and set properties");
        }
        return ImProxyFactory.proxy(inf, configuration);
    }

    /**
     * SOAP网络请求调用
     * 
     * @param url
     *            调用地址
     * @param version
     *            SOAP版本
     * @param namespace
     *            命名空间
     * @param serviceName
     *            服务名称(xml约束)
     * @param portName
     *            服务类别(xml约束)
     * @param operationName
     *            操作名称(WebService定义接口服务名称)
     * @param responseName
     *            响应标签名称(xml约束)
     * @param prefix
     *            命名空间前缀
     * @return SOAP返回数据: the first element named responseName, else the whole answer
     * @throws Exception
     *             异常
     */
    public static String soap(String url, ImSoapVersion version, String namespace, String serviceName, String portName,
            String operationName, String responseName, String prefix) throws Exception {
        // serviceName and portName name the WSDL's service and port; the envelope has no place for them.
        ImHttpSoapRequest soapRequest = new ImHttpSoapRequest(url);
        soapRequest.setVersion(version);
        soapRequest.addBodyElement(new ImHttpSoapElement(new ImSoapQname(operationName, prefix, namespace)));
        String response = call(url, DocumentUtil.toString(ImHttpSoapClient.resolve(soapRequest)), null, ImMethod.POST,
                version == ImSoapVersion.v_1_1 ? ImContentType.SOAP_1_1 : ImContentType.SOAP_1_2, String.class, 0);
        NodeList nodeList = DocumentUtil.parseDocument(response).getElementsByTagNameNS("*", responseName);
        return nodeList.getLength() > 0 ? DocumentUtil.toNodeString(nodeList.item(0), soapRequest.getCharset().toString(), false) : response;
    }

    /**
     * <b>GET 请求</b>
     * 
     * @param url
     *            调用地址
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static String get(String url) throws Exception {
        // All the get, post, put and delete shortcuts send form-urlencoded content with a retry
        // count of zero, no SSL override, no proxy and no translator.
        return call(url, null, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED,
                String.class, 0);
    }

    /**
     * <b>GET 请求</b>
     * 
     * @param url
     *            调用地址
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 操作结果
     * @throws Exception
     *             异常
     */
    public static <T> T get(String url, Class<T> clazz) throws Exception {
        return call(url, null, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>GET 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T get(String url, Object data, Class<T> clazz) throws Exception {
        return call(url, data, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>GET 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T get(String url, Object data, Object headers, Class<T> clazz) throws Exception {
        return call(url, data, headers, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>POST 请求</b>
     * 
     * @param url
     *            调用地址
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static String post(String url) throws Exception {
        return call(url, null, null, ImMethod.POST, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED,
                String.class, 0);
    }

    /**
     * <b>POST 请求</b>
     * 
     * @param url
     *            调用地址
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T post(String url, Class<T> clazz) throws Exception {
        return call(url, null, null, ImMethod.POST, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>POST 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            返回对象类型
     * @return 操作结果
     * @throws Exception
     *             异常
     */
    public static <T> T post(String url, Object data, Class<T> clazz) throws Exception {
        return call(url, data, null, ImMethod.POST, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>POST 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T post(String url, Object data, Object headers, Class<T> clazz) throws Exception {
        return call(url, data, headers, ImMethod.POST, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>PUT 请求</b>
     * 
     * @param url
     *            调用地址
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static String put(String url) throws Exception {
        return call(url, null, null, ImMethod.PUT, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class, 0);
    }

    /**
     * <b>PUT 请求</b>
     * 
     * @param url
     *            调用地址
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T put(String url, Class<T> clazz) throws Exception {
        return call(url, null, null, ImMethod.PUT, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>PUT 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T put(String url, Object data, Class<T> clazz) throws Exception {
        return call(url, data, null, ImMethod.PUT, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>PUT 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T put(String url, Object data, Object headers, Class<T> clazz) throws Exception {
        return call(url, data, headers, ImMethod.PUT, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>DELETE 请求</b>
     * 
     * @param url
     *            调用地址
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static String delete(String url) throws Exception {
        return call(url, null, null, ImMethod.DELETE, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED,
                String.class, 0);
    }

    /**
     * <b>DELETE 请求</b>
     * 
     * @param url
     *            调用地址
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T delete(String url, Class<T> clazz) throws Exception {
        return call(url, null, null, ImMethod.DELETE, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>DELETE 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T delete(String url, Object data, Class<T> clazz) throws Exception {
        return call(url, data, null, ImMethod.DELETE, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>DELETE 请求</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param clazz
     *            返回数据反序列化Class类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T delete(String url, Object data, Object headers, Class<T> clazz) throws Exception {
        return call(url, data, headers, ImMethod.DELETE, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, clazz, 0);
    }

    /**
     * <b>客户端调用</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            方法
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
            Class<T> clazz) throws Exception {
        // Passes retry count 0, certificate verification on, proxy off, host null, port 0 and no
        // translator.
        return call(url, data, headers, method, contentType, clazz, 0, false, false, null, 0, null);
    }

    /**
     * <b>客户端调用</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            请求方式
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param retryCount
     *            重试次数
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
            Class<T> clazz, int retryCount) throws Exception {
        return call(url, data, headers, method, contentType, clazz, retryCount, false, false, null, 0, null);
    }

    /**
     * <b>客户端调用</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            请求方式
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param isIgnoreSSLCertVerify
     *            是否忽略 SSL证书验证
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
            Class<T> clazz, boolean isIgnoreSSLCertVerify) throws Exception {
        return call(url, data, headers, method, contentType, clazz, 0, isIgnoreSSLCertVerify, false, null, 0, null);
    }

    /**
     * <b>客户端调用</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            请求方式
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param retryCount
     *            重试次数
     * @param isIgnoreSSLCertVerify
     *            是否忽略 SSL证书验证
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
            Class<T> clazz, int retryCount, boolean isIgnoreSSLCertVerify) throws Exception {
        return call(url, data, headers, method, contentType, clazz, retryCount, isIgnoreSSLCertVerify, false, null, 0, null);
    }

    /**
     * <b>客户端调用</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            请求方式
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param retryCount
     *            重试次数
     * @param isIgnoreSSLCertVerify
     *            是否忽略 SSL证书验证
     * @param isProxyServer
     *            是否开启代理服务
     * @param proxyServer
     *            代理服务器地址
     * @param proxyPort
     *            代理服务器端口号
     * @param translatorHandler
     *            返回数据翻译器
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
            Class<T> clazz, int retryCount, boolean isIgnoreSSLCertVerify, boolean isProxyServer, String proxyServer, int proxyPort,
                             ImTranslatorHandler translatorHandler) throws Exception {
        // The cast to InputStream picks the stream overload. Without it, null would fit both the
        // String-path and InputStream overloads and the call would not compile.
        return call(url, data, headers, method, contentType, clazz, retryCount, isIgnoreSSLCertVerify, isProxyServer, proxyServer, proxyPort, (InputStream) null, null, null, translatorHandler);
    }

    /**
     * <b>客户端调用</b>
     * 
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            请求方式
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param retryCount
     *            重试次数
     * @param isIgnoreSSLCertVerify
     *            是否忽略 SSL证书验证
     * @param isProxyServer
     *            是否开启代理服务
     * @param proxyServer
     *            代理服务器地址
     * @param proxyPort
     *            代理服务器端口号
     * @param clientCertificatePath 客户端证书
     * @param clientCertificatePassword 客户端证书密码
     * @param clientCertificateAlias 客户端私钥别名
     * @param translatorHandler 返回数据翻译器
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
            Class<T> clazz, int retryCount, boolean isIgnoreSSLCertVerify, boolean isProxyServer, String proxyServer, int proxyPort,
                             String clientCertificatePath, String clientCertificatePassword, String clientCertificateAlias, ImTranslatorHandler translatorHandler) throws Exception {
        // A non-empty path is opened here, before any request is built. A missing file therefore
        // fails with FileNotFoundException even if the alias or password later turns out to be
        // empty. A null or empty path passes null, which skips the certificate.
        return call(url, data, headers, method, contentType, clazz, retryCount, isIgnoreSSLCertVerify, isProxyServer, proxyServer, proxyPort, clientCertificatePath != null && !clientCertificatePath.isEmpty() ? new FileInputStream(clientCertificatePath) : null, clientCertificatePassword, clientCertificateAlias, translatorHandler);
    }

    /**
     * <b>客户端调用</b>
     *
     * @param url
     *            调用地址
     * @param data
     *            数据<br>
     *            数据类型为JSONObject、Map、String数组<br>
     * @param headers
     *            请求头部<br>
     *            数据类型为JSONObject、Map、String数组,数据形式为 "name=XiaoMing age=20" 或 "career=Engineer"
     * @param method
     *            请求方式
     * @param contentType
     *            请求数据类型
     * @param clazz
     *            返回数据反序列化类型
     * @param retryCount
     *            重试次数
     * @param isIgnoreSSLCertVerify
     *            是否忽略 SSL证书验证
     * @param isProxyServer
     *            是否开启代理服务
     * @param proxyServer
     *            代理服务器地址
     * @param proxyPort
     *            代理服务器端口号
     * @param clientCertificateInputStream 客户端证书
     * @param clientCertificatePassword 客户端证书密码
     * @param clientCertificateAlias 客户端私钥别名
     * @param translatorHandler 返回数据翻译器
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws Exception
     *             异常
     */
    public static <T> T call(String url, Object data, Object headers, ImMethod method, ImContentType contentType,
                             Class<T> clazz, int retryCount, boolean isIgnoreSSLCertVerify, boolean isProxyServer, String proxyServer, int proxyPort,
                             InputStream clientCertificateInputStream, String clientCertificatePassword, String clientCertificateAlias, ImTranslatorHandler translatorHandler) throws Exception {
        ImRequest request = new ImRequest(url);
        //　设置请求方式
        request.setMethod(method);
        // 设置请求数据类型
        request.setContentType(contentType);
        // 开启双证书验证
        if (clientCertificateInputStream != null && clientCertificateAlias != null && !clientCertificateAlias.isEmpty() && clientCertificatePassword != null && !clientCertificatePassword.isEmpty()) {
            // Reached only when the stream, alias and password are all non-null and non-empty. If
            // any is missing, the request goes out without a client certificate and no error is
            // raised. The stream is handed over as a PKCS12 store.
            request.setClientCertificate(clientCertificateInputStream, clientCertificateAlias, clientCertificatePassword, "PKCS12", "X509");
        }
        // 配置请求头
        if (headers != null) {
            // Header types are tested in a fixed order: String array, then Map, then exact
            // JSONObject, then String. The exact-class test keeps a JSONObject, which is also a
            // Map, out of the plain Map branch.
            if (headers instanceof String[]) {
                String[] headerArray = (String[]) headers;
                if (headerArray.length > 0) {
                    Map<String, String> headerMap = new HashMap<String, String>();
                    for (String header : headerArray) {
                        if (header.contains("=")) {
                            // Entries without '=' are skipped. The value is all after the first
                            // '=', and an entry like "key=" with an empty value is also skipped.
                            // Duplicate keys keep the last value. A null element
                            // throws NullPointerException at the contains test.
                            String[] pair = header.split("=", 2);
                            if (pair.length > 1 && !pair[1].isEmpty()) {
                                headerMap.put(pair[0], pair[1]);
                            }
                        }
                    }
                    // Set even when no entry yielded a pair, so an array of malformed entries
                    // results in an empty header map rather than no call.
                    request.setHeader(headerMap);
                }
            } else if (headers.getClass() != JSONObject.class && headers instanceof Map) {
                // Empty maps are ignored and no header call is made.
                if (((Map<?, ?>) headers).size() > 0) {
                    request.setHeader((Map<String, ?>) headers);
                }
            } else if (headers.getClass() == JSONObject.class) {
                if (((JSONObject) headers).size() > 0) {
                    request.setHeader((JSONObject) headers);
                }
            } else if (headers instanceof String) {
                if (!((String) headers).isEmpty()) {
                    String header = (String) headers;
                    Map<String, String> headerMap = new HashMap<String, String>();
                    // A single String yields at most one header. A string without '=' produces an
                    // empty map, which is still set.
                    if (header.contains("=")) {
                        String[] pair = header.split("=", 2);
                        if (pair.length > 1 && !pair[1].isEmpty()) {
                            headerMap.put(pair[0], pair[1]);
                        }
                    }
                    request.setHeader(headerMap);
                }
            } else {
                // Any other type, such as a List or a custom bean, fails before any network call.
                throw ImDataValueException.HEADERS_DATA_OBJECT_TYPE_ABNORMAL;
            }
        }

        // 配置请求数据
        if (data != null) {
            // Data uses the same exact-JSONObject test as headers. A JSONObject subclass falls
            // into the Map branch.
            if (data.getClass() != JSONObject.class && data instanceof Map) {
                if (((Map<?, ?>) data).size() > 0) {
                    request.setInputData((Map<String, ?>) data);
                }
            } else if (data.getClass() == JSONObject.class) {
                if (((JSONObject) data).size() > 0) {
                    request.setInputData((JSONObject) data);
                }
            } else if (data instanceof String) {
                // Unlike headers, a String data value is passed through whole without parsing, so
                // a raw body or a prebuilt query string arrives unchanged. An empty string sets no
                // data.
                if (!((String) data).isEmpty()) {
                    request.setInputData((String) data);
                }
            } else if (data instanceof String[]) {
                // Parsed with the same "name=value" rules as the header array. Entries without a
                // value are dropped and later duplicates win.
                String[] dataArray = (String[]) data;
                if (dataArray.length > 0) {
                    Map<String, String> dataMap = new HashMap<String, String>();
                    for (String entry : dataArray) {
                        if (entry.contains("=")) {
                            String[] pair = entry.split("=", 2);
                            if (pair.length > 1 && !pair[1].isEmpty()) {
                                dataMap.put(pair[0], pair[1]);
                            }
                        }
                    }
                    request.setInputData(dataMap);
                }
            } else {
                // Null data is allowed and sends nothing, but a non-null value of an unsupported
                // type is rejected before sending.
                throw ImDataValueException.INPUT_DATA_OBJECT_TYPE_ABNORMAL;
            }
        }
        // The built request goes through the shared kernel, which validates the URL only after
        // headers and data are applied. A bad URL with bad data therefore reports the data error
        // first.
        return call(request, clazz, retryCount, isIgnoreSSLCertVerify, isProxyServer, proxyServer, proxyPort, translatorHandler);
    }

    /**
     * <b>HTTP网络加载内核</b>
     * 
     * @param request
     *            网络请求对象
     * @param clazz
     *            返回数据反序列化Class类型
     * @param retryCount
     *            重试次数
     * @param isIgnoreSSLCertVerify
     *            是否忽略 SSL证书验证
     * @param isProxyServer
     *            是否开启代理服务
     * @param proxyServer
     *            代理服务器地址
     * @param proxyPort
     *            代理服务器端口号
     * @param translatorHandler
     *            返回数据翻译器
     * @param <T>
     *            泛型
     * @return 调用结果
     * @throws ImRequestException IM请求异常
     * @throws IOException IO 异常
     * @throws IgnoreSSLException 忽略SSL协议证书验证异常
     */
    private static <T> T call(ImRequest request, Class<T> clazz, int retryCount, boolean isIgnoreSSLCertVerify,
                              boolean isProxyServer, String proxyServer, int proxyPort, ImTranslatorHandler translatorHandler) throws ImRequestException, IOException, IgnoreSSLException {
        String url = request.getUrl();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            throw ImRequestException.URL_FORMAT_IS_ILLEGAL;
        }
        if (request.getMethod() == ImMethod.GET) {
            // For GET the flag is always forced on, whatever data type was given. Other methods
            // leave it at the request's own setting.
            request.setForceInUrlSendData(true);
        }
        // Proxy state is set explicitly on both branches, so the request never keeps a proxy
        // setting from anything other than these arguments.
        if (isProxyServer) {
            request.enableProxyServer(proxyServer, proxyPort);
        } else {
            request.disableProxyServer();
        }
        // Applied on every call, so the caller's value, false by default in the shorter overloads,
        // always wins.
        request.setIgnoreSSLCertVerify(isIgnoreSSLCertVerify);
        // A zero count sends exactly once with no catch, so any failure propagates straight to the
        // caller.
        if (retryCount == 0) {
            return delegateCall(request, clazz, translatorHandler);
        } else {
            // The counter is local to this call and starts at zero on every invocation.
            int errorCount = 0;
            while (true) {
                try {
                    return delegateCall(request, clazz, translatorHandler);
                } catch (Exception e) {
                    // At most retryCount attempts in all; 1 or less is a single attempt.
                    errorCount++;
                    if (errorCount >= retryCount) {
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * 客户端调用委托给内核组件调用并返回结果
     * 
     * @param request
     *            网络请求对象
     * @param clazz
     *            返回数据反序列化Class类型
     * @param translatorHandler
     *            返回数据翻译器
     * @param <T>
     *            返回对象泛型
     * @return 调用结果
     * @throws IOException IO 异常
     * @throws IgnoreSSLException 忽略SSL协议证书验证异常
     */
    private static <T> T delegateCall(ImRequest request, Class<T> clazz, ImTranslatorHandler translatorHandler)
            throws IOException, IgnoreSSLException {
        ImResponse response = ImHttpClient.send(request);
        // 设置翻译器优先于默认翻译器
        if (translatorHandler != null) {
            // A translator always takes precedence over clazz. Its result is cast to T without a
            // runtime check because of erasure, so a mismatched return type only fails as a
            // ClassCastException where the caller assigns the result.
            return (T) translatorHandler.translator(response.getStringContent(), response.getBytesContent());
        }
        // clazz is matched by identity. Only exactly String and exactly JSONObject get the
        // built-in handling; subclasses and every other type go through Jackson.
        if (clazz == String.class) {
            return (T) response.getStringContent();
        } else if (clazz == JSONObject.class) {
            return (T) JSON.parseObject(response.getStringContent());
        } else {
             // The response is read as a string first, so binary payloads can reach a typed result
             // only through a translator, which also receives the bytes.
             return (T) JacksonUtil.toJavaObject(response.getStringContent(), clazz);
        }
    }
}
