/*
 * Tests DpTokenAuthUtil.judgeInvalid against a fixed response. It covers each parameter source
 * ($STATUS_CODE, $HEADER.name, $BODY.path) under codes 00 (equal), 01 (not equal) and 02 (in a
 * comma list). It also shows that unknown codes, unknown sources, and empty or null condition
 * lists all leave the token valid.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.dp.conductor.tasks.http.DpHttpTask;
import com.garnedor.dp.conductor.tasks.http.dto.DpHttpAuthTokenExpire;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.util.LinkedMultiValueMap;

class DpTokenAuthUtilTest {

    /**
     * Every response has status 401 and header X-Token=expired. Only the body varies.
     */
    private static DpHttpTask.HttpResponse response(Object body) {
        DpHttpTask.HttpResponse response = new DpHttpTask.HttpResponse();
        response.statusCode = 401;
        response.headers = new LinkedMultiValueMap<>();
        response.headers.add("X-Token", "expired");
        response.body = body;
        return response;
    }

    /**
     * Wraps a single condition in a list, since judgeInvalid takes a list.
     */
    private static boolean judge(DpHttpTask.HttpResponse response, String paramName, String judge, String value) {
        DpHttpAuthTokenExpire condition = new DpHttpAuthTokenExpire();
        condition.setParamName(paramName);
        condition.setJudgeCondition(judge);
        condition.setConditionValue(value);
        return DpTokenAuthUtil.judgeInvalid(response, List.of(condition));
    }

    @Test
    void statusHeaderAndBodyMatchUnderEachCondition() {
        DpHttpTask.HttpResponse json = response("{\"data\":{\"code\":\"T01\"}}");
        assertTrue(judge(json, "$STATUS_CODE", "00", "401"));
        assertFalse(judge(json, "$STATUS_CODE", "00", "200"));
        // Rule 01 is true when the header differs: "expired" != "valid".
        assertTrue(judge(json, "$HEADER.X-Token", "01", "valid"));
        assertFalse(judge(json, "$HEADER.X-Token", "01", "expired"));
        assertTrue(judge(json, "$BODY.data.code", "02", "T00,T01"));
        // List items are not trimmed, so " T01" with a leading space does not match "T01".
        assertFalse(judge(json, "$BODY.data.code", "02", "T00, T01"));
        // The body may already be a Map rather than JSON text, and the path still resolves.
        assertTrue(judge(response(Map.of("data", Map.of("code", "T01"))), "$BODY.data.code", "00", "T01"));
        // A body that is not JSON yields no match instead of an exception.
        assertFalse(judge(response("not json"), "$BODY.data.code", "00", "T01"));
    }

    @Test
    void noMatchingConditionOrNoConditionsMeansValid() {
        DpHttpTask.HttpResponse response = response(null);
        // Code 03 is unknown, so the condition never matches, even though 401 equals the status.
        assertFalse(judge(response, "$STATUS_CODE", "03", "401"));
        assertFalse(judge(response, "$COOKIE.token", "02", "401"));
        assertFalse(DpTokenAuthUtil.judgeInvalid(response, List.of()));
        assertFalse(DpTokenAuthUtil.judgeInvalid(response, null));
    }
}
