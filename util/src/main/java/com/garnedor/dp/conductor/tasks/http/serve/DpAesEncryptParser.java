/*
 * Encrypts UTF-8 text with AES and returns the ciphertext as standard Base64. Decryption reverses
 * both steps. Both directions build a fresh Cipher in doFinal, so no cipher state is shared
 * between calls. Decrypt only works on text made by encrypt with the same key bytes.
 */
package com.garnedor.dp.conductor.tasks.http.serve;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密解析器，密文以 BASE64 文本表示。
 */
public class DpAesEncryptParser implements DpEncryptParser {

    /**
     * The transformation names only the algorithm, so the JCE provider chooses its default mode
     * and padding. Both directions must keep using this same string.
     */
    private static final String AES = "AES";

    @Override
    public String encrypt(String text, byte[] key) {
        byte[] bytes = doFinal(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public String decrypt(String text, byte[] key) {
        // Base64 decoding runs before the cipher. Malformed text throws IllegalArgumentException
        // here, which the GeneralSecurityException handler below does not wrap.
        byte[] bytes = doFinal(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(text));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] doFinal(int mode, byte[] key, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(AES);
            // The key must be 16, 24 or 32 bytes. Any other length fails in init and is rethrown
            // as the runtime exception below.
            cipher.init(mode, new SecretKeySpec(key, AES));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Checked JCE failures, such as a bad key or bad padding on decrypt, become unchecked
            // so callers need no throws clause.
            throw new RuntimeException("AES加解密失败", e);
        }
    }
}
