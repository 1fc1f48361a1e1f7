/*
 * Decides whether an HTTP response signals an expired token by testing it against a list of
 * DpHttpAuthTokenExpire rules; one matching rule is enough. Each rule names a response value by a
 * prefixed path (a body field, a header, or the status code), turns it into a string, and compares
 * it with the rule's value by equals, not-equals or a comma-separated list. A null response or an
 * empty rule list never counts as expired.
 */
package com.garnedor.dp.conductor.tasks.http.util;

import com.alibaba.fastjson.JSON;
import com.garnedor.dp.conductor.tasks.http.DpHttpTask;
import com.garnedor.dp.conductor.tasks.http.dto.DpHttpAuthTokenExpire;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * HTTP 认证过期工具类
 * 用于检查 HTTP 响应是否满足认证过期条件。
 */
public class DpTokenAuthUtil {

    /**
     * 判断 HTTP 响应是否满足认证过期条件。
     *
     * @param response                  HTTP 响应
     * @param dpHttpAuthTokenExpireList 认证过期条件列表
     * @return 是否满足认证过期条件
     */
    public static boolean judgeInvalid(DpHttpTask.HttpResponse response, List<DpHttpAuthTokenExpire>
            dpHttpAuthTokenExpireList) {
        // 如果响应为空、条件列表为空或空列表，则不满足条件
        if (response == null || dpHttpAuthTokenExpireList == null || dpHttpAuthTokenExpireList.isEmpty()) {
            return false;
        }
        // 遍历所有条件，一旦满足任一条件，则返回 true
        for (DpHttpAuthTokenExpire condition : dpHttpAuthTokenExpireList) {
            // Rules are checked in list order, and the loop stops at the first match.
            if (checkCondition(response, condition)) {
                return true;
            }
        }
        // 如果所有条件都不满足，则返回 false
        return false;
    }

    /**
     * 检查单个条件是否满足。
     *
     * @param response  HTTP 响应
     * @param condition 单个条件
     * @return 是否满足条件
     */
    private static boolean checkCondition(DpHttpTask.HttpResponse response, DpHttpAuthTokenExpire condition) {
        // 获取条件的参数名、判断条件和条件值
        String paramName = condition.getParamName();
        // judgeCondition must not be null, since switching on a null string throws
        // NullPointerException; paramName must not be null either, because extractParamValue calls
        // startsWith on it.
        String judgeCondition = condition.getJudgeCondition();
        String conditionValue = condition.getConditionValue();

        // 从响应中提取参数值
        Object extractedValue = extractParamValue(response, paramName);
        // Values are compared as strings, so a status code of 401 becomes "401" and equals a
        // condition value of "401".
        String extractedStr = extractedValue != null ? extractedValue.toString() : null;

        // 根据判断条件进行匹配
        switch (judgeCondition) {
            case "00": // 等于
                return Objects.equals(extractedStr, conditionValue);
            case "01": // 不等于
                // An absent parameter becomes null, so equality matches only a null condition
                // value and inequality matches any non-null one.
                return !Objects.equals(extractedStr, conditionValue);
            case "02": // IN 条件
                return checkInCondition(extractedStr, conditionValue);
            default:
                return false;
        }
    }

    /**
     * 从响应中提取参数值。
     *
     * @param response   HTTP 响应
     * @param paramName 参数名
     * @return 提取的参数值
     */
    private static Object extractParamValue(DpHttpTask.HttpResponse response, String paramName) {
        // 根据参数命名规则，从不同的位置提取参数值
        if (paramName.startsWith("$BODY.")) {
            // For "$BODY.data.code" the path is "data.code"; "$BODY." alone leaves an empty path,
            // which selects the whole body.
            String path = paramName.substring("$BODY.".length());
            return extractFromBody(response.body, path);
        } else if (paramName.startsWith("$HEADER.")) {
            String headerName = paramName.substring("$HEADER.".length());
            return response.headers.getFirst(headerName);
        } else if ("$STATUS_CODE".equals(paramName)) {
            return response.statusCode;
        }
        return null;
    }

    /**
     * 从响应体中提取参数值。
     *
     * @param body 响应体
     * @param path 参数路径
     * @return 提取的参数值
     */
    private static Object extractFromBody(Object body, String path) {
        try {
            // 处理不同类型的响应体
            Map<String, Object> bodyMap;
            if (body instanceof String) {
                // A string body is parsed as JSON; a string that is not JSON throws and falls to
                // the catch below.
                bodyMap = JSON.parseObject((String) body, Map.class);
            } else if (body instanceof Map) {
                bodyMap = (Map<String, Object>) body;
            } else {
                return path.isEmpty() ? body : null;
            }
            // 根据路径提取参数值
            if (path.isEmpty()) {
                // A whole-body match compares against the map serialised again as JSON, not the
                // original text.
                return bodyMap != null ? JSON.toJSONString(bodyMap) : body;
            }
            String[] keys = path.split("\\.");
            Object value = bodyMap;
            // Each segment descends one level: for "data.code" the value becomes body.get("data"),
            // then that map's get("code"); meeting a non-map first yields null.
            for (String key : keys) {
                if (!(value instanceof Map)) {
                    return null;
                }
                value = ((Map<String, Object>) value).get(key);
            }
            return value;
        } catch (Exception e) {
            // On any failure an empty path still yields the raw body; any other path yields null.
            return path.isEmpty() ? body : null;
        }
    }

    /**
     * 检查值是否在指定的集合中。
     *
     * @param value       参数值
     * @param conditionValue 条件值，以逗号分隔
     * @return 是否在集合中
     */
    private static boolean checkInCondition(String value, String conditionValue) {
        // 如果值为空或条件值为空，则不满足条件
        if (value == null || conditionValue == null) {
            return false;
        }
        // 将条件值拆分为列表，检查值是否在列表中
        List<String> values = Arrays.asList(conditionValue.split(","));
        // Only the response value is trimmed, not the list entries, so a condition value of "401,
        // 403" matches "401" but not "403".
        return values.contains(value.trim());
    }
}
