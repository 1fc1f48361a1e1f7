/*
 * Builds an HTTP task input whose encrypt and decrypt keys are one Base64 AES key, and encrypts
 * the named query parameters of a URL. It then parses the result back and decrypts each encrypted
 * value. Last, it asks the token helper whether a response with the given status code matches a
 * single status-code condition.
 */
package com.garnedor.dp.conductor.example;

import com.garnedor.dp.conductor.tasks.http.DpHttpTask;
import com.garnedor.dp.conductor.tasks.http.dto.DpHttpAuthTokenExpire;
import com.garnedor.dp.conductor.tasks.http.util.DpEncryptUtil;
import com.garnedor.dp.conductor.tasks.http.util.DpTokenAuthUtil;
import com.garnedor.dp.conductor.tasks.http.util.DpUrlParamUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Encrypts URL parameters with an AES key and checks a status code for token expiry.
 * Arguments: Base64 AES key, URL, status code, then the names of the parameters to encrypt.
 */
public class DpHttpUtilExample {

    public static void main(String[] args) {
        DpHttpTask.Key key = new DpHttpTask.Key();
        key.setKey(args[0]);
        key.setEncryptType("AES");
        key.setKeyType("BASE64");
        DpHttpTask.Input input = new DpHttpTask.Input();
        input.setEncryptKey(key);
        // Both keys are the same object, so whichever one a helper reads, encryption and
        // decryption use the same key.
        input.setDecryptKey(key);
        // Every argument from the fourth on names a parameter to encrypt; with exactly three
        // arguments the set is empty and nothing is encrypted.
        input.setQueryEncryptParam(new HashSet<>(Arrays.asList(args).subList(3, args.length)));

        String url = DpUrlParamUtil.encryptParameters(input, args[1]);
        Map<String, Object> parameters = DpUrlParamUtil.parseUrlParameters(url);
        for (String name : input.getQueryEncryptParam()) {
            // A name the URL does not contain is skipped, so it prints nothing.
            if (parameters.containsKey(name)) {
                String encrypted = (String) parameters.get(name);
                System.out.println(name + " decrypts back to: " + DpEncryptUtil.decrypt(input, encrypted));
            }
        }

        DpHttpAuthTokenExpire condition = new DpHttpAuthTokenExpire();
        condition.setParamName("$STATUS_CODE");
        condition.setJudgeCondition("00");
        condition.setConditionValue("401");
        DpHttpTask.HttpResponse response = new DpHttpTask.HttpResponse();
        // Only the status code is set; body and headers stay null for the check.
        response.statusCode = Integer.parseInt(args[2]);
        System.out.println("status " + args[2] + " means an expired token ($STATUS_CODE 00 401): "
                + DpTokenAuthUtil.judgeInvalid(response, List.of(condition)));
    }
}
