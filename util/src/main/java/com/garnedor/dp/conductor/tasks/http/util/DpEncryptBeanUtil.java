/*
 * Resolves an encryption parser for a type name through DpEncryptFactory and turns a null lookup
 * into a RuntimeException, so callers such as DpEncryptUtil get either a usable parser or an
 * exception, never null.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import com.garnedor.dp.conductor.tasks.http.factory.DpEncryptFactory;
import com.garnedor.dp.conductor.tasks.http.serve.DpEncryptParser;

/**
 * 加解密Bean工具类，用于根据加密类型获取对应的加密解析器。
 * <p>
 * 该类提供了一个静态方法，通过加密类型字符串获取对应的加密解析器实例。
 * </p>
 */
public class DpEncryptBeanUtil {

    /**
     * 根据加密类型获取对应的加密解析器。
     *
     * @param encryptType 加密类型
     * @return 对应的加密解析器
     * @throws RuntimeException 如果不支持的加密方式
     */
    public static DpEncryptParser getEncryptParser(String encryptType) {
        DpEncryptParser encryptParser = DpEncryptFactory.getEncryptParser(encryptType);
        if (encryptParser == null) {
            throw new RuntimeException("不支持的加解密方式: " + encryptType);
        }
        return encryptParser;
    }
}
