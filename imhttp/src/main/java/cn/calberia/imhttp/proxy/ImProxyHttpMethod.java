/*
 * Holds one HTTP interface method ready to call. The constructor fixes its URL, HTTP method,
 * content type, configuration copy and header maps, layering the method's annotations over the
 * handler's interface-level ones. It also records which arguments feed headers and which feed
 * request data. Each invoke copies the headers, fills them and the data map from the arguments,
 * and sends everything through ImHTTP.call with the method's return type and the optional
 * translator. The constructor throws when @ImHttpRequest is missing, which stops the whole proxy
 * from being built.
 */
package cn.calberia.imhttp.proxy;

import cn.calberia.commons.network.http.ImContentType;
import cn.calberia.commons.network.http.ImMethod;
import cn.calberia.commons.network.utils.JacksonUtil;
import cn.calberia.imhttp.annotation.ImHttpClientCertificate;
import cn.calberia.imhttp.annotation.ImHttpConfig;
import cn.calberia.imhttp.annotation.ImHttpHeader;
import cn.calberia.imhttp.annotation.ImHttpHeaders;
import cn.calberia.imhttp.annotation.ImHttpInputData;
import cn.calberia.imhttp.annotation.ImHttpRequest;
import cn.calberia.imhttp.annotation.ImTranslator;
import cn.calberia.imhttp.bean.HttpHeaderDataMeta;
import cn.calberia.imhttp.bean.HttpInputDataMeta;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.constant.ImInputDataType;
import cn.calberia.imhttp.core.ImHTTP;
import cn.calberia.imhttp.exception.ImDataValueException;
import cn.calberia.imhttp.exception.ImProxyException;
import cn.calberia.imhttp.exception.ImRequestException;
import cn.calberia.imhttp.handler.ImTranslatorHandler;
import cn.calberia.imhttp.util.ImSerializeUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP接口方法
 */
class ImProxyHttpMethod {

    ImProxyHttpHandler handler;                                 // 代理HTTP处理器
    Method method;                                              // 对应方法
    ImMethod imMethod;                                            // METHOD类型
    ImContentType imContentType;                                    // ContentType类型
    String url;                                                 // 请求路径
    ImHttpConfiguration config;                                       // 请求配置数据
    ImTranslatorHandler translatorHandler;                      // 结果类型转换器
    final List<HttpInputDataMeta> httpInputDataMetas = new ArrayList<>(); // 注解输入元数据
    final List<HttpHeaderDataMeta> httpHeaderDataMetas = new ArrayList<>(); // 注解请求头元数据

    final Map<String, Object> headerDatas;
    final Map<String, List<String>> headerPlaceholders;

