/*
 * Creates one JDK dynamic proxy per annotated interface and caches it, choosing an HTTP or
 * WebSocket handler by the interface's annotation. Callers first read the shared map without
 * locking, then re-check under a lock, so a racing caller reuses the first instance and the
 * configuration it was built with.
 */
package cn.calberia.imhttp.proxy;

import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.exception.ImProxyException;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImSpringProxyFactory {
    /**
     * Keyed by interface; entries are added once and never removed here.
     */
    private static final Map<Class, Object> proxyInfs = new ConcurrentHashMap<>();

    public static <T> T proxy(Class<T> inf, ImHttpConfiguration configuration) throws Exception {
        T instance = (T) proxyInfs.get(inf);
        if (instance != null) {
            return instance;
        }
        // The second lookup under the lock stops two threads from building separate proxies for
        // one interface.
        synchronized (proxyInfs) {
            instance = (T) proxyInfs.get(inf);
            if (instance != null) {
                return instance;
            }
            // An interface carrying both annotations is rejected before any handler is built.
            if (inf.isAnnotationPresent(ImHttpInterface.class) && inf.isAnnotationPresent(ImWsInterface.class)) {
                throw ImProxyException.CANNO_COEXIST_ANNOTATION_IMHTTPREQUEST_AND_IMWSINTERFACE;
            }
            if (inf.isAnnotationPresent(ImHttpInterface.class)) {
                //HTTP
                ImProxyHttpHandler<T> handler = new ImProxyHttpHandler<>(inf, configuration);
                // The proxy also implements ImProxyInf alongside the requested interface.
                instance = (T) Proxy.newProxyInstance(inf.getClassLoader(), new Class[]{inf, ImProxyInf.class}, handler);
                proxyInfs.put(inf, instance);
            } else if (inf.isAnnotationPresent(ImWsInterface.class)) {
                ImProxyWsHandler<T> handler = new ImProxyWsHandler<>(inf, configuration);
                instance = (T) Proxy.newProxyInstance(inf.getClassLoader(), new Class[]{inf, ImProxyInf.class}, handler);
                proxyInfs.put(inf, instance);
            } else {
                throw ImProxyException.NOT_ANNOTATION_IMHTTPREQUEST_OR_IMWSINTERFACE;
            }
            return instance;
        }
    }
}
