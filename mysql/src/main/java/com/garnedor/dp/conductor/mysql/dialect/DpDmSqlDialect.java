/*
 * Supplies the DM (达梦) SQL text for each persistence operation of the DpConductorSqlDialect
 * contract, and every method except bindPagination, quoteReservedColumns and isDeadlockError
 * returns a fixed string with positional ? placeholders that callers bind in order of appearance.
 * Insert-if-absent and upsert operations are all single MERGE INTO statements whose source is a
 * one-row SELECT ... FROM DUAL, so the key check and the write happen in one statement. Pagination
 * is split in two: paginationClause supplies the fragment, and bindPagination must then add offset
 * before size to match it. The class keeps no mutable state.
 */
package com.garnedor.dp.conductor.mysql.dialect;

import com.garnedor.dp.conductor.mysql.util.DpQuery;

import java.sql.SQLException;
import java.util.regex.Pattern;

/**
 * DM 达梦的方言.
 *
 * <p>关键差异:
 * <ul>
 *   <li>使用 {@code OFFSET n ROWS FETCH NEXT m ROWS ONLY} 分页</li>
 *   <li>修复列:{@code DOMAIN} 是达梦保留字 -> 双引号包裹</li>
 *   <li>Upsert/IGNORE 全部转 {@code MERGE INTO ... USING (SELECT ... FROM DUAL)}</li>
 *   <li>死锁判断依据 SQLState {@code 40001}</li>
 * </ul>
 */
public class DpDmSqlDialect implements DpConductorSqlDialect {

    /**
     * One shared instance; the only fields are static final constants, so callers can reuse it
     * freely.
     */
    public static final DpDmSqlDialect INSTANCE = new DpDmSqlDialect();

    /** 原始列名 -> 双引号包裹 */
    private static final Pattern[] RESERVED_COLUMNS = new Pattern[] {
            // 达梦 "DOMAIN" 关键字 — 避免误替换已经被引号包裹的DOMAIN
            Pattern.compile("(?<!\")\\bDOMAIN\\b(?!\")")
    };

    /**
     * Index-paired with RESERVED_COLUMNS: every match of pattern i is replaced by entry i, so both
     * arrays must keep the same length and order. The \b bounds leave DOMAIN_ID or QUEUE_DOMAIN
     * alone because underscore is a word character. The pattern has no case-insensitive flag, so a
     * lowercase domain is not rewritten.
     */
    private static final String[] RESERVED_COLUMN_QUOTED = new String[] {
            "\"DOMAIN\""
    };

    /**
     * The only signal isDeadlockError checks for this dialect; no vendor error code is consulted.
     */
    private static final String SQL_STATE_SERIALIZATION_FAILURE = "40001";

    // -------------------- 分页 --------------------

    @Override
    public String paginationClause() {
        // The first placeholder is the number of rows to skip and the second is the number of rows
        // to return. The leading space lets the fragment be appended directly to a query.
        return " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
    }

    /**
     * For example, size 20 and offset 40 bind 40 then 20, which skips 40 rows and returns the next
     * 20. Reversing the calls would skip 20 rows and return 40.
     */
    @Override
    public DpQuery bindPagination(DpQuery q, int size, int offset) {
        // OFFSET 在前, LIMIT(size) 在后
        return q.addParameter(offset).addParameter(size);
    }

    // -------------------- 保留字处理 --------------------

    @Override
    public String quoteReservedColumns(String sql) {
        // Null passes straight through instead of failing in the matcher.
        if (sql == null) {
            return null;
        }
        String result = sql;
        // Each pass works on the output of the previous one. Example: SELECT t.DOMAIN FROM x
        // becomes SELECT t."DOMAIN" FROM x. A second call leaves that unchanged because the quote
        // before DOMAIN fails the lookbehind.
        for (int i = 0; i < RESERVED_COLUMNS.length; i++) {
            result = RESERVED_COLUMNS[i].matcher(result).replaceAll(RESERVED_COLUMN_QUOTED[i]);
        }
        return result;
    }

    // -------------------- 死锁 --------------------

    @Override
    public boolean isDeadlockError(SQLException e) {
        // A null exception is reported as not a deadlock rather than throwing.
        if (e == null) {
            return false;
        }
        // The constant is on the left, so a null SQLState simply yields false.
        return SQL_STATE_SERIALIZATION_FAILURE.equals(e.getSQLState());
    }

