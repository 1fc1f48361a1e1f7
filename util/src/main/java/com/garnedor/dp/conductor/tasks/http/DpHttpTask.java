/*
 * Groups the data types the HTTP helpers share. Input carries the encrypt and decrypt keys and the
 * names of query parameters to encrypt. Key holds an encoded key with the names of its cipher and
 * encoding, and HttpResponse holds a body, headers and status code. All three are plain holders
 * whose setters store values unchanged and do no checks.
 */
package com.garnedor.dp.conductor.tasks.http;

import java.util.Set;

import org.springframework.util.MultiValueMap;

/**
 * HTTP 任务的输入与响应模型。
 */
public class DpHttpTask {

    /**
     * HTTP 任务输入参数。
     */
    public static class Input {
        /**
         * 加密密钥。
         */
        private Key encryptKey;

        /**
         * 解密密钥。
         */
        private Key decryptKey;

        /**
         * 需要加密的查询参数名。
         */
        private Set<String> queryEncryptParam;

        public Key getEncryptKey() {
            return encryptKey;
        }

        public void setEncryptKey(Key encryptKey) {
            this.encryptKey = encryptKey;
        }

        public Key getDecryptKey() {
            return decryptKey;
        }

        public void setDecryptKey(Key decryptKey) {
            this.decryptKey = decryptKey;
        }

        /**
         * Returns the set held by the input, so a caller's changes show in the input; it is null
         * until set.
         */
        public Set<String> getQueryEncryptParam() {
            return queryEncryptParam;
        }

        public void setQueryEncryptParam(Set<String> queryEncryptParam) {
            this.queryEncryptParam = queryEncryptParam;
        }
    }

    /**
     * 加解密密钥。
     */
    public static class Key {
        /**
         * 编码后的密钥。
         */
        private String key;

        /**
         * 加密方式，如 AES。
         */
        private String encryptType;

        /**
         * 密钥编码方式，如 BASE64。
         */
        private String keyType;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getEncryptType() {
            return encryptType;
        }

        public void setEncryptType(String encryptType) {
            this.encryptType = encryptType;
        }

        public String getKeyType() {
            return keyType;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }
    }

    /**
     * HTTP 响应。
     */
    public static class HttpResponse {
        /**
         * Public fields with no accessors; statusCode is 0 and the other fields are null until
         * assigned.
         */
        public Object body;
        public MultiValueMap<String, String> headers;
        public int statusCode;
    }
}
