package cn.calberia.commons.network.soap;

import java.io.Serializable;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * SOAP 元素名称: its local name (value), prefix and namespace.
 */
public class ImSoapQname implements Serializable {

    private final String value;
    private final String prefix;
    private final String namespace;

    public ImSoapQname(String value, String prefix) {
        this(value, prefix, "");
    }

    public ImSoapQname(String value, String prefix, String namespace) {
        this.value = value;
        this.prefix = prefix;
        this.namespace = namespace;
    }

    public String getValue() {
        return value;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespace() {
        return namespace;
    }
}
