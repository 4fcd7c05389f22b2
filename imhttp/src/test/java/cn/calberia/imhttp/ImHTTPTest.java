/*
 * Exercises the static ImHTTP entry points against a local TestServer, checking both what the
 * server received and what the caller got back. Each test opens its own server in
 * try-with-resources and sets answer or failures before the call, then reads server.last() or
 * server.received after it, so each assertion must follow the call it checks. The calls cover
 * query strings for GET, form bodies and headers built from "key=value" arrays, JSON bodies, a
 * custom translator, retry counts, SOAP envelopes, TLS trust, client certificates and a proxy.
 */
package cn.calberia.imhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.calberia.commons.network.http.ImContentType;
import cn.calberia.commons.network.http.ImMethod;
import cn.calberia.commons.network.soap.ImSoapVersion;
import cn.calberia.commons.network.utils.DocumentUtil;
import cn.calberia.imhttp.core.ImHTTP;
import cn.calberia.imhttp.exception.ImDataValueException;
import cn.calberia.imhttp.exception.ImRequestException;
import cn.calberia.imhttp.handler.ImTranslatorHandler;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ImHTTPTest {

    /**
     * Target type for the PUT answer; its public fields are filled from the JSON answer, and it is
     * reused as a body object in ImHttpInterfaceTest.
     */
    public static class User {
        public String name;
        public int age;
    }

    /**
     * Translator that ignores the decoded text and returns the byte count of the raw answer.
     */
    public static class Length implements ImTranslatorHandler<Integer> {
        @Override
        public Integer translator(String content, byte[] data) {
            return data.length;
        }
    }

    @Test
    void plainRequestsSendDataAndReadAnswers() throws Exception {
        try (TestServer server = new TestServer()) {
            // LinkedHashMap keeps insertion order, which the expected query below depends on: name
            // first, then age.
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("name", "Xiao Ming");
            data.put("age", 20);
            assertEquals("ok", ImHTTP.get(server.url() + "/users?sort=age", data, String.class));
            assertEquals("GET", server.last().method);
            // The map's entries are added after the URL's own query with '&', and the space in the
            // name is form-encoded as '+'.
            assertEquals("/users?sort=age&name=Xiao+Ming&age=20", server.last().uri.toString());

            server.answer = "{\"name\":\"XiaoMing\",\"age\":20}";
            // Form and header arrays hold "key=value" strings; "bad" has no '=' and is dropped, so
            // only name=XiaoMing reaches the body.
            JSONObject created = ImHTTP.post(server.url() + "/users", new String[]{"name=XiaoMing", "bad"},
                    new String[]{"X-App=test"}, JSONObject.class);
            assertEquals("XiaoMing", created.getString("name"));
            assertEquals("POST", server.last().method);
            assertEquals("test", server.last().headers.getFirst("X-App"));
            // No content type was given, so the body is sent as a UTF-8 form.
            assertEquals("application/x-www-form-urlencoded;charset=UTF-8", server.last().headers.getFirst("Content-Type"));
            assertEquals("name=XiaoMing", server.last().body);

            // A value keeps its own '=' signs; an entry with no value is still dropped
            ImHTTP.post(server.url(), new String[]{"sign=a==", "empty="}, new String[]{"X-Token=b=="}, String.class);
            assertEquals("b==", server.last().headers.getFirst("X-Token"));
            // Inside a form value the '=' signs are percent-encoded as %3D, while the header value
            // above arrives as written.
            assertEquals("sign=a%3D%3D", server.last().body);

            // A single string is sent as the body unchanged, and the JSON answer still set above
            // fills the User.
            User user = ImHTTP.put(server.url() + "/users/1", "name=XiaoMing", User.class);
            assertEquals(20, user.age);
            assertEquals("PUT", server.last().method);
            assertEquals("name=XiaoMing", server.last().body);
        }
    }

    @Test
    void plainRequestErrors() {
        // Each failure is a shared constant, so assertSame checks identity: a non-http scheme, an
        // Integer as data and an Integer as headers are each refused with their own constant. No
        // TestServer is started for these calls.
        assertSame(ImRequestException.URL_FORMAT_IS_ILLEGAL, assertThrows(ImRequestException.class, () -> ImHTTP.get("ftp://127.0.0.1/")));
        assertSame(ImDataValueException.INPUT_DATA_OBJECT_TYPE_ABNORMAL,
                assertThrows(ImDataValueException.class, () -> ImHTTP.post("http://127.0.0.1/", 42, String.class)));
        assertSame(ImDataValueException.HEADERS_DATA_OBJECT_TYPE_ABNORMAL,
                assertThrows(ImDataValueException.class, () -> ImHTTP.delete("http://127.0.0.1/", null, 42, String.class)));
    }

    @Test
    void callSendsJsonAndTranslates() throws Exception {
        try (TestServer server = new TestServer()) {
            server.answer = "{\"id\":7}";
            // A map sent with APPLICATION_JSON becomes a JSON object body, and the content type
            // gets a UTF-8 charset.
            JSONObject answer = ImHTTP.call(server.url(), Collections.singletonMap("name", "XiaoMing"), null, ImMethod.POST,
                    ImContentType.APPLICATION_JSON, JSONObject.class);
            assertEquals(7, answer.getIntValue("id"));
            assertEquals("{\"name\":\"XiaoMing\"}", server.last().body);
            assertEquals("application/json;charset=UTF-8", server.last().headers.getFirst("Content-Type"));

            // The positions after Integer.class hold the retry count and the flags, proxy host and
            // proxy port exercised by the tests below; here they are all off, and the last
            // argument is the translator whose result is returned.
            Integer length = ImHTTP.call(server.url(), null, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED,
                    Integer.class, 0, false, false, null, 0, new Length());
            // The answer is still {"id":7}, eight bytes long, so Length returns 8.
            assertEquals(8, length);
        }
    }

    @Test
    void callRetriesUpToItsCount() throws Exception {
        try (TestServer server = new TestServer()) {
            // The server answers 500 twice before a 200; the count is the total number of
            // attempts, so with 3 the third attempt succeeds and three requests arrive.
            server.failures = 2;
            assertEquals("ok", ImHTTP.call(server.url(), null, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class, 3));
            assertEquals(3, server.received.size());

            // With a count of 2, both attempts get a 500 and the IOException reaches the caller;
            // the total rises from 3 to 5.
            server.failures = 2;
            assertThrows(IOException.class, () -> ImHTTP.call(server.url(), null, null, ImMethod.GET,
                    ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class, 2));
            assertEquals(5, server.received.size());
        }
    }

    @Test
    void soapPostsOperationAndNarrowsAnswer() throws Exception {
        try (TestServer server = new TestServer()) {
            // ANSWER is a SOAP 1.2 envelope, yet soap returns only the HelloResult element as XML
            // text.
            server.answer = ImWsInterfaceTest.ANSWER;
            String answer = ImHTTP.soap(server.url(), ImSoapVersion.v_1_1, ImWsInterfaceTest.NS, "HelloService", "HelloPort",
                    "Hello", "HelloResult", "tns");
            Element result = DocumentUtil.parseDocument(answer).getDocumentElement();
            assertEquals("HelloResult", result.getLocalName());
            assertEquals("hi", result.getFirstChild().getTextContent());

            assertEquals("POST", server.last().method);
            assertEquals("text/xml;charset=UTF-8", server.last().headers.getFirst("Content-Type"));
            // The request envelope is in the SOAP 1.1 namespace because v_1_1 was asked, with the
            // operation as the first child of Body under the given prefix and namespace.
            Element envelope = DocumentUtil.parseDocument(server.last().body).getDocumentElement();
            assertEquals("http://schemas.xmlsoap.org/soap/envelope/", envelope.getNamespaceURI());
            Element operation = (Element) envelope.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
            assertEquals("tns:Hello", operation.getTagName());
            assertEquals(ImWsInterfaceTest.NS, operation.getNamespaceURI());
        }
    }

    @Test
    void callIgnoresServerCertificateOnlyWhenAsked() throws Exception {
        // The server's key is self-signed, so a plain get fails the handshake with an IOException,
        // while the trailing true lets the same call through.
        try (TestServer server = TestServer.https(false)) {
            assertThrows(IOException.class, () -> ImHTTP.get(server.url()));
            assertEquals("ok", ImHTTP.call(server.url(), null, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class, true));
        }
    }

    @Test
    void callPresentsClientCertificate() throws Exception {
        // The call takes a file path, so the classpath resource URL is converted to one; this
        // keystore holds the very certificate that https(true) trusts.
        String path = Paths.get(getClass().getResource("/test.p12").toURI()).toString();
        try (TestServer server = TestServer.https(true)) {
            assertEquals("ok", ImHTTP.call(server.url(), null, null, ImMethod.GET, ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class,
                    0, true, false, null, 0, path, TestServer.STORE_PASSWORD, "imhttp", null));
            // The server records the peer principal, whose name is the keystore's subject.
            assertEquals("CN=127.0.0.1", server.last().client.getName());
            // Without the keystore arguments, the server that needs a client certificate refuses
            // the handshake, even with the trailing true.
            assertThrows(IOException.class, () -> ImHTTP.call(server.url(), null, null, ImMethod.GET,
                    ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class, true));
        }
    }

    @Test
    void callGoesThroughProxy() throws Exception {
        try (TestServer proxy = new TestServer(); TestServer target = new TestServer()) {
            proxy.answer = "from proxy";
            assertEquals("from proxy", ImHTTP.call(target.url() + "/x", null, null, ImMethod.GET,
                    ImContentType.APPLICATION_X_WWW_FORM_URLENCODED, String.class, 0, false, true, "127.0.0.1", Integer.parseInt(proxy.url().replaceAll(".*:", "")), null));
            // Sent through an HTTP proxy, the request line carries the absolute target URL, and
            // the target itself receives nothing.
            assertEquals(target.url() + "/x", proxy.last().uri.toString());
            assertEquals(0, target.received.size());
        }
    }
}
