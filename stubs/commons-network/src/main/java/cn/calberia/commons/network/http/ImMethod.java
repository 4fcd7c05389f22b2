package cn.calberia.commons.network.http;

/**
 * Stand-in for the cn.calberia.commons.network library, which can't be had: written from this
 * project's calls.
 * <p>
 * HTTP 请求方式
 */
public enum ImMethod {
    GET, POST, PUT, DELETE, HEAD
}
