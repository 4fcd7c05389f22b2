/*
 * Sample HTTP interface registered as userApi; the test expects list to request /users.
 */
package cn.calberia.imhttp.springboot.starter.sample;

import cn.calberia.imhttp.annotation.ImHttpInterface;
import cn.calberia.imhttp.annotation.ImHttpRequest;

@ImHttpInterface("userApi")
public interface UserApi {

    @ImHttpRequest("/users")
    String list();
}
