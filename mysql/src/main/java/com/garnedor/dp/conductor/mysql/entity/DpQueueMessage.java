/*
 * Maps one row of the DP_CD_QUEUE_MESSAGE table to a MyBatis-Plus entity, with each field bound to
 * its column by @TableField. The class holds only state: each accessor reads or writes one field
 * directly, with no validation, conversion or defaulting, so values are kept exactly as passed.
 */
package com.garnedor.dp.conductor.mysql.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 工作流队列消息。
 */
@TableName(value = "DP_CD_QUEUE_MESSAGE")
public class DpQueueMessage {
    /**
     * 队列名称。
     */
    @TableField(value = "QUEUE_NAME")
    private String queueName;

    /**
     * 消息ID。
     */
    @TableField(value = "MESSAGE_ID")
    private String messageId;

    /**
     * 消息优先级。
     */
    @TableField(value = "PRIORITY")
    private Integer priority;

    /**
     * 是否已经被取过。
     */
    @TableField(value = "POPPED")
    private Boolean popped;

    /**
     * 创建时间。
     */
    @TableField(value = "CREATED_ON")
    private java.sql.Timestamp createdOn;

    /**
     * 发布时间。
     */
    @TableField(value = "DELIVER_ON")
    private java.sql.Timestamp deliverOn;

    /**
     * 延迟发送时间。
     */
    @TableField(value = "OFFSET_TIME_SECONDS")
    private Integer offsetTimeSeconds;

    /**
     * 消息内容。
     */
    @TableField(value = "PAYLOAD")
    private String payload;

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns a boxed Integer that stays null until set, so unboxing it to int without a null
     * check throws NullPointerException.
     */
    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * The popped flag can be null as well as true or false, and unboxing null to boolean throws
     * NullPointerException.
     */
    public Boolean getPopped() {
        return popped;
    }

    public void setPopped(Boolean popped) {
        this.popped = popped;
    }

    public java.sql.Timestamp getCreatedOn() {
        return createdOn;
    }

    /**
     * Keeps the caller's Timestamp object itself, and Timestamp is mutable, so later changes to
     * that object show through this entity.
     */
    public void setCreatedOn(java.sql.Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public java.sql.Timestamp getDeliverOn() {
        return deliverOn;
    }

    public void setDeliverOn(java.sql.Timestamp deliverOn) {
        this.deliverOn = deliverOn;
    }

    /**
     * Null until set, so unboxing to int needs a null check first.
     */
    public Integer getOffsetTimeSeconds() {
        return offsetTimeSeconds;
    }

    public void setOffsetTimeSeconds(Integer offsetTimeSeconds) {
        this.offsetTimeSeconds = offsetTimeSeconds;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
