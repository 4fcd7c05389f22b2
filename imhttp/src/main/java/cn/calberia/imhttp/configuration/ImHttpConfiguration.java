package cn.calberia.imhttp.configuration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 客户端网络通讯客户端配置信息类
 */
public class ImHttpConfiguration implements Serializable, Cloneable {

    /**
     * 是否开启客户端网络通讯框架
     */
    private boolean enable = true;

    /**
     * 客户端网络通讯失败重试次数
     */
    private int retryCount = 0;

    /**
     * 是否忽略SSL证书验证
     */
    private boolean ignoreSSLCertVerify = false;

    /** 是否开启 HTTP(S) 代理服务 */
    private boolean isEnableNetworkProxy = false;

    /** HTTP(S) 代理服务器地址 */
    private String networkProxyHost = "127.0.0.1";

    /** HTTP(S) 代理服务器端口号 */
    private int networkProxyPort = -1;

    /**
     * 客户端调用服务端URL前缀
     */
    private String baseUrl = "";

    /**
     * 客户端调用服务端URL变量集合
     */
    private Map<String, String> baseUrls;

    /** 双证书配置集合 */
    private Map<String, ImCertificateConfig> clientCertificates;

    /** 客户端证书路径 */
    private String clientCertificatePath = "";

    /** 客户端证书密码 */
    private String clientCertificatePassword = "";

    /** 客户端私钥别名 */
    private String clientCertificateAlias = "";

    /**
     * Object.clone makes a shallow copy. The clone and the original share the same baseUrls and
     * clientCertificates maps, so a put through either one shows up in both. If baseUrls is still
     * null when cloned, each copy later creates its own map on first getBaseUrls.
     */
    @Override
    public ImHttpConfiguration clone() throws CloneNotSupportedException {
        return (ImHttpConfiguration)super.clone();
    }

    /**
     * 获取是否开启客户端网络通讯框架
     * 
     * @return 是否开启客户端网络通讯框架
     */
    public boolean isEnable() {
        return enable;
    }

    /**
     * 设置是否开启客户端网络通讯框架
     * 
     * @param enable 是否开启客户端网络通讯框架
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 获取网络通讯失败重试次数
     * 
     * @return 网络通讯失败重试次数
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * 设置网络通讯失败重试次数
     * 
     * @param retryCount 网络通讯失败重试次数
     */
    public void setRetryCount(int retryCount) {
        // Stored as given. Zero, negative or very large counts are not rejected here.
        this.retryCount = retryCount;
    }

    /**
     * 获取是否忽略 SSL/TLS 协议证书验证
     * 
     * @return 是否忽略SSL证书验证
     */
    public boolean isIgnoreSSLCertVerify() {
        return ignoreSSLCertVerify;
    }

    /**
     * 设置是否忽略 SSL/TLS 协议证书验证
     * 
     * @param ignoreSSLCertVerify 是否忽略SSL证书验证
     */
    public void setIgnoreSSLCertVerify(boolean ignoreSSLCertVerify) {
        this.ignoreSSLCertVerify = ignoreSSLCertVerify;
    }

    /**
     * 获取是否开启HTTP(S) 代理服务
     * 
     * @return 是否开启HTTP(S)
     */
    public boolean isEnableNetworkProxy() {
        return isEnableNetworkProxy;
    }

    /**
     * 设置是否开启HTTP(S) 代理服务
     * 
     * @param enableNetworkProxy 是否开启HTTP(S)
     */
    public void setEnableNetworkProxy(boolean enableNetworkProxy) {
        isEnableNetworkProxy = enableNetworkProxy;
    }

    /**
     * 获取HTTP(S) 代理服务器地址
     * 
     * @return HTTP(S) 代理服务器地址
     */
    public String getNetworkProxyHost() {
        return networkProxyHost;
    }

    /**
     * 設置HTTP(S) 代理服务器地址
     * 
     * @param networkProxyHost HTTP(S) 代理服务器地址
     */
    public void setNetworkProxyHost(String networkProxyHost) {
        // Any value, including null, replaces the default host without validation.
        this.networkProxyHost = networkProxyHost;
    }

    /**
     * 获取HTTP(S) 代理服务器端口号
     * 
     * @return HTTP(S) 代理服务器端口号
     */
    public int getNetworkProxyPort() {
        return networkProxyPort;
    }

    /**
     * 設置HTTP(S) 代理服务器端口号
     * 
     * @param networkProxyPort HTTP(S) 代理服务器端口号
     */
    public void setNetworkProxyPort(int networkProxyPort) {
        // No range check. The default of -1 stays until a port is set.
        this.networkProxyPort = networkProxyPort;
    }

    /**
     * 获取客户端证书路径
     * 
     * @return 客户端证书路径
     */
    public String getClientCertificatePath() {
        return clientCertificatePath;
    }

    /**
     * 设置客户端证书路径
     * 
     * @param clientCertificatePath 客户端证书路径
     */
    public void setClientCertificatePath(String clientCertificatePath) {
        this.clientCertificatePath = clientCertificatePath;
    }

    /**
     * 获取客户端证书密码
     * 
     * @return 客户端证书密码
     */
    public String getClientCertificatePassword() {
        return clientCertificatePassword;
    }

    /**
     * 设置客户端证书密码
     * 
     * @param clientCertificatePassword 客户端证书密码
     */
    public void setClientCertificatePassword(String clientCertificatePassword) {
        this.clientCertificatePassword = clientCertificatePassword;
    }

    /**
     * 获取客户端私钥别名
     * 
     * @return 客户端私钥别名
     */
    public String getClientCertificateAlias() {
        return clientCertificateAlias;
    }

    /**
     * 设置客户端私钥别名
     * 
     * @param clientCertificateAlias 客户端私钥别名
     */
    public void setClientCertificateAlias(String clientCertificateAlias) {
        this.clientCertificateAlias = clientCertificateAlias;
    }

    /**
     * 获取客户端双证书配置集合
     * 
     * @return 客户端双证书配置集合
     */
    public Map<String, ImCertificateConfig> getClientCertificates() {
        // Unlike getBaseUrls, this returns null until a map is set. Callers must check before
        // iterating.
        return clientCertificates;
    }

    /**
     * 设置客户端双证书配置集合
     * 
     * @param clientCertificates 客户端双证书配置集合
     */
    public void setClientCertificates(Map<String, ImCertificateConfig> clientCertificates) {
        this.clientCertificates = clientCertificates;
    }

    /**
     * 获取URL配置URL前缀
     * 
     * @return URL配置URL前缀
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 设置URL配置URL前缀
     * 
     * @param baseUrl URL配置URL前缀
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 获取URL变量集合,未设置时创建空集合
     * 
     * @return URL变量集合
     */
    public Map<String, String> getBaseUrls() {
        // Created on first access, so this getter never returns null. Callers may put URL
        // variables straight into the returned map and they stay in this configuration. After
        // setBaseUrls(null), the next call creates a fresh empty map.
        if (baseUrls == null) {
            baseUrls = new HashMap<String, String>();
        }
        return baseUrls;
    }

    /**
     * 设置URL变量集合
     * 
     * @param baseUrls URL变量集合
     */
    public void setBaseUrls(Map<String, String> baseUrls) {
        this.baseUrls = baseUrls;
    }
}
