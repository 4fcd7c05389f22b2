package cn.calberia.imhttp.proxy;

import java.lang.reflect.InvocationHandler;

/**
 * 统一标记动态代理的接口
 */
public interface ImProxyInf {

    /**
     * 获取接口代理处理器
     *
     * @return 处理器
     */
    InvocationHandler getProxyHandler();
}
