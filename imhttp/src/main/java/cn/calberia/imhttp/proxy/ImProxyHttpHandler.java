/*
 * Invocation handler for HTTP interfaces. The constructor first applies interface-level
 * annotations to a private copy of the configuration and works out the base URL and the
 * interface-wide headers. It then builds one ImProxyHttpMethod per interface method, and each of
 * those reads these values through the handler. At call time invoke answers ImProxyInf and Object
 * methods itself and hands every other method to its prebuilt method object. The static resolve
 * helpers are shared with ImProxyHttpMethod, which applies the same annotations again at method
 * level on its own copy.
 */
package cn.calberia.imhttp.proxy;

import cn.calberia.imhttp.annotation.ImHttpBaseUrl;
import cn.calberia.imhttp.annotation.ImHttpClientCertificate;
import cn.calberia.imhttp.annotation.ImHttpConfig;
import cn.calberia.imhttp.annotation.ImHttpHeaders;
import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.constant.Case;
import cn.calberia.imhttp.util.ImSerializeUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP动态代理
 *
 * @param <T> 代理对象类型
 */
class ImProxyHttpHandler<T> implements InvocationHandler {

    /**
     * Filled once in the constructor with every method of the interface, its parents' included, and
     * only read afterwards.
     */
    private final Map<Method, ImProxyHttpMethod> proxyMethods = new HashMap<>();
    private Class<T> inf;                                               // 接口
    private String baseUrl;                                             // 请求根路径
    private final ImHttpConfiguration configuration;                    // 配置
    final Map<String, Object> headerDatas = new HashMap<>();            // 请求头
    /**
     * Maps a trimmed header value holding "#{" to the header names that carry it. For example,
     * "X-Token:#{token}" stores "#{token}" -> ["X-Token"].
     */
    final Map<String, List<String>> headerPlaceholders = new HashMap<>();            // 请求头占位符

    /**
     * 构造HTTP动态代理
     *
     * @param inf           接口
     * @param configuration 配置
     */
    public ImProxyHttpHandler(Class<T> inf, ImHttpConfiguration configuration) {
        this.inf = inf;
        this.configuration = (ImHttpConfiguration) ImSerializeUtil.clone(configuration); // 克隆一个配置  避免在设置时影响全局配置
        // The order matters: each ImProxyHttpMethod built in methods() reads baseUrl, the
        // configuration and both header maps, so init must fill them first.
        init();         // 初始化
        methods();      // 方法
    }

    /**
     * 初始化
     */
    private void init() {
        // 若接口含有值则 解析接口指定的baseUrl  （key或url）
        if (inf.isAnnotationPresent(ImHttpInterface.class)) {
            ImHttpInterface meta = inf.getAnnotation(ImHttpInterface.class);
            Map<String, String> baseUrls = configuration.getBaseUrls();
            // A non-empty annotation value is used as a key into the configured base URLs. An
            // empty value uses the interface's simple name as the key instead. When no key
            // matches, the configuration keeps its own base URL.
            if (meta.value().length() > 0 && baseUrls.containsKey(meta.value()))
                configuration.setBaseUrl(baseUrls.get(meta.value()));
            if (meta.value().length() == 0 && baseUrls.containsKey(inf.getSimpleName()))
                configuration.setBaseUrl(baseUrls.get(inf.getSimpleName()));
        }

        // 解析接口@ImHttpConfig 请求配置信息
        if (inf.isAnnotationPresent(ImHttpConfig.class)) {
            ImHttpConfig imHttpConfig = inf.getAnnotation(ImHttpConfig.class);
            resolveImHttpConfig(imHttpConfig, configuration);
        }

        // 解析接口@ImHttpClientCertificate 请求配置信息
        if (inf.isAnnotationPresent(ImHttpClientCertificate.class)) {
            ImHttpClientCertificate imHttpClientCertificate = inf.getAnnotation(ImHttpClientCertificate.class);
            resolveClientCertificate(imHttpClientCertificate, configuration);
        }

        // 解析接口@ImHttpBaseUrl 路径信息
        String url = "";
        if (inf.isAnnotationPresent(ImHttpBaseUrl.class)) {
            ImHttpBaseUrl imHttpBaseUrl = inf.getAnnotation(ImHttpBaseUrl.class);
            url = imHttpBaseUrl.value();
        }
        if (url.toLowerCase().contains("http://") || url.toLowerCase().contains("https://")) this.baseUrl = url;
        else this.baseUrl = configuration.getBaseUrl() + url;

        // 解析接口@ImHttpHeaders 请求头信息
        if (inf.isAnnotationPresent(ImHttpHeaders.class)) {
            ImHttpHeaders imHttpHeaders = inf.getAnnotation(ImHttpHeaders.class);
            resolveHeaderStrs(imHttpHeaders.value(), headerDatas, headerPlaceholders);          // 解析请求头数据
        }
    }

