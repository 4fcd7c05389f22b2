/*
 * Builds the client of one ImHttp interface for Spring: the scanner supplies the interface and the
 * shared configuration as constructor arguments, and getObject hands both to
 * ImSpringProxyFactory.proxy.
 */
package cn.calberia.imhttp.springboot.starter.core;

import cn.calberia.imhttp.configuration.ImHttpConfiguration;
import cn.calberia.imhttp.proxy.ImSpringProxyFactory;

import org.springframework.beans.factory.FactoryBean;

/**
 * Makes the client of one ImHttp interface as a Spring bean.
 *
 * @param <T> the interface
 */
public class ImHttpBeanFactory<T> implements FactoryBean<T> {

    private final Class<T> inf;

    private final ImHttpConfiguration configuration;

    public ImHttpBeanFactory(Class<T> inf, ImHttpConfiguration configuration) {
        this.inf = inf;
        this.configuration = configuration;
    }

    @Override
    public T getObject() throws Exception {
        return ImSpringProxyFactory.proxy(inf, configuration);
    }

    /**
     * Reporting the interface lets Spring match this bean by type before any proxy exists, as
     * getBean("userApi", UserApi.class) in the test needs.
     */
    @Override
    public Class<T> getObjectType() {
        return inf;
    }
}
