/*
 * Maps a key encoding name to a new key parser, which turns the configured key text into raw
 * bytes.
 */
package com.garnedor.dp.conductor.tasks.http.factory;

import com.garnedor.dp.conductor.tasks.http.serve.DpBase64KeyParser;
import com.garnedor.dp.conductor.tasks.http.serve.DpKeyParser;

/**
 * 密钥解析器工厂。
 */
public class DpKeyParseFactory {

    /**
     * 根据密钥编码方式获取密钥解析器。
     *
     * @param type 密钥编码方式
     * @return 密钥解析器，不支持的编码方式返回 null
     */
    public static DpKeyParser getKeyParser(String type) {
        // This is null-safe and case-sensitive in the same way as DpEncryptFactory: only the exact
        // text "BASE64" gets a parser.
        return "BASE64".equals(type) ? new DpBase64KeyParser() : null;
    }
}
