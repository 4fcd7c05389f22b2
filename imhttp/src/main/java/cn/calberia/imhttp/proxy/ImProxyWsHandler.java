package cn.calberia.imhttp.proxy;

import cn.calberia.commons.network.soap.ImHttpSoapElement;
import cn.calberia.commons.network.soap.ImSoapQname;
import cn.calberia.imhttp.annotation.ImHttpClientCertificate;
import cn.calberia.imhttp.annotation.ImHttpConfig;
import cn.calberia.imhttp.annotation.ImHttpHeaders;
import cn.calberia.imhttp.annotation.ImSoapHeaders;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.exception.ImProxyException;
import cn.calberia.imhttp.util.ImSerializeUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Ws模式的注解解析代理类句柄，包含一些Ws模式类注解的解析</p>
 * <p>Ws mode file of the annotation parsing proxy class handle, contains some of the Ws mode classes of annotation parsing</p>
 *
 * @param <T>  动态代理的接口类型<br/>
 *             Dynamic proxy interface type
 */
class ImProxyWsHandler<T> implements InvocationHandler {

    /**
     * <p>接口Class信息</p>
     */
    private Class<T> inf;

    /**
     * <p>面向接口声明的Url或路径</p>
     * <p>Url or path facing the interface declaration</p>
     */
    private String url;

    /**
     * <p>SOAP元素Qname</p>
     * <p>SOAP element Qname</p>
     */
    private ImSoapQname elementQname;

    /**
     * <p>用于储存代理方法映射关系</p>
     * <p>Used to store proxy method mapping</p>
     */
    private final Map<Method, ImProxyWsMethod> proxyMethods = new HashMap<>();

    /**
     * <p>用于初始化配置</p>
     * <p>For initialization configuration</p>
     */
    private final ImHttpConfiguration configuration;

    /**
     * <p>Http头的数据</p>
     * <p>Http header data</p>
     */
    final Map<String, Object> httpHeaderDatas = new HashMap<>();

    /**
     * <p>Soap头的数据</p>
     * <p>Soap header data</p>
     */
    final Map<String, ImHttpSoapElement> soapHeaderDatas = new HashMap<>();

    /**
     * <p>Http头的占位符与需绑定占位值的 Http头映射</p>
     * <p> Http header's placeholder mapping with binding placeholder Http header</p>
     */
    final Map<String, List<String>> httpHeaderPlaceholders = new HashMap<>();

    /**
     * <p>Soap头的占位符与需绑定占位值的 Soap头映射</p>
     * <p> Soap header's placeholder mapping with binding placeholder Soap header</p>
     */
    final Map<String, List<String>> soapHeaderPlaceholders = new HashMap<>();

    /**
     * Builds the handler for one interface. init must run before methods, because each
     * ImProxyWsMethod copies the url, element qname, configuration and header maps from this
     * handler when it is created.
     */
    public ImProxyWsHandler(Class<T> inf, ImHttpConfiguration configuration) {
        this.inf = inf;
        // Base url selection and the annotation settings below write to the object returned by
        // clone, not to the configuration passed in.
        this.configuration = (ImHttpConfiguration) ImSerializeUtil.clone(configuration);
        this.init();
        this.methods();
    }

    /**
     * <p>初始化</p>
     * <p>Init</p>
     */
    private void init() {
        if (inf.isAnnotationPresent(ImWsInterface.class)) {
            ImWsInterface meta = inf.getAnnotation(ImWsInterface.class);
            Map<String, String> baseUrls = configuration.getBaseUrls();
            // A named ImWsInterface picks its base url from baseUrls by that name, and an unnamed
            // one uses the interface's simple name. With no matching entry, the configuration's
            // current base url is kept.
            if (meta.name().length() > 0 && baseUrls.containsKey(meta.name())) {
                configuration.setBaseUrl(baseUrls.get(meta.name()));
            }
            if (meta.name().length() == 0 && baseUrls.containsKey(inf.getSimpleName())) {
                configuration.setBaseUrl(baseUrls.get(inf.getSimpleName()));
            }

            url = meta.url();
            if (!url.toLowerCase().contains("http://") && !url.toLowerCase().contains("https://")) {
                url = configuration.getBaseUrl() + url;
            }

            // Argument order matters, because ImProxyWsMethod reads getValue() as the element
            // prefix and getPrefix() with getNamespace() as the namespace declaration.
            elementQname = new ImSoapQname(meta.soapPrefix(), meta.prefix(), meta.namespace());

            // These are interface-level settings; each method takes a copy and may override them
            // with its own annotations.
            if (inf.isAnnotationPresent(ImHttpConfig.class)) {
                ImHttpConfig imHttpConfig = inf.getAnnotation(ImHttpConfig.class);
                ImProxyHttpHandler.resolveImHttpConfig(imHttpConfig, configuration);
            }

            if (inf.isAnnotationPresent(ImHttpClientCertificate.class)) {
                ImHttpClientCertificate imHttpClientCertificate = inf.getAnnotation(ImHttpClientCertificate.class);
                ImProxyHttpHandler.resolveClientCertificate(imHttpClientCertificate, configuration);
            }

            if (inf.isAnnotationPresent(ImHttpHeaders.class)) {
                ImHttpHeaders imHttpHeaders = inf.getAnnotation(ImHttpHeaders.class);
                ImProxyHttpHandler.resolveHeaderStrs(imHttpHeaders.value(), httpHeaderDatas, httpHeaderPlaceholders);
            }

            if (inf.isAnnotationPresent(ImSoapHeaders.class)) {
                ImSoapHeaders imSoapHeaders = inf.getAnnotation(ImSoapHeaders.class);
                resolveHeaderStrs(imSoapHeaders, soapHeaderDatas, soapHeaderPlaceholders);
            }
        } else {
            throw ImProxyException.NOT_ANNOTATION_IMWSINTERFACE;
        }
    }

