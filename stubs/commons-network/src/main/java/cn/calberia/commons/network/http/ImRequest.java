package cn.calberia.commons.network.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * 网络请求对象, sent by {@link ImHttpClient#send(ImRequest)}.
 */
public class ImRequest {

    private final String url;
    private ImMethod method = ImMethod.GET;
    ImContentType contentType = ImContentType.APPLICATION_X_WWW_FORM_URLENCODED;
    Map<String, ?> headers;
    /** A Map of name and value, or a String sent as it is. */
    Object inputData;
    boolean forceInUrlSendData;
    Proxy proxy = Proxy.NO_PROXY;
    boolean ignoreSSLCertVerify;
    KeyManager[] keyManagers;

    public ImRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public ImMethod getMethod() {
        return method;
    }

    public void setMethod(ImMethod method) {
        this.method = method;
    }

    public void setContentType(ImContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * @param headers 请求头, each value sent as its text
     */
    public void setHeader(Map<String, ?> headers) {
        this.headers = headers;
    }

    public void setInputData(Map<String, ?> inputData) {
        this.inputData = inputData;
    }

    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    /**
     * @param forceInUrlSendData true sends the data in the query string instead of the body
     */
    public void setForceInUrlSendData(boolean forceInUrlSendData) {
        this.forceInUrlSendData = forceInUrlSendData;
    }

    public void enableProxyServer(String host, int port) {
        this.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public void disableProxyServer() {
        this.proxy = Proxy.NO_PROXY;
    }

    public void setIgnoreSSLCertVerify(boolean ignoreSSLCertVerify) {
        this.ignoreSSLCertVerify = ignoreSSLCertVerify;
    }

    /**
     * Loads the store, closing the stream, and presents the key under alias as the TLS client
     * certificate.
     *
     * @param store           证书库
     * @param alias           私钥别名
     * @param password        证书库与私钥密码
     * @param storeType       证书库类型, such as PKCS12
     * @param certificateType 证书类型, X509: the one the JDK's default key manager presents
     * @throws GeneralSecurityException the store or the key can't be read
     * @throws IOException              the stream can't be read
     */
    public void setClientCertificate(InputStream store, String alias, String password, String storeType,
            String certificateType) throws GeneralSecurityException, IOException {
        KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(password.toCharArray());
        KeyStore keyStore = KeyStore.getInstance(storeType);
        try (InputStream in = store) {
            keyStore.load(in, protection.getPassword());
        }
        KeyStore.Entry entry = keyStore.getEntry(alias, protection);
        if (entry == null) {
            throw new KeyStoreException("No key under alias " + alias);
        }
        // A store of that one key, so that the key manager can present no other
        KeyStore single = KeyStore.getInstance(storeType);
        single.load(null, null);
        single.setEntry(alias, entry, protection);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(single, protection.getPassword());
        this.keyManagers = factory.getKeyManagers();
    }
}
