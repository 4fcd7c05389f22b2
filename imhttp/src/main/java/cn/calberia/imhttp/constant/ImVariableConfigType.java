package cn.calberia.imhttp.constant;

/**
 * 客户端网络通讯变量配置类型
 */
public enum ImVariableConfigType {

    /**
     * URL配置
     */
    URL;
}
