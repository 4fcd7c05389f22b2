/*
 * Builds proxy clients from annotated interfaces with ImHTTP.instance and checks, against a
 * TestServer, how the annotations shape each request. The base URL comes from the configuration's
 * baseUrls under the key "UserApi"; the interface-level path and headers are joined with each
 * method's own, and #{token} is filled from the parameter marked ImHttpHeader("token"). The tests
 * also cover Object methods on the proxy, how failures reach the caller, and the interface shapes
 * that instance refuses.
 */
package cn.calberia.imhttp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.calberia.commons.network.http.ImMethod;
import cn.calberia.imhttp.annotation.ImHttpBaseUrl;
import cn.calberia.imhttp.annotation.ImHttpConfig;
import cn.calberia.imhttp.annotation.ImHttpHeader;
import cn.calberia.imhttp.annotation.ImHttpHeaders;
import cn.calberia.imhttp.annotation.ImHttpInputData;
import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImHttpRequest;
import cn.calberia.imhttp.annotation.ImTranslator;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.constant.ImInputDataType;
import cn.calberia.imhttp.core.ImHTTP;
import cn.calberia.imhttp.exception.ImDataValueException;
import cn.calberia.imhttp.exception.ImProxyException;
import cn.calberia.imhttp.exception.ImRequestException;
import cn.calberia.imhttp.proxy.ImProxyInf;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ImHttpInterfaceTest {

    /**
     * ListApi has no ImHttpInterface of its own; UserApi inherits its method, which is still sent
     * under UserApi's /api path.
     */
    interface ListApi {
        @ImHttpRequest("/users")
        String list(@ImHttpInputData("page") int page);
    }

    @ImHttpInterface
    @ImHttpBaseUrl("/api")
    @ImHttpHeaders("Authorization:#{token}")
    interface UserApi extends ListApi {
        @ImHttpRequest("/users")
        String find(@ImHttpInputData("name") String name);

        @ImHttpRequest(value = "/users", method = ImMethod.POST)
        String tag(@ImHttpInputData(value = "tags", dataType = ImInputDataType.BODY) List<String> tags);

        @ImHttpRequest(value = "/users", method = ImMethod.POST, headers = "X-App:test")
        JSONObject create(@ImHttpHeader("token") String token, @ImHttpInputData(value = "user", dataType = ImInputDataType.BODY) ImHTTPTest.User user);

        /**
         * retryCount 2 lets one 500 be followed by a success, and the translator returns the
         * answer's byte length.
         */
        @ImHttpRequest("/users")
        @ImHttpConfig(retryCount = 2)
        @ImTranslator(ImHTTPTest.Length.class)
        Integer length();

        @ImHttpRequest(value = "/users", method = ImMethod.HEAD)
        String head();
    }

    /**
     * Carrying both ImHttpInterface and ImWsInterface is refused when the proxy is built.
     */
    @ImHttpInterface
    @ImWsInterface(name = "both", url = "", namespace = "")
    interface BothApi {
    }

    interface NeitherApi {
    }

    /**
     * A method without ImHttpRequest makes instance fail, before any call is made.
     */
    @ImHttpInterface
    interface UnmarkedMethodApi {
        String list();
    }

    @Test
    void interfaceClientSendsByAnnotations() throws Exception {
        try (TestServer server = new TestServer()) {
            ImHttpConfiguration configuration = new ImHttpConfiguration();
            configuration.getBaseUrls().put("UserApi", server.url());
            UserApi api = ImHTTP.instance(UserApi.class, configuration);
            // The proxy also implements ImProxyInf, whose handler is the same object that Proxy
            // holds.
            assertSame(Proxy.getInvocationHandler(api), ((ImProxyInf) api).getProxyHandler());
            // equals, hashCode and toString are answered by identity, as Object would answer them,
            // and nothing is sent to the server.
            assertEquals(api, api);
            assertEquals(System.identityHashCode(api), api.hashCode());
            assertTrue(api.toString().startsWith(UserApi.class.getName() + "@"));

            assertEquals("ok", api.list(2));
            assertEquals("GET", server.last().method);
            // The interface's /api path sits between the base URL and the method's /users, and the
            // int argument becomes a query parameter.
            assertEquals("/api/users?page=2", server.last().uri.toString());
            // A null argument is left out of the query entirely.
            assertEquals("ok", api.find(null));
            assertEquals("/api/users", server.last().uri.toString());

            server.answer = "{\"name\":\"XiaoMing\"}";
            ImHTTPTest.User user = new ImHTTPTest.User();
            user.name = "XiaoMing";
            user.age = 20;
            // "secret" fills the #{token} in the interface's Authorization header, and the
            // method's X-App header is sent alongside it.
            assertEquals("XiaoMing", api.create("secret", user).getString("name"));
            assertEquals("POST", server.last().method);
            assertEquals("secret", server.last().headers.getFirst("Authorization"));
            assertEquals("test", server.last().headers.getFirst("X-App"));
            // The User body is sent as a form built from its public fields, in declared order.
            assertEquals("name=XiaoMing&age=20", server.last().body);

            server.failures = 1;
            // The answer is still the ASCII JSON from above, so its character length equals the
            // byte count that Length returns.
            assertEquals(server.answer.length(), api.length());

            // Failures reach the caller: HEAD is turned away before sending, a list body can't be a map
            assertSame(ImRequestException.UNSUPPORTED_METHOD, assertThrows(ImRequestException.class, api::head));
            assertThrows(ImDataValueException.class, () -> api.tag(Collections.singletonList("a")));
            // Neither head nor tag reached the server: the five requests are list, find, create,
            // and the two attempts of length.
            assertEquals(5, server.received.size());
            server.failures = 1;
            // With no ImHttpConfig, a single 500 ends the call, and the IOException arrives as the
            // cause of an ImRequestException.
            assertInstanceOf(IOException.class, assertThrows(ImRequestException.class, () -> api.list(1)).getCause());
        }
    }

    @Test
    void interfaceErrors() {
        assertSame(ImProxyException.CANNO_COEXIST_ANNOTATION_IMHTTPREQUEST_AND_IMWSINTERFACE,
                assertThrows(ImProxyException.class, () -> ImHTTP.instance(BothApi.class)));
        assertSame(ImProxyException.NOT_ANNOTATION_IMHTTPREQUEST_OR_IMWSINTERFACE,
                assertThrows(ImProxyException.class, () -> ImHTTP.instance(NeitherApi.class)));
        assertSame(ImProxyException.NOT_ANNOTATION_IMHTTPREQUEST,
                assertThrows(ImProxyException.class, () -> ImHTTP.instance(UnmarkedMethodApi.class)));
        // A null configuration is met with a NullPointerException.
        assertThrows(NullPointerException.class, () -> ImHTTP.instance(UnmarkedMethodApi.class, null));
    }
}
