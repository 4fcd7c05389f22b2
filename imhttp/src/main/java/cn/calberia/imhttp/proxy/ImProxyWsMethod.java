/*
 * Turns one method of a SOAP proxy interface into a call: the constructor copies the handler's
 * configuration and header maps, layers the method's own annotations onto those copies and records
 * which argument index feeds which header, body element or setting, and invoke binds each call's
 * arguments into fresh copies, builds an ImHttpSoapRequest, posts it through ImHTTP.call and
 * shapes the reply by the method's return type. The interface URL and element Qname come from the
 * ImProxyWsHandler that owns every instance, so the handler must be initialised before its methods
 * are built. Everything set in the constructor is only read afterwards, so calls do not change the
 * method's defaults.
 */
package cn.calberia.imhttp.proxy;

import cn.calberia.commons.network.http.ImContentType;
import cn.calberia.commons.network.http.ImMethod;
import cn.calberia.commons.network.soap.ImHttpSoapClient;
import cn.calberia.commons.network.soap.ImHttpSoapElement;
import cn.calberia.commons.network.soap.ImHttpSoapRequest;
import cn.calberia.commons.network.soap.ImSoapQname;
import cn.calberia.commons.network.soap.ImSoapVersion;
import cn.calberia.commons.network.utils.DocumentUtil;
import cn.calberia.imhttp.annotation.ImHttpClientCertificate;
import cn.calberia.imhttp.annotation.ImHttpConfig;
import cn.calberia.imhttp.annotation.ImHttpHeader;
import cn.calberia.imhttp.annotation.ImHttpHeaders;
import cn.calberia.imhttp.annotation.ImSoapHeader;
import cn.calberia.imhttp.annotation.ImSoapHeaders;
import cn.calberia.imhttp.annotation.ImTranslator;
import cn.calberia.imhttp.annotation.ImVariableConfig;
import cn.calberia.imhttp.annotation.ImWsInputData;
import cn.calberia.imhttp.annotation.ImWsOperation;
import cn.calberia.imhttp.annotation.ImWsRequest;
import cn.calberia.imhttp.annotation.ImWsResponse;
import cn.calberia.imhttp.bean.HttpHeaderDataMeta;
import cn.calberia.imhttp.bean.SoapBodyDataMeta;
import cn.calberia.imhttp.bean.SoapHeaderDataMeta;
import cn.calberia.imhttp.bean.VariableConfigDataMeta;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.constant.ImInputDataType;
import cn.calberia.imhttp.constant.ImVariableConfigType;
import cn.calberia.imhttp.core.ImHTTP;
import cn.calberia.imhttp.exception.ImProxyException;
import cn.calberia.imhttp.exception.ImRequestException;
import cn.calberia.imhttp.handler.ImTranslatorHandler;
import cn.calberia.imhttp.util.ImSerializeUtil;
import cn.calberia.imhttp.util.XmlUtil;

import com.alibaba.fastjson.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * <p>Ws模式的注解解析代理类方法，包含一些Ws模式方法注解的解析</p>
 * <p>Ws mode of annotation parsing proxy class method, contains some methods of Ws mode annotation parsing</p>
 */
class ImProxyWsMethod {

    /**
     * <p>原对象实例</p>
     * <p>The original object instance</p>
     */
    ImProxyWsHandler handler;

    /**
     * <p>方法成员</p>
     * <p>Method members</p>
     */
    Method method;

    /**
     * <p>接口方法声明的各种注解信息</p>
     * <p>Various annotation information declared by the interface method</p>
     */
    ImWsRequest imWsRequest;

    /**
     * <p>Content-Type</p>
     * <p>Content-Type</p>
     */
    ImContentType imContentType;

    /**
     * <p>Soap操作</p>
     * <p>Soap operation</p>
     */
    ImWsOperation imWsOperation;

    /**
     * <p>Soap响应结果过滤</p>
     * <p>Soap response result filtering</p>
     */
    ImWsResponse imWsResponse;

    /**
     * <p>面向接口方法声明的Url或路径</p>
     * <p>Url or path oriented interface method declaration</p>
     */
    String url;