    // -------------------- pending_workflow --------------------

    @Override
    public String existsPendingWorkflow() {
        // Returns a count rather than a boolean, so the row is present when the first column is
        // greater than zero. The parameters are workflowType, then workflowId.
        return "SELECT COUNT(*) FROM DP_CD_WORKFLOW_PENDING WHERE WORKFLOW_TYPE = ? AND WORKFLOW_ID = ?";
    }

    @Override
    public String insertPendingWorkflowIfAbsent() {
        // With only a WHEN NOT MATCHED branch, an existing (type, id) row is left untouched, so
        // repeated calls insert at most once.
        return "MERGE INTO DP_CD_WORKFLOW_PENDING t "
                + "USING (SELECT ? AS WORKFLOW_TYPE, ? AS WORKFLOW_ID FROM DUAL) s "
                + "ON (t.WORKFLOW_TYPE = s.WORKFLOW_TYPE AND t.WORKFLOW_ID = s.WORKFLOW_ID) "
                + "WHEN NOT MATCHED THEN INSERT (WORKFLOW_TYPE, WORKFLOW_ID) VALUES (s.WORKFLOW_TYPE, s.WORKFLOW_ID)";
    }

    // -------------------- workflow_to_task --------------------

    @Override
    public String existsWorkflowToTask() {
        return "SELECT COUNT(*) FROM DP_CD_WORKFLOW_TO_TASK WHERE WORKFLOW_ID = ? AND TASK_ID = ?";
    }

    @Override
    public String insertWorkflowToTaskIfAbsent() {
        // The same insert-if-absent MERGE shape, with the parameters workflowId, then taskId.
        return "MERGE INTO DP_CD_WORKFLOW_TO_TASK t "
                + "USING (SELECT ? AS WORKFLOW_ID, ? AS TASK_ID FROM DUAL) s "
                + "ON (t.WORKFLOW_ID = s.WORKFLOW_ID AND t.TASK_ID = s.TASK_ID) "
                + "WHEN NOT MATCHED THEN INSERT (WORKFLOW_ID, TASK_ID) VALUES (s.WORKFLOW_ID, s.TASK_ID)";
    }

    // -------------------- task_scheduled --------------------

    @Override
    public String existsScheduledTask() {
        return "SELECT COUNT(*) FROM DP_CD_TASK_SCHEDULED WHERE WORKFLOW_ID = ? AND TASK_KEY = ?";
    }

    @Override
    public String insertScheduledTaskIfAbsent() {
        // Matching uses only WORKFLOW_ID and TASK_KEY. TASK_ID, the third parameter, is written
        // only for a new key, so an existing row keeps its original TASK_ID.
        return "MERGE INTO DP_CD_TASK_SCHEDULED t "
                + "USING (SELECT ? AS WORKFLOW_ID, ? AS TASK_KEY, ? AS TASK_ID FROM DUAL) s "
                + "ON (t.WORKFLOW_ID = s.WORKFLOW_ID AND t.TASK_KEY = s.TASK_KEY) "
                + "WHEN NOT MATCHED THEN INSERT (WORKFLOW_ID, TASK_KEY, TASK_ID) VALUES (s.WORKFLOW_ID, s.TASK_KEY, s.TASK_ID)";
    }

    // -------------------- task_in_progress --------------------

    @Override
    public String existsTaskInProgress() {
        return "SELECT COUNT(*) FROM DP_CD_TASK_IN_PROGRESS WHERE TASK_DEF_NAME = ? AND TASK_ID = ?";
    }

    // -------------------- task --------------------

    @Override
    public String upsertTask() {
        // The seven parameters are taskId, JSON, createdBy, instanceName, status, projectId and
        // taskType. On a match only JSON_DATA and MODIFIED_ON change; the other columns keep their
        // first-insert values.
        return "MERGE INTO DP_CD_TASK t "
                + "USING (SELECT ? AS TASK_ID, CAST(? AS TEXT) AS JSON_DATA, "
                + "? AS CREATED_BY, ? AS INSTANCE_NAME, ? AS STATUS, ? AS PROJECT_ID, ? AS TASK_TYPE FROM DUAL) s "
                + "ON (t.TASK_ID = s.TASK_ID) "
                + "WHEN MATCHED THEN UPDATE SET JSON_DATA = s.JSON_DATA, MODIFIED_ON = CURRENT_TIMESTAMP "
                + "WHEN NOT MATCHED THEN INSERT (TASK_ID, JSON_DATA, CREATED_BY, INSTANCE_NAME, STATUS, "
                + "PROJECT_ID, TASK_TYPE, MODIFIED_ON) "
                + "VALUES (s.TASK_ID, s.JSON_DATA, s.CREATED_BY, s.INSTANCE_NAME, s.STATUS, "
                + "s.PROJECT_ID, s.TASK_TYPE, CURRENT_TIMESTAMP)";
    }

