package cn.calberia.commons.network.soap;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * SOAP 版本, with the namespace of its Envelope.
 */
public enum ImSoapVersion {
    v_1_1("http://schemas.xmlsoap.org/soap/envelope/"),
    v_1_2("http://www.w3.org/2003/05/soap-envelope");

    final String namespace;

    ImSoapVersion(String namespace) {
        this.namespace = namespace;
    }
}
