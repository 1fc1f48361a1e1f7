/*
 * Supplies the MySQL SQL text for the same dialect contract, with each method returning a fixed
 * statement with positional ? placeholders. Insert-if-absent uses INSERT IGNORE, upserts use ON
 * DUPLICATE KEY UPDATE, and existence checks return EXISTS as 0 or 1. Pagination binds size before
 * offset, and isDeadlockError accepts either the vendor code or the SQLState. Column names are
 * left unquoted.
 */
package com.garnedor.dp.conductor.mysql.dialect;

import com.garnedor.dp.conductor.mysql.util.DpQuery;

import java.sql.SQLException;

/**
 * MySQL 方言.
 *
 * <p>关键差异:
 * <ul>
 *   <li>使用 {@code LIMIT size OFFSET offset} 分页</li>
 *   <li>无需处理保留字</li>
 *   <li>RDBMS 负责 Upsert 时使用 {@code INSERT IGNORE} 或 {@code ON DUPLICATE KEY UPDATE}</li>
 *   <li>死锁错误码 {@code 1213} 或 SQLState {@code 40001}</li>
 * </ul>
 */
public class DpMySQLSqlDialect implements DpConductorSqlDialect {

    /**
     * One shared instance; the class holds only static constants.
     */
    public static final DpMySQLSqlDialect INSTANCE = new DpMySQLSqlDialect();

    /**
     * The MySQL vendor error code for a deadlock detected while acquiring a lock.
     */
    private static final int ER_LOCK_DEADLOCK = 1213;
    /**
     * Checked as an alternative to the vendor code, so a driver reporting only the SQLState is
     * still recognised.
     */
    private static final String SQL_STATE_DEADLOCK = "40001";

    // -------------------- 分页 --------------------

    @Override
    public String paginationClause() {
        // LIMIT comes first here, unlike the DM OFFSET ... FETCH form.
        return "  LIMIT ? OFFSET ?";
    }

    /**
     * For example, size 20 and offset 40 bind 20 then 40 and return rows 41 to 60.
     */
    @Override
    public DpQuery bindPagination(DpQuery q, int size, int offset) {
        // MySQL LIMIT 在前: limit(size) 先, offset 后
        return q.addParameter(size).addParameter(offset);
    }

    // -------------------- 保留字处理 --------------------

    @Override
    public String quoteReservedColumns(String sql) {
        // 列名无需双引号, 原样返回
        return sql;
    }

    // -------------------- 死锁 --------------------

    @Override
    public boolean isDeadlockError(SQLException e) {
        // A null exception counts as not a deadlock.
        if (e == null) {
            return false;
        }
        // MySQL errcode 1213 或 SQLState 40001
        return e.getErrorCode() == ER_LOCK_DEADLOCK || SQL_STATE_DEADLOCK.equals(e.getSQLState());
    }

    // -------------------- pending_workflow --------------------

    @Override
    public String existsPendingWorkflow() {
        // Yields one row holding 1 or 0. A reader that tests the first column for greater than
        // zero therefore works with this form and with a COUNT(*) form alike.
        return "SELECT EXISTS(SELECT 1 FROM DP_CD_WORKFLOW_PENDING WHERE WORKFLOW_TYPE = ? AND WORKFLOW_ID = ?)";
    }

    /**
     * Duplicates are skipped only where a primary or unique key covers the inserted values.
     */
    @Override
    public String insertPendingWorkflowIfAbsent() {
        // MySQL: 使用 INSERT IGNORE 实现幂等插入 (row 存在时跳过)
        return "INSERT IGNORE INTO DP_CD_WORKFLOW_PENDING (WORKFLOW_TYPE, WORKFLOW_ID) VALUES (?, ?)";
    }

    // -------------------- workflow_to_task --------------------

    @Override
    public String existsWorkflowToTask() {
        return "SELECT EXISTS(SELECT 1 FROM DP_CD_WORKFLOW_TO_TASK WHERE WORKFLOW_ID = ? AND TASK_ID = ?)";
    }