    /**
     * <p>解析定义的每个方法</p>
     * <p>Each method of analytical definition</p>
     */
    private void methods() {
        // Every method is parsed here, with or without ImWsRequest, so one method lacking
        // ImWsRequest makes the whole handler fail to build. Inherited methods are included.
        Method[] methods = inf.getMethods();
        for (Method method : methods) {
            ImProxyWsMethod proxyMethod = new ImProxyWsMethod(this, method);
            proxyMethods.put(method, proxyMethod);
        }
    }

    /**
     * @param proxy  被代理的实例对象<br/>
     *               The instance object is proxied
     * @param method 实例对象执行的方法<br/>
     *               The method of instance object execution
     * @param args   方法的参数<br/>
     *               Parameters of method
     * @return Object 方法的返回值<br/>
     * The return value of the Object
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == ImProxyInf.class) {
            return this;            // ImProxyInf.getProxyHandler
        }
        if (method.getDeclaringClass() == Object.class) {
            return ImProxyHttpHandler.objectMethod(inf, proxy, method, args);
        }
        // Every other method of inf is in the map.
        ImProxyWsMethod proxyMethod = proxyMethods.get(method);
        return proxyMethod.invoke(args);
    }

    /**
     * <p>获取接口Class信息</p>
     * <p>Interface Class information is obtained</p>
     *
     * @return Class<T> 返回接口Class信息<br/>
     * Interface returns class information
     */
    public Class<T> getInf() {
        return inf;
    }

    /**
     * <p>设置接口Class信息</p>
     * <p>Set interface class information</p>
     *
     * @param inf 设置接口Class信息<br/>
     *            Set the interface Class information
     */
    public void setInf(Class<T> inf) {
        this.inf = inf;
    }

    /**
     * <p>获取接口的Url或路径</p>
     * <p>Gets the Url or path of the interface</p>
     *
     * @return String 返回Url<br/>
     * Return Url
     */
    public String getUrl() {
        return url;
    }

    /**
     * <p>设置接口的Url或路径</p>
     * <p>The Url or path of the setting interface</p>
     *
     * @param url 设置Url<br/>
     *            Set the Url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * <p>Http配置信息</p>
     * <p>Http configuration information</p>
     *
     * @return 返回配置<br/>
     * Return to configuration
     */
    public ImHttpConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * <p>获取SOAP元素Qname</p>
     * <p>Get the SOAP element Qname</p>
     *
     * @return ImSoapQname SOAP元素Qname<br/>
     * SOAP element Qname
     */
    public ImSoapQname getElementQname() {
        return elementQname;
    }

    /**
     * <p>解析Soap头注解</p>
     * <p>Resolve the Soap header annotation</p>
     *
     * @param soapHeaders             Soap头注解信息<br/>
     *                                Soap header annotation information
     * @param soapHeaderDatas         Soap头信息<br/>
     *                                Soap header information
     * @param soapHeaderPlaceholders Soap头占位信息映射<br/>
     *                                Soap header placeholder mapping
     */
    public static void resolveHeaderStrs(ImSoapHeaders soapHeaders, Map<String, ImHttpSoapElement> soapHeaderDatas, Map<String, List<String>> soapHeaderPlaceholders) {
        // Each entry has the form name=value or prefix:name=value. Entries without '=', of three
        // characters or fewer, or starting with '=' are skipped. The split is at the first '=', so
        // the value may itself contain '='. For example, "ns:Token=#{token}" gives prefix "ns",
        // name "Token" and value "#{token}".
        if (soapHeaders != null && soapHeaders.value().length > 0) {
            for (String header : soapHeaders.value()) {
                if (header.contains("=") && header.length() > 3) {
                    int separateIndex = header.indexOf("=");
                    if (separateIndex > 0) {
                        String headerName = header.substring(0, separateIndex);
                        String headerValue = header.substring(separateIndex + 1);
                        String headerPrefix = "";
                        // 尝试是否包含前缀
                        if (headerName.contains(":")) {
                            // Only the first ':' separates the prefix; any later ':' stays in the
                            // name.
                            int prefixSeparateIndex = headerName.indexOf(":");
                            headerPrefix = headerName.substring(0, prefixSeparateIndex);
                            headerName = headerName.substring(prefixSeparateIndex + 1);
                        }
                        // 占位符数据处理如果有
                        if (headerValue.contains("#{")) {
                            // The key is the whole trimmed value. Binding in ImProxyWsMethod looks
                            // up "#{name}", so it only matches values that consist of the
                            // placeholder alone.
                            String placeholderName = headerValue.trim();
                            // One placeholder may feed several headers. Names are appended, and a
                            // repeated name is appended again.
                            soapHeaderPlaceholders.computeIfAbsent(placeholderName, key -> new ArrayList<>()).add(headerName);
                        }
                        // 数据处理
                        ImHttpSoapElement soapHeaderElement = new ImHttpSoapElement(new ImSoapQname(headerName, headerPrefix));
                        // Entries are keyed by local name without prefix, so a later entry with
                        // the same name replaces an earlier one. A placeholder value is stored as
                        // literal text until a call binds it.
                        soapHeaderDatas.put(headerName, soapHeaderElement.setValue(headerValue));
                    }
                }
            }
        }
    }
}