    /**
     * <p>请求设置</p>
     * <p>Request settings</p>
     */
    ImHttpConfiguration config;

    /**
     * <p>响应翻译器</p>
     * <p> Response translator</p>
     */
    ImTranslatorHandler translatorHandler;

    /**
     * <p>Soap Body内的参数注解信息</p>
     * <p>The parameter annotation information for Soap Body</p>
     */
    final List<SoapBodyDataMeta> soapBodyDataMetas = new ArrayList<>();

    /**
     * <p>Http Header头参数注解信息</p>
     * <p>Http Header head parameter annotation information</p>
     */
    final List<HttpHeaderDataMeta> httpHeaderDataMetas = new ArrayList<>();

    /**
     * <p>Soap Header头参数注解信息</p>
     * <p>Soap Header head parameter annotation information</p>
     */
    final List<SoapHeaderDataMeta> soapHeaderDataMetas = new ArrayList<>();

    /**
     * <p>其他的可变参数配置注解信息</p>
     * <p>Other variable parameter configuration annotation information</p>
     */
    final List<VariableConfigDataMeta> variableConfigDataMetas = new ArrayList<>();

    /**
     * <p>Http头的数据</p>
     * <p>Http header data</p>
     */
    final Map<String, Object> httpHeaderDatas;

    /**
     * <p>Soap头的数据</p>
     * <p>Soap header data</p>
     */
    final Map<String, ImHttpSoapElement> soapHeaderDatas;

    /**
     * <p>Http头的占位符与需绑定占位值的 Http头映射</p>
     * <p> Http header's placeholder mapping with binding placeholder Http header</p>
     */
    final Map<String, List<String>> httpHeaderPlaceholders;

    /**
     * <p>Soap头的占位符与需绑定占位值的 Soap头映射</p>
     * <p> Soap header's placeholder mapping with binding placeholder Soap header</p>
     */
    final Map<String, List<String>> soapHeaderPlaceholders;

