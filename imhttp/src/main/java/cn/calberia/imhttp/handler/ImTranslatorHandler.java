package cn.calberia.imhttp.handler;

/**
 * 结果类型转换处理器
 *
 * @param <T> 方法返回值类型
 */
public interface ImTranslatorHandler<T> {

    /**
     * 转换处理
     *
     * @param content 响应内容文本
     * @param data    响应内容
     * @return 自定义处理后的结果
     */
    T translator(String content, byte[] data);
}
