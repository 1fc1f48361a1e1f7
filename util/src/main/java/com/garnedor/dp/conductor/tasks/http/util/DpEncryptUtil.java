/*
 * Applies optional encryption or decryption to a string, using the separate encrypt and decrypt
 * keys held on a DpHttpTask.Input. Each method checks that the key and its three fields are
 * present, decodes the key text to bytes via DpKeyParseUtil, and passes string and bytes to the
 * parser that DpEncryptBeanUtil finds for the type.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import com.garnedor.dp.conductor.tasks.http.DpHttpTask;
import com.garnedor.dp.conductor.tasks.http.serve.DpEncryptParser;

/**
 * 加密工具类，提供字符串加密和解密的静态方法。
 * <p>
 * 该类依赖于 DpHttpTask.Input 和密钥解析工具来进行加解密操作。
 * </p>
 */
public class DpEncryptUtil {

    /**
     * 对输入字符串进行加密。
     *
     * @param input 输入参数对象，包含加密相关信息
     * @param str   待加密的字符串
     * @return 加密后的字符串
     */
    public static String encrypt(DpHttpTask.Input input, String str) {
        DpHttpTask.Key encryptKey = input.getEncryptKey();
        // With no key configured, the string passes through unchanged.
        if (null == encryptKey) {
            return str;
        }
        String key = encryptKey.getKey();
        String encryptType = encryptKey.getEncryptType();
        String keyType = encryptKey.getKeyType();
        // A partly filled key is treated like a missing one instead of raising an error.
        if (key == null || encryptType == null || keyType == null) {
            return str;
        }
        // 对密钥进行解码
        byte[] bytes = DpKeyParseUtil.parseKey(keyType, key);
        // 获取对应的加密解析器并进行加密
        DpEncryptParser encryptParser = DpEncryptBeanUtil.getEncryptParser(encryptType);
        // Both lookups above throw RuntimeException for an unsupported key type or encryption
        // type, so only a complete key with known types reaches the parser.
        return encryptParser.encrypt(str, bytes);
    }

    /**
     * 对输入字符串进行解密。
     *
     * @param input 输入参数对象，包含解密相关信息
     * @param str   待解密的字符串
     * @return 解密后的字符串
     */
    public static String decrypt(DpHttpTask.Input input, String str) {
        DpHttpTask.Key decryptKey = input.getDecryptKey();
        if (null == decryptKey) {
            return str;
        }
        String key = decryptKey.getKey();
        String encryptType = decryptKey.getEncryptType();
        String keyType = decryptKey.getKeyType();
        if (key == null || encryptType == null || keyType == null) {
            return str;
        }
        // 对密钥进行解码
        byte[] bytes = DpKeyParseUtil.parseKey(keyType, key);
        // 获取对应的加密解析器并进行解密
        DpEncryptParser encryptParser = DpEncryptBeanUtil.getEncryptParser(encryptType);
        return encryptParser.decrypt(str, bytes);
    }
}