    /**
     * Built once per interface method by the handler. The configuration is cloned again so that
     * method-level annotations change only this method's settings, not the handler's or a sibling
     * method's. The header maps are copied, but the lists and elements they hold are the same
     * objects the handler holds.
     */
    public ImProxyWsMethod(ImProxyWsHandler handler, Method method) {
        // 接口对象
        this.handler = handler;
        // 方法对象
        this.method = method;
        // 基础配置
        config = (ImHttpConfiguration) ImSerializeUtil.clone(this.handler.getConfiguration());
        // 复制
        httpHeaderDatas = new HashMap<>(handler.httpHeaderDatas);
        // 复制
        httpHeaderPlaceholders = new HashMap<>(handler.httpHeaderPlaceholders);
        // 复制
        soapHeaderDatas = new HashMap<>(handler.soapHeaderDatas);
        // 复制
        soapHeaderPlaceholders = new HashMap<>(handler.soapHeaderPlaceholders);
        if (method.isAnnotationPresent(ImWsRequest.class)) {
            // 解析方法上的注解
            imWsRequest = method.getAnnotation(ImWsRequest.class);

            // The URL is read once here, so a later handler.setUrl does not reach an already built
            // method; per call it can only be replaced through an ImVariableConfig URL argument.
            url = handler.getUrl();
            imWsOperation = imWsRequest.operation();
            imWsResponse = imWsRequest.response();
            // Every version other than v_1_1 is sent with the SOAP 1.2 content type, so the
            // content type always follows the envelope version set on the request in invoke.
            imContentType = imWsRequest.ver() == ImSoapVersion.v_1_1 ? ImContentType.SOAP_1_1 : ImContentType.SOAP_1_2;

            // Applied to this method's configuration copy, which already holds whatever the
            // interface-level annotations set in the handler.
            if (method.isAnnotationPresent(ImHttpConfig.class)) {
                ImHttpConfig imHttpConfig = method.getAnnotation(ImHttpConfig.class);
                ImProxyHttpHandler.resolveImHttpConfig(imHttpConfig, config);
            }

            if (method.isAnnotationPresent(ImHttpClientCertificate.class)) {
                ImHttpClientCertificate imHttpClientCertificate = method.getAnnotation(ImHttpClientCertificate.class);
                ImProxyHttpHandler.resolveClientCertificate(imHttpClientCertificate, config);
            }

            // Parsed into this method's copies, so headers declared here are added next to the
            // interface-level ones without reaching the handler's maps.
            if (method.isAnnotationPresent(ImHttpHeaders.class)) {
                ImHttpHeaders imHttpHeaders = method.getAnnotation(ImHttpHeaders.class);
                ImProxyHttpHandler.resolveHeaderStrs(imHttpHeaders.value(), httpHeaderDatas, httpHeaderPlaceholders);
            }

            if (method.isAnnotationPresent(ImSoapHeaders.class)) {
                ImSoapHeaders imSoapHeaders = method.getAnnotation(ImSoapHeaders.class);
                // The shown parser stores each header with put, so a method header of the same
                // name replaces the interface one; a placeholder key that already exists gets the
                // name appended to the list object shared with the handler.
                ImProxyWsHandler.resolveHeaderStrs(imSoapHeaders, soapHeaderDatas, soapHeaderPlaceholders);
            }

            // One parameter may carry several of these annotations and then feeds each target.
            // Metas are recorded in parameter order with their index, e.g. a String parameter at
            // index 0 marked ImWsInputData and one at index 1 marked ImHttpHeader give a body meta
            // for 0 and a header meta for 1.
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            if (parameterAnnotations.length > 0) {
                for (int i = 0; i < parameterAnnotations.length; i++) {
                    for (Annotation annotation : parameterAnnotations[i]) {
                        if (annotation instanceof ImWsInputData) {
                            soapBodyDataMetas.add(new SoapBodyDataMeta(i, (ImWsInputData) annotation));
                        }
                        if (annotation instanceof ImHttpHeader) {
                            httpHeaderDataMetas.add(new HttpHeaderDataMeta(i, (ImHttpHeader) annotation));
                        }
                        if (annotation instanceof ImSoapHeader) {
                            soapHeaderDataMetas.add(new SoapHeaderDataMeta(i, (ImSoapHeader) annotation));
                        }
                        if (annotation instanceof ImVariableConfig) {
                            variableConfigDataMetas.add(new VariableConfigDataMeta(i, (ImVariableConfig) annotation));
                        }
                    }
                }
            }
            // The translator is created once per method through its no-argument constructor. If
            // that fails, building the proxy fails.
            ImTranslator imTranslator = method.getAnnotation(ImTranslator.class);
            if (imTranslator != null) {
                try {
                    translatorHandler = imTranslator.value().newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new ImProxyException("ImTranslator " + imTranslator.value().getName() + " can't be instantiated.", e);
                }
            }
        } else {
            // The same exception the handler throws for an interface without ImWsInterface is used
            // for a method without ImWsRequest.
            throw ImProxyException.NOT_ANNOTATION_IMWSINTERFACE;
        }
    }

