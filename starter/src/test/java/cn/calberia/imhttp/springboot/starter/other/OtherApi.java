/*
 * HTTP interface outside the sample package; only scans covering this package register it.
 */
package cn.calberia.imhttp.springboot.starter.other;

import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImHttpRequest;

@ImHttpInterface
public interface OtherApi {

    @ImHttpRequest("/other")
    String other();
}
