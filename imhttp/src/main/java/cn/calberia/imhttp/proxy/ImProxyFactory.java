/*
 * Builds and caches one JDK dynamic proxy per interface. The interface's annotations decide
 * whether calls go to the HTTP or the SOAP invocation handler. Each proxy implements both the
 * interface and ImProxyInf, so a caller can get its handler back. Once an interface has a proxy,
 * later calls return that same proxy, and the configuration passed on those calls is not used.
 */
package cn.calberia.imhttp.proxy;

import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.exception.ImProxyException;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 动态代理工厂
 */
public class ImProxyFactory {

    /**
     * Keyed by interface class. It is written only under the lock in proxy, but read both with and
     * without it.
     */
    private static final Map<Class, Object> proxyInfs = new ConcurrentHashMap<>();

    /**
     * 动态代理
     *
     * @param <T>           接口
     * @param inf           代理的接口
     * @param configuration 接口属性，针对接口定义使用
     * @return 代理对象
     * @throws Exception 自定义异常
     */
    public static <T> T proxy(Class<T> inf, ImHttpConfiguration configuration) throws Exception {
        // The unlocked read returns a cached proxy quickly. The second read under the lock stops
        // two threads from each building a proxy for the same interface.
        T instance = (T) proxyInfs.get(inf);
        if (instance != null) return instance;
        synchronized (proxyInfs) {
            instance = (T) proxyInfs.get(inf);
            if (instance != null) return instance;
            // Checked before either branch, so an interface that carries both annotations is
            // rejected rather than silently treated as HTTP.
            if (inf.isAnnotationPresent(ImHttpInterface.class) && inf.isAnnotationPresent(ImWsInterface.class))
                throw ImProxyException.CANNO_COEXIST_ANNOTATION_IMHTTPREQUEST_AND_IMWSINTERFACE;
            if (inf.isAnnotationPresent(ImHttpInterface.class)) {
                ImProxyHttpHandler<T> handler = new ImProxyHttpHandler<>(inf, configuration);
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
