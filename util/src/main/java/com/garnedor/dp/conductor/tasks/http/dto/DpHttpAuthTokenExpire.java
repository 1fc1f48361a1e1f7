/*
 * Holds one rule for deciding whether an HTTP response shows an expired auth token: which response
 * value to read, how to compare it, and what to compare it with. DpTokenAuthUtilTest passes a list
 * of these to DpTokenAuthUtil.judgeInvalid.
 */
package com.garnedor.dp.conductor.tasks.http.dto;

/**
 * HTTP 认证过期条件。
 */
public class DpHttpAuthTokenExpire {
    /**
     * 参数名：$STATUS_CODE、$HEADER.名称 或 $BODY.路径。
     */
    private String paramName;

    /**
     * 判断条件：00 等于，01 不等于，02 在逗号分隔的列表中。
     */
    private String judgeCondition;

    /**
     * 条件值。
     */
    private String conditionValue;

    public String getParamName() {
        return paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getJudgeCondition() {
        return judgeCondition;
    }

    public void setJudgeCondition(String judgeCondition) {
        this.judgeCondition = judgeCondition;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }
}
