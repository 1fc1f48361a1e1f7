/*
 * Tests DpEncryptUtil through DpHttpTask.Input. A complete key gives a reversible round trip. A
 * key missing its type fields leaves text unchanged. Unsupported settings fail with exact
 * messages.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garnedor.dp.conductor.tasks.http.DpHttpTask;

import org.junit.jupiter.api.Test;

class DpEncryptUtilTest {

    /**
     * This Base64 key text is shared with DpUrlParamUtilTest.
     */
    static final String AES_KEY = "MDLvPcS7Lhv6ZTFgE7GzHw==";

    /**
     * Builds a Key from its three fields. A null argument leaves that field unset, which the
     * pass-through test relies on.
     */
    static DpHttpTask.Key key(String key, String encryptType, String keyType) {
        DpHttpTask.Key result = new DpHttpTask.Key();
        result.setKey(key);
        result.setEncryptType(encryptType);
        result.setKeyType(keyType);
        return result;
    }

    @Test
    void aValueEncryptedWithTheEncryptKeyDecryptsWithTheSameKey() {
        DpHttpTask.Input input = new DpHttpTask.Input();
        input.setEncryptKey(key(AES_KEY, "AES", "BASE64"));
        // Encrypt and decrypt use the same Key object, which is what makes the round trip hold.
        input.setDecryptKey(input.getEncryptKey());

        String encrypted = DpEncryptUtil.encrypt(input, "secret 值");
        assertNotEquals("secret 值", encrypted);
        assertEquals("secret 值", DpEncryptUtil.decrypt(input, encrypted));
    }

    @Test
    void withoutACompleteKeyTheTextPassesUnchanged() {
        DpHttpTask.Input input = new DpHttpTask.Input();
        assertEquals("plain", DpEncryptUtil.encrypt(input, "plain"));
        assertEquals("plain", DpEncryptUtil.decrypt(input, "plain"));
        // The encrypt key lacks an encryption type and the decrypt key lacks a key type. Each
        // incomplete key still returns the text unchanged instead of throwing.
        input.setEncryptKey(key(AES_KEY, null, "BASE64"));
        input.setDecryptKey(key(AES_KEY, "AES", null));
        assertEquals("plain", DpEncryptUtil.encrypt(input, "plain"));
        assertEquals("plain", DpEncryptUtil.decrypt(input, "plain"));
    }

    @Test
    void unknownKeyTypeFailsBeforeUnknownEncryptType() {
        DpHttpTask.Input input = new DpHttpTask.Input();
        // Both the key type and the encryption type are unsupported here. The expected message
        // names HEX, which shows the key encoding is resolved first.
        input.setEncryptKey(key(AES_KEY, "DES", "HEX"));
        assertEquals("不支持的密钥编码方式: HEX",
                assertThrows(RuntimeException.class, () -> DpEncryptUtil.encrypt(input, "x")).getMessage());
        // With a supported key type, the failure moves on to the unsupported encryption type.
        input.setDecryptKey(key(AES_KEY, "DES", "BASE64"));
        assertEquals("不支持的加解密方式: DES",
                assertThrows(RuntimeException.class, () -> DpEncryptUtil.decrypt(input, "x")).getMessage());
    }
}
