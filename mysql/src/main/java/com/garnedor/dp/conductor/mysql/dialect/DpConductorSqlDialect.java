package com.garnedor.dp.conductor.mysql.dialect;

import com.garnedor.dp.conductor.mysql.util.DpQuery;

import java.sql.SQLException;

/**
 * Conductor 事务路径的 SQL 方言。
 */
public interface DpConductorSqlDialect
{
    // ---------- 事务路径通用 ----------

    /** 分页子句。 */
    String paginationClause();

    /** 为查询绑定分页参数（size, offset），按本方言分页子句的占位符顺序绑定。 */
    DpQuery bindPagination(DpQuery query, int size, int offset);

    /** 转写 SQL 中的保留字列名。 */
    String quoteReservedColumns(String sql);

    /** 判断数据库异常是否为死锁。 */
    boolean isDeadlockError(SQLException ex);

    // ---------- 存在性检查与不存在时插入 ----------

    String existsPendingWorkflow();

    /**
     * Each exists query below is declared beside an insert-if-absent statement, and every dialect
     * returns its own SQL text for both.
     */
    String insertPendingWorkflowIfAbsent();

    String existsWorkflowToTask();

    String insertWorkflowToTaskIfAbsent();

    String existsScheduledTask();

    String insertScheduledTaskIfAbsent();

    /**
     * Unlike the checks above, this one has no matching insert statement in this interface.
     */
    String existsTaskInProgress();

    // ---------- 任务 / 轮询数据 ----------

    String upsertTask();

    String upsertPollData();

    /** 查询 in_progress 的 task_id 列表。 */
    String findTaskIdsInProgress();

    // ---------- 队列 ----------

    String existsQueueMessage();

    /**
     * Queue messages get both a plain update and an upsert, so callers can choose either
     * statement.
     */
    String updateQueueMessage();

    String upsertQueueMessage();

    String existsQueue();

    String insertQueueIfAbsent();

    /** 窥视队列消息。 */
    String peekMessages();

    /** 弹出消息。 */
    String popMessage();

    String setUnackTimeout();

    String resetOffsetTime();

    String queuesDetail();

    String queuesDetailVerbose();

    /** 处理所有队列中超时未 ack 的消息。 */
    String processAllUnacks();

    /** 处理指定队列中超时未 ack 的消息。 */
    String processUnacks();
}