    // -------------------- poll_data --------------------

    @Override
    public String upsertPollData() {
        // DOMAIN is already quoted in every position here, so passing this string through
        // quoteReservedColumns changes nothing. The parameters are queueName, domain, then JSON.
        return "MERGE INTO DP_CD_POLL_DATA t "
                + "USING (SELECT ? AS QUEUE_NAME, ? AS \"DOMAIN\", CAST(? AS TEXT) AS JSON_DATA FROM DUAL) s "
                + "ON (t.QUEUE_NAME = s.QUEUE_NAME AND t.\"DOMAIN\" = s.\"DOMAIN\") "
                + "WHEN MATCHED THEN UPDATE SET JSON_DATA = s.JSON_DATA, MODIFIED_ON = CURRENT_TIMESTAMP "
                + "WHEN NOT MATCHED THEN INSERT (QUEUE_NAME, \"DOMAIN\", JSON_DATA, MODIFIED_ON) "
                + "VALUES (s.QUEUE_NAME, s.\"DOMAIN\", s.JSON_DATA, CURRENT_TIMESTAMP)";
    }

    /**
     * The row cap is a bound parameter in FETCH FIRST. The oldest CREATED_ON comes first.
     */
    @Override
    public String findTaskIdsInProgress() {
        return "SELECT TASK_ID FROM DP_CD_TASK_IN_PROGRESS WHERE TASK_DEF_NAME = ? "
                + "ORDER BY CREATED_ON FETCH FIRST ? ROWS ONLY";
    }

    // -------------------- queue --------------------

    @Override
    public String existsQueueMessage() {
        return "SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?";
    }

    /**
     * A delay of 30 sets DELIVER_ON to 30 seconds from now, and 0 makes the message deliverable at
     * once. POPPED is not touched.
     */
    @Override
    public String updateQueueMessage() {
        // 模板参数: payload, offsetSeconds(偏移秒), queueName, messageId
        return "UPDATE DP_CD_QUEUE_MESSAGE SET PAYLOAD = ?, DELIVER_ON = DATEADD(SECOND, ?, CURRENT_TIMESTAMP) "
                + "WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?";
    }

    /**
     * On a match only PAYLOAD and DELIVER_ON are refreshed, so PRIORITY and OFFSET_TIME_SECONDS
     * keep their stored values.
     */
    @Override
    public String upsertQueueMessage() {
        // 参数顺序: offsetSeconds(整数), queueName, messageId, priority, offsetTimeSeconds, payload
        return "MERGE INTO DP_CD_QUEUE_MESSAGE t "
                + "USING (SELECT DATEADD(SECOND, ?, CURRENT_TIMESTAMP) AS DELIVER_ON, "
                + "? AS QUEUE_NAME, ? AS MESSAGE_ID, ? AS PRIORITY, ? AS OFFSET_TIME_SECONDS, "
                + "CAST(? AS TEXT) AS PAYLOAD FROM DUAL) s "
                + "ON (t.QUEUE_NAME = s.QUEUE_NAME AND t.MESSAGE_ID = s.MESSAGE_ID) "
                + "WHEN MATCHED THEN UPDATE SET PAYLOAD = s.PAYLOAD, DELIVER_ON = s.DELIVER_ON "
                + "WHEN NOT MATCHED THEN INSERT (DELIVER_ON, QUEUE_NAME, MESSAGE_ID, PRIORITY, "
                + "OFFSET_TIME_SECONDS, PAYLOAD) "
                + "VALUES (s.DELIVER_ON, s.QUEUE_NAME, s.MESSAGE_ID, s.PRIORITY, "
                + "s.OFFSET_TIME_SECONDS, s.PAYLOAD)";
    }

    // -------------------- queues --------------------

