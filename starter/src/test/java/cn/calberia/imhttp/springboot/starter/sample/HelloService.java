/*
 * Sample SOAP interface: the scanner registers it as helloService from its ImWsInterface name, and
 * the test expects hello to reach the server's /ws path and return ok.
 */
package cn.calberia.imhttp.springboot.starter.sample;

import cn.calberia.imhttp.annotation.ImWsInputData;
import cn.calberia.imhttp.annotation.ImWsInterface;
import cn.calberia.imhttp.annotation.ImWsOperation;
import cn.calberia.imhttp.annotation.ImWsRequest;
import cn.calberia.imhttp.annotation.ImWsResponse;

@ImWsInterface(name = "helloService", url = "/ws", namespace = "http://example.test/ws", prefix = "tns")
public interface HelloService {

    @ImWsRequest(operation = @ImWsOperation(value = "Hello", prefix = "tns"), response = @ImWsResponse)
    String hello(@ImWsInputData(value = "name", prefix = "tns") String name);
}