    /**
     * <p>方法调用</p>
     * <p>Method call</p>
     *
     * @param args 方法的参数<br/>
     *             Parameters of method
     * @return Object 方法的返回值<br/>
     * The return value of the Object
     */
    public Object invoke(Object[] args) {
        // 本次调用使用的Url，不影响后续调用
        String url = this.url;
        // Per-call copies, so one call's arguments never remain in the method's defaults for the
        // next call.
        Map<String, Object> httpHeaderDatas = new HashMap<>(this.httpHeaderDatas);
        Map<String, ImHttpSoapElement> soapHeaderDatas = new HashMap<>(this.soapHeaderDatas);
        Map<String, ImHttpSoapElement> soapBodyDatas = new HashMap<>();
        // Stays null unless a non-VALUE body parameter gets a non-null argument; null selects the
        // key-value body at the end.
        Object bodyInput = null;
        // With no arguments nothing is bound and the defaults are sent as declared, with any
        // unreplaced placeholder text still literally in them.
        if (args != null && args.length > 0) {
            // 绑定头参数方法参数
            for (HttpHeaderDataMeta httpHeaderDataMeta : httpHeaderDataMetas) {
                // The index guard skips a meta whose argument position is not present in args.
                if (httpHeaderDataMeta != null && httpHeaderDataMeta.getMetadata() != null && args.length > httpHeaderDataMeta.getArgIndex()) {
                    String headerName = httpHeaderDataMeta.getMetadata().value();
                    Object headerValue = args[httpHeaderDataMeta.getArgIndex()];
                    // The key is built from the annotation value, e.g. value "token" gives
                    // "#{token}", and must equal a key stored by header parsing.
                    String headerPlaceholderName = "#{" + headerName + "}";
                    if (httpHeaderPlaceholders.containsKey(headerPlaceholderName)) {
                        List<String> targetHeaderNames = httpHeaderPlaceholders.get(headerPlaceholderName);
                        for (String targetHeaderName : targetHeaderNames) {
                            Object targetHeaderValue = httpHeaderDatas.get(targetHeaderName);
                            // Replacement only happens when both the stored header and the
                            // argument are text; otherwise the target header keeps its placeholder
                            // text.
                            if (targetHeaderValue instanceof CharSequence && headerValue instanceof CharSequence) {
                                httpHeaderDatas.put(targetHeaderName, targetHeaderValue.toString().replace(headerPlaceholderName, headerValue.toString()));
                            }
                        }
                    } else {
                        // No header declares this placeholder, so the argument becomes a header
                        // under its own name, replacing a default of the same name, even when it
                        // is null.
                        httpHeaderDatas.put(headerName, headerValue);
                    }
                }
            }
            // 绑定头参数方法参数
            for (SoapHeaderDataMeta soapHeaderDataMeta : soapHeaderDataMetas) {
                if (soapHeaderDataMeta != null && soapHeaderDataMeta.getMetadata() != null && args.length > soapHeaderDataMeta.getArgIndex()) {
                    String headerName = soapHeaderDataMeta.getMetadata().value();
                    Object headerValue = args[soapHeaderDataMeta.getArgIndex()];
                    // For the shown SOAP parser the key is the whole trimmed header value, so
                    // "auth:Token=#{token}" gives key "#{token}" for header Token, while
                    // "Token=Bearer #{token}" gives key "Bearer #{token}", which an argument named
                    // "token" does not match.
                    String headerPlaceholderName = "#{" + headerName + "}";
                    if (soapHeaderPlaceholders.containsKey(headerPlaceholderName)) {
                        List<String> targetHeaderNames = soapHeaderPlaceholders.get(headerPlaceholderName);
                        for (String targetHeaderName : targetHeaderNames) {
                            // A per-call copy, so the element shared with the method and the handler keeps its placeholder.
                            ImHttpSoapElement targetHeaderValue = (ImHttpSoapElement) ImSerializeUtil.clone(soapHeaderDatas.get(targetHeaderName));
                            if (soapHeaderDatas.containsKey(targetHeaderName)) {
                                // An element argument replaces the whole target header. Any other
                                // argument is turned into text and replaces the placeholder inside
                                // the copy's value; a null one leaves the header as it is.
                                if (headerValue instanceof ImHttpSoapElement) {
                                    soapHeaderDatas.replace(targetHeaderName, (ImHttpSoapElement) headerValue);
                                } else if (headerValue != null) {
                                    // Worked case: stored value "#{token}", argument "abc", so the
                                    // copy's value becomes "abc" and the copy replaces the entry
                                    // only in this call's map.
                                    soapHeaderDatas.replace(targetHeaderName, targetHeaderValue.setValue(targetHeaderValue.getValue().toString().replace(headerPlaceholderName, headerValue.toString())));
                                }
                            } else {
                                // A target listed for the placeholder but absent from the map gets
                                // a new element named after the argument's annotation; the
                                // argument value is not set on it.
                                soapHeaderDatas.put(targetHeaderName, new ImHttpSoapElement(new ImSoapQname(soapHeaderDataMeta.getMetadata().value(), soapHeaderDataMeta.getMetadata().prefix(), soapHeaderDataMeta.getMetadata().namespace())));
                            }
                        }
                    } else {
                        // Without a placeholder an element argument is used as is; any other
                        // argument, null included, is set unchanged as the value of a new element
                        // built from the annotation's name, prefix and namespace, replacing a
                        // default header of the same name.
                        ImHttpSoapElement newHeaderData;
                        if (headerValue instanceof ImHttpSoapElement) {
                            newHeaderData = (ImHttpSoapElement) headerValue;
                        } else {
                            newHeaderData = new ImHttpSoapElement(new ImSoapQname(soapHeaderDataMeta.getMetadata().value(), soapHeaderDataMeta.getMetadata().prefix(), soapHeaderDataMeta.getMetadata().namespace()));
                            newHeaderData.setValue(headerValue);
                        }
                        soapHeaderDatas.put(headerName, newHeaderData);
                    }
                }
            }
            // The first non-VALUE parameter ends the loop and its argument becomes the whole
            // operation body. For parameters (id as VALUE, raw as non-VALUE) id is collected, then
            // raw stops the loop; a non-null raw makes id ignored, while a null raw leaves
            // bodyInput null so the key-value body with id is sent.
            for (SoapBodyDataMeta soapBodyDataMeta : soapBodyDataMetas) {
                if (soapBodyDataMeta != null && soapBodyDataMeta.getMetadata() != null && args.length > soapBodyDataMeta.getArgIndex()) {
                    Object arg = args[soapBodyDataMeta.getArgIndex()];
                    if (soapBodyDataMeta.getMetadata().type() != ImInputDataType.VALUE) {
                        // 直接正文输入的方式
                        bodyInput = arg;
                        break;
                    } else {
                        // 键值对的方式
                        if (arg instanceof ImHttpSoapElement) {
                            // Entries are keyed by the annotation value, so two parameters with
                            // the same name keep only the later one.
                            soapBodyDatas.put(soapBodyDataMeta.getMetadata().value(), (ImHttpSoapElement) arg);
                        } else if (arg != null) {
                            // A null argument is left out.
                            ImHttpSoapElement soapElement = new ImHttpSoapElement(new ImSoapQname(soapBodyDataMeta.getMetadata().value(), soapBodyDataMeta.getMetadata().prefix(), soapBodyDataMeta.getMetadata().namespace()));
                            soapElement.setValue(arg.toString());
                            soapBodyDatas.put(soapBodyDataMeta.getMetadata().value(), soapElement);
                        }
                    }
                }
            }
            // 绑定其他设置
            for (VariableConfigDataMeta variableConfigDataMeta : variableConfigDataMetas) {
                if (variableConfigDataMeta != null && variableConfigDataMeta.getMetadata() != null && args.length > variableConfigDataMeta.getArgIndex()) {
                    Object arg = args[variableConfigDataMeta.getArgIndex()];
                    // Only a non-empty String counts and it replaces the whole URL, base URL
                    // included; with several URL parameters the last non-empty one wins.
                    if (variableConfigDataMeta.getMetadata().type() == ImVariableConfigType.URL && arg instanceof String && !((String) arg).isEmpty()) {
                        url = arg.toString();
                    }
                }
            }
        }
        /* 准备开始请求 */
        ImHttpSoapRequest soapRequest = new ImHttpSoapRequest(url);
        soapRequest.setVersion(imWsRequest.ver());
        // 补充Soap Action到头
        if (imWsRequest.ver() == ImSoapVersion.v_1_1 && !imWsRequest.soapAction().isEmpty()) {
            httpHeaderDatas.put("SOAPAction", imWsRequest.soapAction());
        }
        // 元素标签前缀
        soapRequest.setPrefix(handler.getElementQname().getValue());
        // 元素命名空间
        soapRequest.setElementNamespace(handler.getElementQname().getPrefix(), handler.getElementQname().getNamespace());
        /* 补充头信息 */
        for (ImHttpSoapElement soapHeaderElement : soapHeaderDatas.values()) {
            // Iteration follows the HashMap, so header elements are not added in declaration
            // order.
            soapRequest.addHeaderElement(soapHeaderElement);
        }
        /* 补充正文信息 */
        ImHttpSoapElement wsOperationElement = new ImHttpSoapElement(new ImSoapQname(imWsOperation.value(), imWsOperation.prefix(), imWsOperation.namespace()));
        soapRequest.addBodyElement(wsOperationElement);
        if (bodyInput == null) {
            // 携带键值对
            for (ImHttpSoapElement soapBodyElement : soapBodyDatas.values()) {
                // Child elements also come from a HashMap, so their order inside the operation
                // element does not follow parameter order.
                wsOperationElement.appendValue(soapBodyElement);
            }
        } else {
            // 携带值
            wsOperationElement.setValue(bodyInput);
        }
        /* 发起请求 */
        int retryCount = config.getRetryCount();
        // All network and certificate settings come from this method's configuration copy, i.e.
        // the global configuration with interface and then method annotations applied.
        boolean isIgnoreSSLCertVerify = config.isIgnoreSSLCertVerify();
        boolean isEnableNetworkProxy = config.isEnableNetworkProxy();
        String networkProxyHost = config.getNetworkProxyHost();
        int networkProxyPort = config.getNetworkProxyPort();
        String clientCertificatePath = config.getClientCertificatePath();
        String clientCertificatePassword = config.getClientCertificatePassword();
        String clientCertificateAlias = config.getClientCertificateAlias();

        try {
            // These three return types are fetched as a String and converted here; any other
            // return type is handed to ImHTTP.call for conversion.
            if (method.getReturnType() == String.class || method.getReturnType() == JSONObject.class || method.getReturnType() == Document.class) {
                // The request is turned into an XML document by ImHttpSoapClient.resolve and
                // serialised to text before posting, always with POST and the version's content
                // type.
                String response = ImHTTP.call(url, DocumentUtil.toString(ImHttpSoapClient.resolve(soapRequest)), httpHeaderDatas, ImMethod.POST, imContentType, String.class, retryCount, isIgnoreSSLCertVerify, isEnableNetworkProxy, networkProxyHost, networkProxyPort, clientCertificatePath, clientCertificatePassword, clientCertificateAlias, translatorHandler);
                if (method.getReturnType() == String.class) {
                    return response;
                } else {
                    Document document = DocumentUtil.parseDocument(response);
                    // getElementsByTagName matches the qualified tag literally, e.g. prefix "ns"
                    // and value "Result" look for "ns:Result"; the first match, serialised with
                    // the request's charset, replaces the response text, and with no match the
                    // whole envelope is kept.
                    if (imWsResponse != null && !imWsResponse.value().isEmpty()) {
                        NodeList nodeList = document.getDocumentElement().getElementsByTagName(imWsResponse.prefix().isEmpty() ? imWsResponse.value() : imWsResponse.prefix() + ":" + imWsResponse.value());
                        if (nodeList != null && nodeList.getLength() > 0) {
                            response = DocumentUtil.toNodeString(nodeList.item(0), soapRequest.getCharset().toString(), false);
                        }
                    }
                    if (method.getReturnType() == JSONObject.class) {
                        // JSON is built from the filtered fragment when a match was found,
                        // otherwise from the full response envelope.
                        return XmlUtil.toJSON(response);
                    } else if (method.getReturnType() == Document.class) {
                        return DocumentUtil.parseDocument(response);
                    } else {
                        return null;
                    }
                }
            } else {
                return ImHTTP.call(url, DocumentUtil.toString(ImHttpSoapClient.resolve(soapRequest)), httpHeaderDatas, ImMethod.POST, imContentType, method.getReturnType(), retryCount, isIgnoreSSLCertVerify, isEnableNetworkProxy, networkProxyHost, networkProxyPort, clientCertificatePath, clientCertificatePassword, clientCertificateAlias, translatorHandler);
            }
        } catch (Exception e) {
            // Failures are printed and reach the caller, a checked one inside an ImRequestException.
            e.printStackTrace();
            throw e instanceof RuntimeException ? (RuntimeException) e : new ImRequestException(e.getMessage(), e);
        }
    }
}
