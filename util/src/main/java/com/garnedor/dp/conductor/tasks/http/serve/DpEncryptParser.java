package com.garnedor.dp.conductor.tasks.http.serve;

/**
 * 加解密解析器。
 */
public interface DpEncryptParser {

    /**
     * 加密字符串。
     *
     * @param text 明文
     * @param key  密钥字节数组
     * @return 密文
     */
    String encrypt(String text, byte[] key);

    /**
     * 解密字符串。
     *
     * @param text 密文
     * @param key  密钥字节数组
     * @return 明文
     */
    String decrypt(String text, byte[] key);
}