    /**
     * 根据接口生成所有指定的方法
     */
    private void methods() {
        // Every method is mapped here, and each ImProxyHttpMethod throws without @ImHttpRequest,
        // so one unannotated method makes construction fail.
        Method[] methods = inf.getMethods();            // 获取接口所有的方法, the parent interfaces' included
        for (Method method : methods) {
            ImProxyHttpMethod proxyMethod = new ImProxyHttpMethod(this, method);// 接口方法对应生成描述性对象
            proxyMethods.put(method, proxyMethod);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // getProxyHandler is the only method ImProxyInf declares, so any call declared there
        // returns this handler.
        if (method.getDeclaringClass() == ImProxyInf.class) {
            return this;            // ImProxyInf.getProxyHandler
        }
        if (method.getDeclaringClass() == Object.class) {
            return objectMethod(inf, proxy, method, args);
        }
        // Lookup uses Method.equals, so the Method the proxy passes in matches the one stored from
        // inf.getMethods().
        ImProxyHttpMethod proxyMethod = proxyMethods.get(method);
        return proxyMethod.invoke(args);
    }

    /**
     * equals, hashCode and toString of a proxy, answered for the proxy itself
     *
     * @param inf    接口
     * @param proxy  代理对象
     * @param method Object的方法
     * @param args   参数列表
     * @return 结果
     */
    static Object objectMethod(Class<?> inf, Object proxy, Method method, Object[] args) {
        // The proxy is compared by identity: equals is true only for the very same proxy object,
        // and hashCode is its identity hash. Any other Object method, here toString, gives the
        // interface name, "@" and that hash in hex.
        if (method.getName().equals("equals")) return proxy == args[0];
        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
        return inf.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
    }

    public Class<T> getInf() {
        return inf;
    }

    public void setInf(Class<T> inf) {
        this.inf = inf;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 获取请求配置
     */
    public ImHttpConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * 解析 "名称:值" 形式的请求头信息
     *
     * @param headers            请求头信息
     * @param headerDatas        请求头数据
     * @param headerPlaceholders 请求头数据占位符
     */
    public static void resolveHeaderStrs(String[] headers, Map<String, Object> headerDatas, Map<String, List<String>> headerPlaceholders) {
        if (headers != null && headers.length > 0) {
            for (String header : headers) {
                // Entries with no colon, or of three characters or fewer, are skipped. The split
                // happens at the first colon, so "Host:a:8080" gives name "Host" and value
                // "a:8080". Neither part is trimmed, and a later entry with the same name
                // overwrites the earlier value.
                if (!header.contains(":") || header.length() <= 3) continue;
                int separateIndex = header.indexOf(":");
                // A leading colon, as in ":abcd", would give an empty header name, so that entry
                // is skipped.
                if (separateIndex <= 0) continue;
                String headerName = header.substring(0, separateIndex);
                String headerValue = header.substring(separateIndex + 1);
                headerDatas.put(headerName, headerValue);

                // The whole trimmed value becomes the placeholder key. At call time,
                // ImProxyHttpMethod replaces "#{name}" in the listed headers.
                if (headerValue.contains("#{")) {
                    String placeholderName = headerValue.trim();
                    headerPlaceholders.computeIfAbsent(placeholderName, key -> new ArrayList<>()).add(headerName);
                }
            }
        }
    }

    /**
     * 解析请求配置信息转成ImHttpConfiguration
     *
     * @param imHttpConfig  请求配置注解
     * @param configuration 目标配置
     */
    public static void resolveImHttpConfig(ImHttpConfig imHttpConfig, ImHttpConfiguration configuration) {
        // A retry count of -1 or less, and Case.Default for SSL, leave the setting already in the
        // configuration untouched.
        if (imHttpConfig.retryCount() > -1)
            configuration.setRetryCount(imHttpConfig.retryCount());

        if (imHttpConfig.ignoreSSLCertVerify() != Case.Default)
            configuration.setIgnoreSSLCertVerify(imHttpConfig.ignoreSSLCertVerify() == Case.True);

        if (imHttpConfig.networkProxyAddress().contains(":")) {
            String[] networkProxyAddress = imHttpConfig.networkProxyAddress().split(":");
            configuration.setEnableNetworkProxy(true);
            configuration.setNetworkProxyHost(networkProxyAddress[0]);
            configuration.setNetworkProxyPort(Integer.parseInt(networkProxyAddress[1]));
        }
    }

    /**
     * 解析客户端证书信息写入ImHttpConfiguration
     *
     * @param imHttpClientCertificate 客户端证书注解
     * @param configuration           目标配置
     */
    public static void resolveClientCertificate(ImHttpClientCertificate imHttpClientCertificate, ImHttpConfiguration configuration) {
        // Each non-empty attribute overrides one certificate setting. Empty attributes keep
        // whatever the configuration already held, so method-level values can override
        // interface-level ones field by field.
        if (!imHttpClientCertificate.path().isEmpty())
            configuration.setClientCertificatePath(imHttpClientCertificate.path());
        if (!imHttpClientCertificate.password().isEmpty())
            configuration.setClientCertificatePassword(imHttpClientCertificate.password());
        if (!imHttpClientCertificate.alias().isEmpty())
            configuration.setClientCertificateAlias(imHttpClientCertificate.alias());
    }
}
