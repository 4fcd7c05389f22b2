package cn.calberia.commons.network.soap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * SOAP 元素, written as &lt;prefix:value&gt; declaring its namespace when it has one; a value that
 * is an element is its child, any other value its text; appended children follow.
 */
public class ImHttpSoapElement implements Serializable {

    private final ImSoapQname qname;
    private Object value;
    private final List<ImHttpSoapElement> children = new ArrayList<>();

    public ImHttpSoapElement(ImSoapQname qname) {
        this.qname = qname;
    }

    public Object getValue() {
        return value;
    }

    public ImHttpSoapElement setValue(Object value) {
        this.value = value;
        return this;
    }

    public void appendValue(ImHttpSoapElement child) {
        children.add(child);
    }

    Element toElement(Document document) {
        String prefix = qname.getPrefix() == null ? "" : qname.getPrefix();
        String name = prefix.isEmpty() ? qname.getValue() : prefix + ":" + qname.getValue();
        boolean hasNamespace = qname.getNamespace() != null && !qname.getNamespace().isEmpty();
        Element element = hasNamespace ? document.createElementNS(qname.getNamespace(), name) : document.createElement(name);
        declare(element, prefix, qname.getNamespace());
        if (value instanceof ImHttpSoapElement) {
            element.appendChild(((ImHttpSoapElement) value).toElement(document));
        } else if (value != null) {
            element.appendChild(document.createTextNode(value.toString()));
        }
        for (ImHttpSoapElement child : children) {
            element.appendChild(child.toElement(document));
        }
        return element;
    }

    /** Declares the namespace on the element, xmlns:prefix or xmlns without a prefix; nothing when it is empty */
    static void declare(Element element, String prefix, String namespace) {
        if (namespace != null && !namespace.isEmpty()) {
            element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                    prefix == null || prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix, namespace);
        }
    }
}
