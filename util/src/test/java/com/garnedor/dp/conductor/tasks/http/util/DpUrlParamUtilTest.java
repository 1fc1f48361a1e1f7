/*
 * Tests DpUrlParamUtil.encryptParameters. Only parameters named in queryEncryptParam get
 * encrypted. Other parameters keep their decoded values, and a null list returns the same URL
 * object.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.dp.conductor.tasks.http.DpHttpTask;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DpUrlParamUtilTest {

    @Test
    void onlyTheListedParametersAreEncrypted() {
        DpHttpTask.Input input = new DpHttpTask.Input();
        input.setEncryptKey(DpEncryptUtilTest.key(DpEncryptUtilTest.AES_KEY, "AES", "BASE64"));
        input.setDecryptKey(input.getEncryptKey());
        // "absent" does not occur in the URL. The key-set check below shows it is not added.
        input.setQueryEncryptParam(Set.of("token", "absent"));

        // The token value is percent-encoded, page contains an encoded space, and the URL ends
        // with a fragment.
        String url = DpUrlParamUtil.encryptParameters(input, "http://localhost:8080/api/v1?token=a%2Fb&page=1%202#top");
        // The scheme, host, port and path pass through untouched.
        assertTrue(url.startsWith("http://localhost:8080/api/v1?"), url);
        Map<String, Object> parameters = DpUrlParamUtil.parseUrlParameters(url);
        assertEquals(Set.of("token", "page"), parameters.keySet());
        // Percent-encoded values are decoded once, then encoded once again.
        assertEquals("1 2", parameters.get("page"));
        // The token was percent-decoded to "a/b" before encryption, so decrypting returns the
        // decoded form.
        assertEquals("a/b", DpEncryptUtil.decrypt(input, (String) parameters.get("token")));
    }

    @Test
    void withoutAListTheUrlIsReturnedAsIs() {
        String url = "http://localhost/api?token=abc";
        // assertSame shows that with no list the very same String instance comes back.
        assertSame(url, DpUrlParamUtil.encryptParameters(new DpHttpTask.Input(), url));
    }
}