    /**
     * The parameters are workflowId, then taskId.
     */
    @Override
    public String insertWorkflowToTaskIfAbsent() {
        return "INSERT IGNORE INTO DP_CD_WORKFLOW_TO_TASK (WORKFLOW_ID, TASK_ID) VALUES (?, ?)";
    }

    // -------------------- task_scheduled --------------------

    @Override
    public String existsScheduledTask() {
        return "SELECT EXISTS(SELECT 1 FROM DP_CD_TASK_SCHEDULED WHERE WORKFLOW_ID = ? AND TASK_KEY = ?)";
    }

    /**
     * The parameters are workflowId, taskKey and taskId. An ignored duplicate keeps its existing
     * TASK_ID.
     */
    @Override
    public String insertScheduledTaskIfAbsent() {
        return "INSERT IGNORE INTO DP_CD_TASK_SCHEDULED (WORKFLOW_ID, TASK_KEY, TASK_ID) VALUES (?, ?, ?)";
    }

    // -------------------- task_in_progress --------------------

    @Override
    public String existsTaskInProgress() {
        return "SELECT EXISTS(SELECT 1 FROM DP_CD_TASK_IN_PROGRESS WHERE TASK_DEF_NAME = ? AND TASK_ID = ?)";
    }

    // -------------------- task --------------------

    @Override
    public String upsertTask() {
        // The seven parameters are bound in column order. On a duplicate key only JSON_DATA and
        // MODIFIED_ON change, and VALUES(MODIFIED_ON) picks up the CURRENT_TIMESTAMP from the
        // attempted insert row.
        return "INSERT INTO DP_CD_TASK (TASK_ID, JSON_DATA, CREATED_BY, INSTANCE_NAME, STATUS, PROJECT_ID, "
                + "TASK_TYPE, MODIFIED_ON) VALUES (?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP) "
                + "ON DUPLICATE KEY UPDATE JSON_DATA=VALUES(JSON_DATA), MODIFIED_ON=VALUES(MODIFIED_ON)";
    }

    // -------------------- poll_data --------------------

    @Override
    public String upsertPollData() {
        // DOMAIN is written bare because quoteReservedColumns returns SQL unchanged for this
        // dialect.
        return "INSERT INTO DP_CD_POLL_DATA (QUEUE_NAME, DOMAIN, JSON_DATA, MODIFIED_ON) "
                + "VALUES (?, ?, ?, CURRENT_TIMESTAMP) "
                + "ON DUPLICATE KEY UPDATE JSON_DATA=VALUES(JSON_DATA), MODIFIED_ON=VALUES(MODIFIED_ON)";
    }

    /**
     * The row cap is bound to LIMIT ?, and the oldest CREATED_ON comes first.
     */
    @Override
    public String findTaskIdsInProgress() {
        return "SELECT TASK_ID FROM DP_CD_TASK_IN_PROGRESS WHERE TASK_DEF_NAME = ? "
                + "ORDER BY CREATED_ON LIMIT ?";
    }

    // -------------------- queue --------------------

    @Override
    public String existsQueueMessage() {
        return "SELECT EXISTS(SELECT 1 FROM DP_CD_QUEUE_MESSAGE WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?)";
    }

    /**
     * The parameters are payload, delay seconds, queueName, then messageId. POPPED is not changed.
     */
    @Override
    public String updateQueueMessage() {
        return "UPDATE DP_CD_QUEUE_MESSAGE SET PAYLOAD=?, DELIVER_ON=TIMESTAMPADD(SECOND,?,CURRENT_TIMESTAMP) "
                + "WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?";
    }

