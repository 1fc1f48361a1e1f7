package com.garnedor.dp.conductor.tasks.http.serve;

/**
 * 密钥解析器。
 */
public interface DpKeyParser {

    /**
     * 将编码后的密钥解码为原始字节。
     *
     * @param key 编码后的密钥
     * @return 密钥字节数组
     */
    byte[] decode(String key);
}
