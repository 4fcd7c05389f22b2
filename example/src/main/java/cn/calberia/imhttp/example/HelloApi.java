package cn.calberia.imhttp.example;

import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImHttpRequest;

/**
 * GET of the base URL that --imhttp.base-url names
 */
@ImHttpInterface
public interface HelloApi {

    @ImHttpRequest
    String hello();
}