    /**
     * 构造
     *
     * @param handler 代理HTTP处理器
     * @param method  方法
     */
    public ImProxyHttpMethod(final ImProxyHttpHandler handler, final Method method) {
        this.handler = handler;
        this.method = method;
        // A separate copy, so this method's @ImHttpConfig and certificate settings never change
        // the handler's configuration or other methods.
        this.config = (ImHttpConfiguration) ImSerializeUtil.clone(this.handler.getConfiguration());
        headerDatas = new HashMap<>(handler.headerDatas);       // 当前方法的请求头数据
        headerPlaceholders = new HashMap<>(handler.headerPlaceholders);

        // 解析请求接口信息
        final ImHttpRequest imHttpRequest;
        if (method.isAnnotationPresent(ImHttpRequest.class)) {
            imHttpRequest = method.getAnnotation(ImHttpRequest.class);
        } else {
            throw ImProxyException.NOT_ANNOTATION_IMHTTPREQUEST;
        }
        url = imHttpRequest.url();
        if (!imHttpRequest.value().isEmpty()) url = imHttpRequest.value();
        if (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://"))
            url = handler.getBaseUrl() + url;

        imMethod = imHttpRequest.method();
        imContentType = imHttpRequest.contentType();

        // Headers are applied in order: interface headers, then @ImHttpRequest headers, then the
        // method's @ImHttpHeaders. A later source with the same name overwrites an earlier one.
        ImProxyHttpHandler.resolveHeaderStrs(imHttpRequest.headers(), headerDatas, headerPlaceholders);

        // 解析接口方法 @ImHttpConfig 请求配置信息
        if (method.isAnnotationPresent(ImHttpConfig.class)) {
            ImHttpConfig imHttpConfig = method.getAnnotation(ImHttpConfig.class);
            ImProxyHttpHandler.resolveImHttpConfig(imHttpConfig, config);
        }

        // 解析接口方法 @ImHttpClientCertificate 请求配置信息
        if (method.isAnnotationPresent(ImHttpClientCertificate.class)) {
            ImHttpClientCertificate imHttpClientCertificate = method.getAnnotation(ImHttpClientCertificate.class);
            ImProxyHttpHandler.resolveClientCertificate(imHttpClientCertificate, config);
        }

        // 获取接口方法 @ImHttpHeaders
        if (method.isAnnotationPresent(ImHttpHeaders.class)) {
            ImHttpHeaders imHttpHeaders = method.getAnnotation(ImHttpHeaders.class);
            ImProxyHttpHandler.resolveHeaderStrs(imHttpHeaders.value(), headerDatas, headerPlaceholders);          // 解析请求头数据
        }

        // 接口方法参数注解解析
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        // Each @ImHttpInputData or @ImHttpHeader parameter is stored with its argument index. A
        // single parameter carrying both annotations is recorded in both lists.
        if (parameterAnnotations.length > 0) {
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof ImHttpInputData)
                        httpInputDataMetas.add(new HttpInputDataMeta(i, (ImHttpInputData) annotation));

                    if (annotation instanceof ImHttpHeader)
                        httpHeaderDataMetas.add(new HttpHeaderDataMeta(i, (ImHttpHeader) annotation));
                }
            }
        }

        // 获取接口方法返回值类型转换器
        ImTranslator imTranslator = method.getAnnotation(ImTranslator.class);
        // The translator class is instantiated through its no-argument constructor. If that fails,
        // building the proxy fails.
        if (imTranslator != null) {
            try {
                translatorHandler = imTranslator.value().newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new ImProxyException("ImTranslator " + imTranslator.value().getName() + " can't be instantiated.", e);
            }
        }
    }

    /**
     * 被执行
     *
     * @param args 参数列表
     * @return 请求结果
     */
    @SuppressWarnings("unchecked")
    public Object invoke(Object[] args) {
        // A fresh copy is made for each call, so argument values never alter the stored header
        // templates that later calls start from.
        Map<String, Object> headerDatas = new HashMap<>(this.headerDatas);
        Map<String, String> inputDatas = new HashMap<>();
        Map<String, String> inputData = null;
        // With no arguments, the request goes out with the stored headers and an empty data map.
        if (args != null && args.length > 0) {
            for (HttpHeaderDataMeta httpHeaderDataMeta : httpHeaderDataMetas) {
                // A header meta whose index lies beyond the given arguments is skipped rather than
                // failing.
                if (httpHeaderDataMeta == null || httpHeaderDataMeta.getMetadata() == null || args.length <= httpHeaderDataMeta.getArgIndex())
                    continue;
                String headerName = httpHeaderDataMeta.getMetadata().value();
                Object headerValue = args[httpHeaderDataMeta.getArgIndex()];

                // For a header argument named "token" the lookup key is "#{token}". Stored headers
                // registered under it get the text replaced, so "#{token}" with argument "abc"
                // becomes "abc", but only when both are text. Without such a placeholder the
                // argument is added as its own header under the annotation name, kept as an object
                // and null included.
                String headerPlaceholderName = "#{" + headerName + "}";

                if (headerPlaceholders.containsKey(headerPlaceholderName)) {
                    List<String> targetHeaderNames = headerPlaceholders.get(headerPlaceholderName);
                    for (String targetHeaderName : targetHeaderNames) {
                        Object targetHeaderValue = headerDatas.get(targetHeaderName);
                        if (targetHeaderValue instanceof CharSequence && headerValue instanceof CharSequence) {
                            headerDatas.put(targetHeaderName, targetHeaderValue.toString().replace(headerPlaceholderName, headerValue.toString()));
                        }
                    }
                } else headerDatas.put(headerName, headerValue);
            }

            // 遍历目标 解析参数数据
            for (HttpInputDataMeta meta : httpInputDataMetas) {
                // As with headers, a data meta whose index lies beyond the given arguments is
                // ignored.
                if (meta != null && meta.getMetadata() != null && args.length > meta.getArgIndex()) {
                    Object arg = args[meta.getArgIndex()];
                    // The first BODY argument is converted to a map and stops the loop, and that
                    // map then replaces every named value. If conversion fails, nothing is sent
                    // and the call throws.
                    if (meta.getMetadata().dataType() == ImInputDataType.BODY) {
                        try {
                            inputData = JacksonUtil.toMap(JacksonUtil.toJSONString(arg));
                        } catch (Exception e) {
                            throw new ImDataValueException(e.getMessage(), e);
                        }
                        break;
                    } else if (arg != null) {
                        // Other arguments are keyed by the annotation value and sent as their
                        // toString text; a null one is left out.
                        inputDatas.put(meta.getMetadata().value(), arg.toString());
                    }
                }
            }
        }

        // These values come from the per-method copy, so each call uses the settings fixed when
        // the proxy was built.
        int retryCount = this.config.getRetryCount();
        boolean isIgnoreSSLCertVerify = this.config.isIgnoreSSLCertVerify();
        boolean isEnableNetworkProxy = this.config.isEnableNetworkProxy();
        String networkProxyHost = this.config.getNetworkProxyHost();
        int networkProxyPort = this.config.getNetworkProxyPort();
        String clientCertificatePath = this.config.getClientCertificatePath();              // 客户端证书路径
        String clientCertificatePassword = this.config.getClientCertificatePassword();      // 客户端证书密码
        String clientCertificateAlias = this.config.getClientCertificateAlias();            // 客户端证书别名

        try {
            // Only GET, POST, PUT and DELETE are accepted. Any other method throws.
            if (imMethod != ImMethod.GET && imMethod != ImMethod.POST && imMethod != ImMethod.PUT && imMethod != ImMethod.DELETE)
                throw ImRequestException.UNSUPPORTED_METHOD;
            // A BODY map, when present, is sent instead of the named values. The declared return
            // type is passed along for the result, and the translator is null unless @ImTranslator
            // was present.
            return ImHTTP.call(url, inputData != null ? inputData : inputDatas, headerDatas, imMethod, imContentType, method.getReturnType(), retryCount, isIgnoreSSLCertVerify, isEnableNetworkProxy, networkProxyHost, networkProxyPort, clientCertificatePath, clientCertificatePassword, clientCertificateAlias, translatorHandler);
        } catch (Exception e) {
            // Any failure is printed and reaches the caller, a checked one inside an ImRequestException.
            e.printStackTrace();
            throw e instanceof RuntimeException ? (RuntimeException) e : new ImRequestException(e.getMessage(), e);
        }
    }
}