    @Override
    public String existsQueue() {
        // 表名以双引号包裹
        return "SELECT COUNT(*) FROM \"DP_CD_QUEUE\" WHERE QUEUE_NAME = ?";
    }

    /**
     * Uses the same quoted table name as the other DP_CD_QUEUE statements in this class.
     */
    @Override
    public String insertQueueIfAbsent() {
        return "MERGE INTO \"DP_CD_QUEUE\" t "
                + "USING (SELECT ? AS QUEUE_NAME FROM DUAL) s "
                + "ON (t.QUEUE_NAME = s.QUEUE_NAME) "
                + "WHEN NOT MATCHED THEN INSERT (QUEUE_NAME) VALUES (s.QUEUE_NAME)";
    }

    // -------------------- 队列消息查询 --------------------

    @Override
    public String peekMessages() {
        // 参数: queueName, count
        return "SELECT MESSAGE_ID, PRIORITY, PAYLOAD FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE QUEUE_NAME = ? AND POPPED = 0 AND DELIVER_ON <= DATEADD(MS, 1, CURRENT_TIMESTAMP) "
                + "ORDER BY PRIORITY DESC, DELIVER_ON, CREATED_ON FETCH FIRST ? ROWS ONLY";
    }

    /**
     * POPPED = 0 in the WHERE clause makes the pop conditional. If two callers pop the same
     * message, only one gets an update count of 1.
     */
    @Override
    public String popMessage() {
        return "UPDATE DP_CD_QUEUE_MESSAGE SET POPPED = 1 "
                + "WHERE QUEUE_NAME = ? AND MESSAGE_ID = ? AND POPPED = 0";
    }

    /**
     * Unlike updateQueueMessage, this leaves PAYLOAD and POPPED alone and records the offset in
     * OFFSET_TIME_SECONDS.
     */
    @Override
    public String setUnackTimeout() {
        // 参数: offsetTimeSeconds, offsetSeconds, queueName, messageId
        return "UPDATE DP_CD_QUEUE_MESSAGE SET OFFSET_TIME_SECONDS = ?, "
                + "DELIVER_ON = DATEADD(SECOND, ?, CURRENT_TIMESTAMP) "
                + "WHERE QUEUE_NAME = ? AND MESSAGE_ID = ?";
    }

    /**
     * Returns the identical statement, so it takes the same four parameters in the same order.
     */
    @Override
    public String resetOffsetTime() {
        return setUnackTimeout();
    }

    /**
     * SIZE counts only unpopped messages. A listed queue with no messages gets 0, and queues
     * missing from DP_CD_QUEUE are not listed at all.
     */
    @Override
    public String queuesDetail() {
        return "SELECT QUEUE_NAME, (SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE POPPED = 0 AND QUEUE_NAME = q.QUEUE_NAME) AS \"SIZE\" "
                + "FROM \"DP_CD_QUEUE\" q";
    }

    /**
     * Adds UACKED, the count of popped messages. Each queue row runs two correlated subqueries.
     */
    @Override
    public String queuesDetailVerbose() {
        return "SELECT QUEUE_NAME, (SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE POPPED = 0 AND QUEUE_NAME = q.QUEUE_NAME) AS \"SIZE\", "
                + "(SELECT COUNT(*) FROM DP_CD_QUEUE_MESSAGE "
                + "WHERE POPPED = 1 AND QUEUE_NAME = q.QUEUE_NAME) AS \"UACKED\" "
                + "FROM \"DP_CD_QUEUE\" q";
    }

    /**
     * Across all queues, sets a popped message back to unpopped once DELIVER_ON is more than 60
     * seconds past. A message due at time T qualifies only when now - 60 s > T, that is after T +
     * 60 s.
     */
    @Override
    public String processAllUnacks() {
        return "UPDATE DP_CD_QUEUE_MESSAGE SET POPPED = 0 "
                + "WHERE POPPED = 1 AND DATEADD(SECOND, -60, CURRENT_TIMESTAMP) > DELIVER_ON";
    }

    /**
     * The same 60-second rule, restricted to the queue bound as the only parameter.
     */
    @Override
    public String processUnacks() {
        return "UPDATE DP_CD_QUEUE_MESSAGE SET POPPED = 0 "
                + "WHERE QUEUE_NAME = ? AND POPPED = 1 AND DATEADD(SECOND, -60, CURRENT_TIMESTAMP) > DELIVER_ON";
    }
}
