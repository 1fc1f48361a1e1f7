/*
 * Maps an encryption type name to a new parser instance, so each call gets its own parser.
 */
package com.garnedor.dp.conductor.tasks.http.factory;

import com.garnedor.dp.conductor.tasks.http.serve.DpAesEncryptParser;
import com.garnedor.dp.conductor.tasks.http.serve.DpEncryptParser;

/**
 * 加解密解析器工厂。
 */
public class DpEncryptFactory {

    /**
     * 根据加密方式获取加解密解析器。
     *
     * @param type 加密方式
     * @return 加解密解析器，不支持的加密方式返回 null
     */
    public static DpEncryptParser getEncryptParser(String type) {
        // The constant is on the left, so a null type returns null instead of throwing. The match
        // is case-sensitive, so "aes" also returns null.
        return "AES".equals(type) ? new DpAesEncryptParser() : null;
    }
}