    /**
     * The parameters are delay seconds, queueName, messageId, priority, offsetTimeSeconds, then
     * payload. A duplicate refreshes only PAYLOAD and DELIVER_ON.
     */
    @Override
    public String upsertQueueMessage() {
        return "INSERT INTO DP_CD_QUEUE_MESSAGE (DELIVER_ON, QUEUE_NAME, MESSAGE_ID, PRIORITY, "
                + "OFFSET_TIME_SECONDS, PAYLOAD) "
                + "VALUES (TIMESTAMPADD(SECOND,?,CURRENT_TIMESTAMP), ?, ?,?,?,?) "
                + "ON DUPLICATE KEY UPDATE PAYLOAD=VALUES(PAYLOAD), DELIVER_ON=VALUES(DELIVER_ON)";
    }

    // -------------------- queues --------------------

    @Override
    public String existsQueue() {
        return "SELECT EXISTS(SELECT 1 FROM DP_CD_QUEUE WHERE QUEUE_NAME = ?)";
    }

    @Override
    public String insertQueueIfAbsent() {
        return "INSERT IGNORE INTO DP_CD_QUEUE (QUEUE_NAME) VALUES (?)";
    }

    /**
     * Includes messages due up to 1000 microseconds (1 ms) after now, then orders them by highest
     * priority, earliest DELIVER_ON, then CREATED_ON. LIMIT caps the count.
     */
    @Override
    public String peekMessages() {
        return "SELECT MESSAGE_ID, PRIORITY, PAYLOAD FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE QUEUE_NAME = ? AND POPPED = false AND DELIVER_ON <= "
                + "TIMESTAMPADD(MICROSECOND, 1000, CURRENT_TIMESTAMP) "
                + "ORDER BY PRIORITY DESC, DELIVER_ON, CREATED_ON LIMIT ?";
    }

    @Override
    public String popMessage() {
        // POPPED = false in the WHERE clause lets only one concurrent pop of a message affect a
        // row.
        return "UPDATE DP_CD_QUEUE_MESSAGE SET POPPED = true "
                + "WHERE QUEUE_NAME = ? AND MESSAGE_ID = ? AND POPPED = false";
    }

    /**
     * Touches neither PAYLOAD nor POPPED.
     */
    @Override
    public String setUnackTimeout() {
        // 参数: offsetTimeSeconds, offsetSeconds, queueName, messageId
        return "UPDATE DP_CD_QUEUE_MESSAGE SET OFFSET_TIME_SECONDS = ?, "
                + "DELIVER_ON = TIMESTAMPADD(SECOND, ?, CURRENT_TIMESTAMP) "
                + "WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?";
    }

    @Override
    public String resetOffsetTime() {
        // Identical SQL, so it takes the same parameters in the same order.
        return setUnackTimeout();
    }

    @Override
    public String queuesDetail() {
        // SIZE counts unpopped messages per row of DP_CD_QUEUE, and a queue with none shows 0.
        return "SELECT QUEUE_NAME, (SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE POPPED = false AND QUEUE_NAME = q.QUEUE_NAME) AS SIZE "
                + "FROM DP_CD_QUEUE q";
    }

    @Override
    public String queuesDetailVerbose() {
        // UACKED counts popped messages through a second correlated subquery.
        return "SELECT QUEUE_NAME, (SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE POPPED = false AND QUEUE_NAME = q.QUEUE_NAME) AS SIZE, "
                + "(SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE POPPED = true AND QUEUE_NAME = q.QUEUE_NAME) AS UACKED "
                + "FROM DP_CD_QUEUE q";
    }

    @Override
    public String processAllUnacks() {
        // Resets popped messages in every queue whose DELIVER_ON is more than 60 seconds in the
        // past.
        return "UPDATE DP_CD_QUEUE_MESSAGE SET POPPED = false "
                + "WHERE POPPED = true AND TIMESTAMPADD(SECOND, -60, CURRENT_TIMESTAMP) > DELIVER_ON";
    }

    @Override
    public String processUnacks() {
        // The same reset, limited to the queue bound as the only parameter.
        return "UPDATE DP_CD_QUEUE_MESSAGE SET POPPED = false "
                + "WHERE QUEUE_NAME = ? AND POPPED = true "
                + "AND TIMESTAMPADD(SECOND, -60, CURRENT_TIMESTAMP) > DELIVER_ON";
    }
}
