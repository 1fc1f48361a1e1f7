/*
 * Holds one task-definition metadata row, a name and its JSON content, mapped column by column for
 * MyBatis-Plus; the setters store values unchanged.
 */
package com.garnedor.dp.conductor.mysql.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 任务定义。
 */
@TableName(value = "DP_CD_META_TASK_DEF")
public class DpMetaTaskDef {
    /**
     * 任务定义名称。
     */
    @TableField(value = "NAME")
    private String name;

    /**
     * 任务定义内容。
     */
    @TableField(value = "JSON_DATA")
    private String jsonData;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
