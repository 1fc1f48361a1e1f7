package com.garnedor.dp.conductor.tasks.http.util;

import com.garnedor.dp.conductor.tasks.http.factory.DpKeyParseFactory;
import com.garnedor.dp.conductor.tasks.http.serve.DpKeyParser;

/**
 * 密钥解析工具类，用于辅助工具类，解析算法包依赖的密钥
 * <p>
 * 该类提供了一个静态方法，通过密钥类型获取对应的密钥解析器，并对密钥进行解码。
 * </p>
 */
public class DpKeyParseUtil {
    /**
     * 根据密钥类型和密钥字符串，解析密钥并返回原始字节数组。
     *
     * @param keyType 密钥类型
     * @param key     密钥字符串
     * @return 解析后的密钥字节数组
     * @throws RuntimeException 如果不支持的密钥编码方式
     */
    public static byte[] parseKey(String keyType, String key) {
        // An unknown key type raises an exception instead of returning null; the bytes come
        // straight from the matching parser's decode.
        DpKeyParser keyParser = DpKeyParseFactory.getKeyParser(keyType);
        if (keyParser == null) {
            throw new RuntimeException("不支持的密钥编码方式: " + keyType);
        }
        return keyParser.decode(key);
    }
}
