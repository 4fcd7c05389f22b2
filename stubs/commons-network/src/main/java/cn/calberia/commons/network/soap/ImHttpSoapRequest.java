package cn.calberia.commons.network.soap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * SOAP 请求, made into its envelope by {@link ImHttpSoapClient#resolve(ImHttpSoapRequest)}.
 */
public class ImHttpSoapRequest {

    private final String url;
    ImSoapVersion version = ImSoapVersion.v_1_2;
    String prefix = "";
    String elementPrefix = "";
    String elementNamespace = "";
    final List<ImHttpSoapElement> headerElements = new ArrayList<>();
    final List<ImHttpSoapElement> bodyElements = new ArrayList<>();

    public ImHttpSoapRequest(String url) {
        this.url = url;
    }

    public void setVersion(ImSoapVersion version) {
        this.version = version;
    }

    /**
     * @param prefix the prefix of Envelope, Header and Body; "soap" when empty
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @param prefix    前缀, empty for the default namespace
     * @param namespace 命名空间, declared on the Envelope; nothing when empty
     */
    public void setElementNamespace(String prefix, String namespace) {
        this.elementPrefix = prefix;
        this.elementNamespace = namespace;
    }

    public void addHeaderElement(ImHttpSoapElement element) {
        headerElements.add(element);
    }

    public void addBodyElement(ImHttpSoapElement element) {
        bodyElements.add(element);
    }

    public Charset getCharset() {
        return StandardCharsets.UTF_8;
    }
}
