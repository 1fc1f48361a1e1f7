/*
 * Decodes a standard Base64 key string into raw key bytes. Invalid input throws
 * IllegalArgumentException.
 */
package com.garnedor.dp.conductor.tasks.http.serve;

import java.util.Base64;

/**
 * BASE64 编码的密钥解析器。
 */
public class DpBase64KeyParser implements DpKeyParser {

    @Override
    public byte[] decode(String key) {
        return Base64.getDecoder().decode(key);
    }
}
