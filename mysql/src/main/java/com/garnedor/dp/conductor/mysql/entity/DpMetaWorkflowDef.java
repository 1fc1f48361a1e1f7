/*
 * Holds one workflow-definition metadata row for MyBatis-Plus: name, version and JSON content,
 * each mapped to its column by the field annotations and stored unchanged.
 */
package com.garnedor.dp.conductor.mysql.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 工作流定义。
 */
@TableName(value = "DP_CD_META_WORKFLOW_DEF")
public class DpMetaWorkflowDef {
    /**
     * 工作流定义名称。
     */
    @TableField(value = "NAME")
    private String name;

    /**
     * 工作流定义版本。
     */
    @TableField(value = "VERSION")
    private Integer version;

    /**
     * 工作流定义内容。
     */
    @TableField(value = "JSON_DATA")
    private String jsonData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boxed, so a missing version reads as null rather than 0.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
