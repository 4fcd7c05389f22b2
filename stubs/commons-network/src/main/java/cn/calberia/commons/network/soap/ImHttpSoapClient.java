package cn.calberia.commons.network.soap;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * SOAP 客户端
 */
public class ImHttpSoapClient {

    /**
     * @param request SOAP 请求
     * @return the envelope: the version's Envelope, a Header with the header elements (left out
     * when there are none) and a Body with the body elements
     * @throws ParserConfigurationException no XML document can be made
     */
    public static Document resolve(ImHttpSoapRequest request) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().newDocument();
        String prefix = request.prefix == null || request.prefix.isEmpty() ? "soap" : request.prefix;
        Element envelope = document.createElementNS(request.version.namespace, prefix + ":Envelope");
        ImHttpSoapElement.declare(envelope, prefix, request.version.namespace);
        ImHttpSoapElement.declare(envelope, request.elementPrefix, request.elementNamespace);
        document.appendChild(envelope);
        if (!request.headerElements.isEmpty()) {
            envelope.appendChild(part(document, request, prefix + ":Header", request.headerElements));
        }
        envelope.appendChild(part(document, request, prefix + ":Body", request.bodyElements));
        return document;
    }

    private static Element part(Document document, ImHttpSoapRequest request, String name, List<ImHttpSoapElement> elements) {
        Element part = document.createElementNS(request.version.namespace, name);
        for (ImHttpSoapElement element : elements) {
            part.appendChild(element.toElement(document));
        }
        return part;
    }
}
