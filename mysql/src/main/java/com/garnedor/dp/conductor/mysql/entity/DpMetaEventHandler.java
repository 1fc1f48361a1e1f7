/*
 * Maps one row of the event-handler metadata table to a plain bean that MyBatis-Plus fills and
 * reads through the annotated fields. Name, event, active flag and JSON content are stored as
 * given, with no checks.
 */
package com.garnedor.dp.conductor.mysql.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 事件触发配置。
 */
@TableName(value = "DP_CD_META_EVENT_HANDLER")
public class DpMetaEventHandler {
    /**
     * 事件触发配置名称。
     */
    @TableField(value = "NAME")
    private String name;

    /**
     * 触发事件。
     */
    @TableField(value = "EVENT")
    private String event;

    /**
     * 是否启用。
     */
    @TableField(value = "ACTIVE")
    private Boolean active;

    /**
     * 事件触发配置内容。
     */
    @TableField(value = "JSON_DATA")
    private String jsonData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Boxed, so a row with no value reads back as null rather than false, and callers must handle
     * null.
     */
    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
