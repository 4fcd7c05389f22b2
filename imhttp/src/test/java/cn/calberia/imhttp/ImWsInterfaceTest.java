/*
 * Builds SOAP clients from ImWsInterface interfaces and checks both the envelopes they send and
 * the answers they return. The address comes from baseUrls under the interface's name, or from the
 * configuration's baseUrl when that name is absent, and the interface's url path is added to it.
 * Class-level SOAP and HTTP headers take their values from parameters through #{...} placeholders,
 * and each ImWsInputData argument is written as a child of the operation element. The return type
 * decides what comes back: the whole answer text, the response element as JSON, or that element as
 * a Document.
 */
package cn.calberia.imhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calberia.commons.network.soap.ImSoapVersion;
import cn.calberia.commons.network.utils.DocumentUtil;
import cn.calberia.imhttp.annotation.ImHttpHeader;
import cn.calberia.imhttp.annotation.ImHttpHeaders;
import cn.calberia.imhttp.annotation.ImSoapHeader;
import cn.calberia.imhttp.annotation.ImSoapHeaders;
import cn.calberia.imhttp.annotation.ImVariableConfig;
import cn.calberia.imhttp.annotation.ImWsInputData;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.annotation.ImWsOperation;
import cn.calberia.imhttp.annotation.ImWsRequest;
import cn.calberia.imhttp.annotation.ImWsResponse;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.constant.ImInputDataType;
import cn.calberia.imhttp.constant.ImVariableConfigType;
import cn.calberia.imhttp.core.ImHTTP;
import cn.calberia.imhttp.exception.ImProxyException;
import cn.calberia.imhttp.exception.ImRequestException;
import cn.calberia.imhttp.proxy.ImProxyInf;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ImWsInterfaceTest {

    static final String NS = "http://example.test/ws";

    /**
     * A SOAP 1.2 envelope whose HelloResult holds two greeting elements, so its JSON form gets a
     * two-item array under greeting.
     */
    static final String ANSWER = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
            + "<tns:HelloResponse xmlns:tns=\"" + NS + "\"><tns:HelloResult><greeting>hi</greeting><greeting>ho</greeting>"
            + "</tns:HelloResult></tns:HelloResponse></soap:Body></soap:Envelope>";

    /**
     * name is the key looked up in baseUrls, and url is the path added after the base.
     */
    @ImWsInterface(name = "helloService", url = "/ws", namespace = NS, prefix = "tns")
    @ImSoapHeaders({"tns:Auth=#{auth}", "tns:Client=test"})
    @ImHttpHeaders("X-Trace:#{trace}")
    interface HelloService {
        // ver selects SOAP 1.1, and soapAction is sent as the SOAPAction HTTP header.
        @ImWsRequest(operation = @ImWsOperation(value = "Hello", prefix = "tns"), response = @ImWsResponse(value = "HelloResult", prefix = "tns"),
                ver = ImSoapVersion.v_1_1, soapAction = "urn:hello")
        String hello(@ImSoapHeader("auth") String auth, @ImHttpHeader("trace") String trace,
                     @ImWsInputData(value = "name", prefix = "tns") String name, @ImWsInputData(value = "age", prefix = "tns") int age);

        // With no ver given, the test expects a SOAP 1.2 envelope sent as application/soap+xml.
        @ImWsRequest(operation = @ImWsOperation(value = "Hello", prefix = "tns"), response = @ImWsResponse(value = "HelloResult", prefix = "tns"))
        JSONObject helloJson(@ImWsInputData(value = "name", prefix = "tns") String name);

        // The URL parameter replaces the address for this one call, and the operation takes its
        // own namespace rather than the interface's. The BODY input's text must arrive intact, '<'
        // escaped so that the envelope still parses.
        @ImWsRequest(operation = @ImWsOperation(value = "Echo", namespace = "urn:echo"), response = @ImWsResponse(value = "HelloResult", prefix = "tns"))
        Document echo(@ImVariableConfig(type = ImVariableConfigType.URL) String url, @ImWsInputData(value = "text", type = ImInputDataType.BODY) String text);
    }

    @ImWsInterface(name = "pingService", url = "/ws", namespace = NS, prefix = "tns")
    interface PingService {
        /**
         * An empty ImWsResponse is used here; the plain "ok" answer, which isn't XML, still comes
         * back as given.
         */
        @ImWsRequest(operation = @ImWsOperation(value = "Ping", prefix = "tns"), response = @ImWsResponse)
        String ping();
    }

    /**
     * Fills #{auth} from the argument, so the repeated calls in wsCallsFillSoapHeaderWithOwnValue
     * can check that each call sends its own value.
     */
    @ImWsInterface(name = "authService", url = "/ws", namespace = NS, prefix = "tns")
    @ImSoapHeaders("tns:Auth=#{auth}")
    interface AuthService {
        @ImWsRequest(operation = @ImWsOperation(value = "Hello", prefix = "tns"), response = @ImWsResponse)
        String hello(@ImSoapHeader("auth") String auth);
    }

    /**
     * A method without ImWsRequest makes instance fail.
     */
    @ImWsInterface(name = "unmarked", url = "/ws", namespace = NS)
    interface UnmarkedService {
        String hello();
    }

    /**
     * Finds the first element with this local name in any namespace, or null when there is none,
     * since a null cast succeeds.
     */
    static Element element(Document document, String localName) {
        return (Element) document.getElementsByTagNameNS("*", localName).item(0);
    }

    @Test
    void wsClientSendsEnvelopeAndNarrowsAnswer() throws Exception {
        try (TestServer server = new TestServer(); TestServer second = new TestServer()) {
            server.answer = ANSWER;
            ImHttpConfiguration configuration = new ImHttpConfiguration();
            configuration.getBaseUrls().put("helloService", server.url());
            HelloService service = ImHTTP.instance(HelloService.class, configuration);
            assertSame(Proxy.getInvocationHandler(service), ((ImProxyInf) service).getProxyHandler());

            String answer = service.hello("secret", "t-1", "XiaoMing", 20);
            // Although ImWsResponse names HelloResult, a String return gets the whole answer,
            // envelope included.
            assertEquals(ANSWER, answer);
            TestServer.Received received = server.last();
            // Only the interface's /ws path appears in the request; the base URL supplies just
            // scheme, host and port.
            assertEquals("/ws", received.uri.toString());
            assertEquals("text/xml;charset=UTF-8", received.headers.getFirst("Content-Type"));
            assertEquals("urn:hello", received.headers.getFirst("SOAPAction"));
            assertEquals("t-1", received.headers.getFirst("X-Trace"));
            Document envelope = DocumentUtil.parseDocument(received.body);
            assertEquals("http://schemas.xmlsoap.org/soap/envelope/", envelope.getDocumentElement().getNamespaceURI());
            // The Auth header element gets NS through its tns prefix.
            assertEquals(NS, element(envelope, "Auth").getNamespaceURI());
            assertEquals("secret", element(envelope, "Auth").getTextContent());
            assertEquals("test", element(envelope, "Client").getTextContent());
            Element hello = element(envelope, "Hello");
            assertEquals(NS, hello.getNamespaceURI());
            // Hello sits directly under Body, and each input sits directly under Hello.
            assertEquals("Body", hello.getParentNode().getLocalName());
            assertEquals("XiaoMing", element(envelope, "name").getTextContent());
            // The int argument is written as its decimal text.
            assertEquals("20", element(envelope, "age").getTextContent());
            assertEquals(hello, element(envelope, "age").getParentNode());

            JSONObject json = service.helloJson("XiaoMing");
            // greeting appears twice inside HelloResult, so it becomes an array, and index 1 is
            // the second one, "ho".
            assertEquals("ho", json.getJSONObject("HelloResult").getJSONArray("greeting").getString(1));
            assertEquals("application/soap+xml;charset=UTF-8", server.last().headers.getFirst("Content-Type"));
            assertEquals("http://www.w3.org/2003/05/soap-envelope", DocumentUtil.parseDocument(server.last().body).getDocumentElement().getNamespaceURI());

            // The second server is reached only through the URL argument; the configuration still
            // names the first.
            second.answer = ANSWER;
            Document document = service.echo(second.url() + "/echo", "a<b");
            assertEquals("HelloResult", document.getDocumentElement().getLocalName());
            Element echo = element(DocumentUtil.parseDocument(second.last().body), "Echo");
            assertEquals("urn:echo", echo.getNamespaceURI());
            assertEquals("a<b", echo.getTextContent());
            // The argument URL is used as given, with no /ws added to it.
            assertEquals("/echo", second.last().uri.toString());
        }
    }

    @Test
    void wsMethodWithoutArguments() throws Exception {
        try (TestServer server = new TestServer()) {
            ImHttpConfiguration configuration = new ImHttpConfiguration();
            // baseUrls is left empty, so PingService falls back to this baseUrl.
            configuration.setBaseUrl(server.url());
            PingService service = ImHTTP.instance(PingService.class, configuration);
            assertEquals(service, service);
            assertTrue(service.toString().startsWith(PingService.class.getName() + "@"));
            assertEquals("ok", service.ping());
            assertEquals("Ping", element(DocumentUtil.parseDocument(server.last().body), "Ping").getLocalName());

            // There is no retry by default: one 500 ends in an ImRequestException.
            server.failures = 1;
            assertThrows(ImRequestException.class, service::ping);
        }
    }

    @Test
    void wsCallsFillSoapHeaderWithOwnValue() throws Exception {
        try (TestServer server = new TestServer()) {
            ImHttpConfiguration configuration = new ImHttpConfiguration();
            configuration.setBaseUrl(server.url());
            AuthService service = ImHTTP.instance(AuthService.class, configuration);
            service.hello("first");
            assertEquals("first", element(DocumentUtil.parseDocument(server.last().body), "Auth").getTextContent());
            // The second call sends its own value, not the one left over from the first call.
            service.hello("second");
            assertEquals("second", element(DocumentUtil.parseDocument(server.last().body), "Auth").getTextContent());
        }
    }

    @Test
    void wsMethodWithoutRequestIsRefused() {
        assertSame(ImProxyException.NOT_ANNOTATION_IMWSINTERFACE, assertThrows(ImProxyException.class, () -> ImHTTP.instance(UnmarkedService.class)));
    }
}
