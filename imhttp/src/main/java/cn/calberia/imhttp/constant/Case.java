package cn.calberia.imhttp.constant;

/**
 * 三态取值
 */
public enum Case {

    /**
     * 缺省
     */
    Default,

    /**
     * 真
     */
    True,

    /**
     * 假
     */
    False;
}
