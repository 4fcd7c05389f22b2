/*
 * Starts Spring contexts from small configuration classes and checks the starter end to end: which
 * interfaces become client beans under each enable annotation and property, and that a client
 * calls the TestServer. The context helper adds the given properties before registering the
 * configuration and refreshing, so the scan sees them. clientNames keeps the definitions whose
 * bean class name is ImHttpBeanFactory and sorts them, so the expected arrays do not depend on
 * scan order.
 */
package cn.calberia.imhttp.springboot.starter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.calberia.imhttp.TestServer;
import cn.calberia.imhttp.proxy.ImProxyInf;
import cn.calberia.imhttp.springboot.starter.annotation.EnableImHttp;
import cn.calberia.imhttp.springboot.starter.annotation.EnableImHttpProxy;
import cn.calberia.imhttp.springboot.starter.core.ImHttpBeanFactory;
import cn.calberia.imhttp.springboot.starter.other.OtherApi;
import cn.calberia.imhttp.springboot.starter.sample.HelloService;
import cn.calberia.imhttp.springboot.starter.sample.UserApi;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

class ImHttpStarterTest {

    @EnableImHttp(packages = "cn.calberia.imhttp.springboot.starter.sample")
    static class SampleConfig {
    }

    @EnableImHttpProxy(packages = "cn.calberia.imhttp.springboot.starter.sample")
    static class DeprecatedConfig {
    }

    /**
     * packageClasses scans OtherApi's package, so only otherApi is found there.
     */
    @EnableImHttp(packageClasses = OtherApi.class)
    static class OtherConfig {
    }

    /**
     * No packages given; scanRules expects the clients of both the sample and other packages.
     */
    @EnableImHttp
    static class FallbackConfig {
    }

    static AnnotationConfigApplicationContext context(Class<?> config, Map<String, Object> properties) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst puts these properties ahead of every other property source.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        context.register(config);
        // refresh runs the scan, so the properties must already be in place.
        context.refresh();
        return context;
    }

    /** The names of the beans that ImHttpBeanFactory makes */
    static String[] clientNames(AnnotationConfigApplicationContext context) {
        // Definitions are matched by bean class name, which the scanner sets before refresh
        // creates any bean.
        return Arrays.stream(context.getBeanDefinitionNames())
                .filter(name -> ImHttpBeanFactory.class.getName().equals(context.getBeanDefinition(name).getBeanClassName()))
                .sorted().toArray(String[]::new);
    }

    @Test
    void enableImHttpRegistersConfiguredClients() throws Exception {
        try (TestServer server = new TestServer()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("imhttp.base-urls.userApi", server.url());
            properties.put("imhttp.base-urls.helloService", server.url());
            // With one failure set below, the test expects two received requests: the failed one
            // and a retry within the count of 2.
            properties.put("imhttp.retry-count", 2);
            try (AnnotationConfigApplicationContext context = context(SampleConfig.class, properties)) {
                UserApi userApi = context.getBean("userApi", UserApi.class);
                server.failures = 1;
                assertEquals("ok", userApi.list());
                // The request path is the /users of UserApi.list, sent to the configured base URL.
                assertEquals("/users", server.last().uri.toString());
                assertEquals(2, server.received.size());
                // The client is a JDK proxy that also implements ImProxyInf, and getProxyHandler
                // returns the same invocation handler.
                assertSame(Proxy.getInvocationHandler(userApi), ((ImProxyInf) userApi).getProxyHandler());

                // The SOAP client goes to the same server at the /ws url of its ImWsInterface.
                assertEquals("ok", context.getBean("helloService", HelloService.class).hello("XiaoMing"));
                assertEquals("/ws", server.last().uri.toString());
            }
        }
    }

    @Test
    void scanRules() {
        Map<String, Object> disabled = new HashMap<>();
        // doScan returns before scanning, so no client definitions exist.
        disabled.put("imhttp.enable", false);
        try (AnnotationConfigApplicationContext context = context(SampleConfig.class, disabled)) {
            assertArrayEquals(new String[0], clientNames(context));
        }
        // EnableImHttpProxy with the same package finds the same two clients as EnableImHttp.
        try (AnnotationConfigApplicationContext context = context(DeprecatedConfig.class, new HashMap<>())) {
            assertArrayEquals(new String[]{"helloService", "userApi"}, clientNames(context));
        }
        try (AnnotationConfigApplicationContext context = context(OtherConfig.class, new HashMap<>())) {
            assertArrayEquals(new String[]{"otherApi"}, clientNames(context));
        }
        try (AnnotationConfigApplicationContext context = context(FallbackConfig.class, new HashMap<>())) {
            // Sorted names of the clients from both packages.
            assertArrayEquals(new String[]{"helloService", "otherApi", "userApi"}, clientNames(context));
        }
    }
}
