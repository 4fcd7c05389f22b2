package cn.calberia.imhttp.constant;

/**
 * 输入数据类型
 */
public enum ImInputDataType {
    /**
     *	参数值
     */
    VALUE,
    /**
     *	请求体
     */
    BODY;
}
