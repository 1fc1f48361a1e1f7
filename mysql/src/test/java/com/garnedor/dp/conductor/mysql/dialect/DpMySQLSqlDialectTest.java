/*
 * Runs the MySQL dialect's SQL against the test database, with each test on a freshly emptied
 * connection that is opened before it and closed after it. The tests cover the insert-if-absent
 * and exists statements, oldest-first lookup of tasks in progress, upserts, the queue message
 * lifecycle, pagination and deadlock detection. Statements go through bind, which feeds parameters
 * to DpQuery in placeholder order. Results are read either by exists, which takes the first column
 * of the first row as a boolean, or by column, which collects the first column as strings.
 */
package com.garnedor.dp.conductor.mysql.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.dp.conductor.mysql.DpTestDatabase;
import com.garnedor.dp.conductor.mysql.util.DpQuery;
import com.garnedor.dp.conductor.mysql.util.DpResultSetHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DpMySQLSqlDialectTest {

    private final DpConductorSqlDialect dialect = DpMySQLSqlDialect.INSTANCE;
    private Connection connection;

    @BeforeEach
    void open() throws SQLException {
        // Emptying every table first makes the row counts and results asserted below independent
        // of earlier tests.
        connection = DpTestDatabase.cleanConnection();
    }

    @AfterEach
    void close() throws SQLException {
        connection.close();
    }

    @Test
    void insertIfAbsentKeepsTheFirstRowAndExistsSeesIt() throws SQLException {
        assertEquals(1, update(dialect.insertPendingWorkflowIfAbsent(), "wf-type", "wf-1"));
        // A second insert of the same key changes no rows and does not fail.
        assertEquals(0, update(dialect.insertPendingWorkflowIfAbsent(), "wf-type", "wf-1"));
        assertTrue(exists(dialect.existsPendingWorkflow(), "wf-type", "wf-1"));
        assertFalse(exists(dialect.existsPendingWorkflow(), "wf-type", "wf-2"));

        assertEquals(1, update(dialect.insertWorkflowToTaskIfAbsent(), "wf-1", "task-1"));
        assertEquals(0, update(dialect.insertWorkflowToTaskIfAbsent(), "wf-1", "task-1"));
        assertTrue(exists(dialect.existsWorkflowToTask(), "wf-1", "task-1"));

        assertEquals(1, update(dialect.insertScheduledTaskIfAbsent(), "wf-1", "key-1", "task-1"));
        // The key is workflow plus task key, so a different task id under the same key is ignored
        // and the first task id stays, as the select below shows.
        assertEquals(0, update(dialect.insertScheduledTaskIfAbsent(), "wf-1", "key-1", "task-2"));
        assertTrue(exists(dialect.existsScheduledTask(), "wf-1", "key-1"));
        assertEquals(List.of("task-1"), column("SELECT TASK_ID FROM DP_CD_TASK_SCHEDULED"));
    }

    @Test
    void tasksInProgressComeOldestFirstUpToTheLimit() throws SQLException {
        String insert = "INSERT INTO DP_CD_TASK_IN_PROGRESS (TASK_DEF_NAME, TASK_ID, CREATED_ON) VALUES (?, ?, ?)";
        // The newer row is inserted first, so the oldest-first order cannot come from insertion
        // order.
        update(insert, "http", "newer", "2026-01-02 00:00:00");
        update(insert, "http", "older", "2026-01-01 00:00:00");
        assertTrue(exists(dialect.existsTaskInProgress(), "http", "newer"));
        assertFalse(exists(dialect.existsTaskInProgress(), "other", "newer"));
        // A limit of 1 keeps only the row with the earlier creation time.
        assertEquals(List.of("older"), column(dialect.findTaskIdsInProgress(), "http", 1));
    }

    @Test
    void upsertsUpdateOnlyTheJsonOfAnExistingRow() throws SQLException {
        update(dialect.upsertTask(), "task-1", "{\"v\":1}", "me", "node", "SCHEDULED", "p", "HTTP");
        // This upsert carries COMPLETED, but the row keeps SCHEDULED: on an existing row only
        // JSON_DATA is rewritten.
        update(dialect.upsertTask(), "task-1", "{\"v\":2}", "me", "node", "COMPLETED", "p", "HTTP");
        assertEquals(List.of("{\"v\":2}SCHEDULED"), column("SELECT CONCAT(JSON_DATA, STATUS) FROM DP_CD_TASK"));

        update(dialect.upsertPollData(), "queue", "domain", "{\"v\":1}");
        update(dialect.upsertPollData(), "queue", "domain", "{\"v\":2}");
        assertEquals(List.of("{\"v\":2}"), column("SELECT JSON_DATA FROM DP_CD_POLL_DATA"));
    }

    @Test
    void queueMessagesArePushedPeekedPoppedAndReturnedWhenUnacked() throws SQLException {
        assertEquals(1, update(dialect.insertQueueIfAbsent(), "q"));
        assertEquals(0, update(dialect.insertQueueIfAbsent(), "q"));
        assertTrue(exists(dialect.existsQueue(), "q"));
        update(dialect.upsertQueueMessage(), 0, "q", "low", 1, 0, "a");
        update(dialect.upsertQueueMessage(), 0, "q", "high", 9, 0, "b");
        update(dialect.upsertQueueMessage(), 0, "q", "later", 5, 0, "c");
        // Pushing an existing id again replaces its payload, from a to a2, instead of adding a
        // row.
        update(dialect.upsertQueueMessage(), 0, "q", "low", 1, 0, "a2");
        // After this update 'later' still exists but is missing from the peek below, so the 3600
        // takes it out of the peekable set.
        update(dialect.updateQueueMessage(), "c2", 3600, "q", "later");
        assertTrue(exists(dialect.existsQueueMessage(), "q", "later"));
        assertFalse(exists(dialect.existsQueueMessage(), "q", "none"));
        // High, with priority 9, comes before low, with priority 1.
        assertEquals(List.of("high", "low"), column(dialect.peekMessages(), "q", 10));
        assertEquals(List.of("a2"), column("SELECT PAYLOAD FROM DP_CD_QUEUE_MESSAGE WHERE MESSAGE_ID = 'low'"));

        assertEquals(1, update(dialect.popMessage(), "q", "high"));
        // The second pop changes nothing, because the message is already popped.
        assertEquals(0, update(dialect.popMessage(), "q", "high"));
        assertEquals(List.of("q 2"), column("SELECT CONCAT(QUEUE_NAME, ' ', SIZE) FROM (" + dialect.queuesDetail() + ") d"));
        // The verbose detail adds an unacked count of 1, which is the popped high message.
        assertEquals(List.of("q 2 1"),
                column("SELECT CONCAT_WS(' ', QUEUE_NAME, SIZE, UACKED) FROM (" + dialect.queuesDetailVerbose() + ") d"));

        // Nothing is returned yet, because high's unack timeout has not run out.
        assertEquals(0, update(dialect.processUnacks(), "q"));
        assertEquals(1, update(dialect.setUnackTimeout(), 30, -120, "q", "high"));
        // With the values just set, processUnacks finds high due and returns it to the queue.
        assertEquals(1, update(dialect.processUnacks(), "q"));
        update(dialect.popMessage(), "q", "high");
        update(dialect.resetOffsetTime(), 0, -120, "q", "high");
        // High is popped again and reset the same way, and processAllUnacks, which takes no queue,
        // returns it too.
        assertEquals(1, update(dialect.processAllUnacks()));
        // After the return, high is peekable again ahead of low, while later stays hidden.
        assertEquals(List.of("high", "low"), column(dialect.peekMessages(), "q", 10));
    }

    @Test
    void paginationBindsSizeThenOffsetAndDeadlocksAreRecognised() throws SQLException {
        for (String id : new String[] {"a", "b", "c", "d"}) {
            update(dialect.insertQueueIfAbsent(), id);
        }
        String sql = "SELECT QUEUE_NAME FROM DP_CD_QUEUE ORDER BY QUEUE_NAME" + dialect.paginationClause();
        // Size 2 and offset 1 skip a and give b and c, which shows this dialect binds the size
        // before the offset, the reverse of the Dameng dialect.
        try (DpQuery query = dialect.bindPagination(new DpQuery(connection, sql), 2, 1)) {
            assertEquals(List.of("b", "c"), query.executeAndFetch(DpMySQLSqlDialectTest::strings));
        }
        assertTrue(dialect.isDeadlockError(new SQLException("deadlock", "HY000", 1213)));
        assertTrue(dialect.isDeadlockError(new SQLException("serialization", "40001", 0)));
        // Both error 1213 and state 40001 count as deadlocks here; duplicate-key error 1062 does
        // not, and null gives false.
        assertFalse(dialect.isDeadlockError(new SQLException("duplicate", "23000", 1062)));
        assertFalse(dialect.isDeadlockError(null));
    }

    private int update(String sql, Object... parameters) throws SQLException {
        try (DpQuery query = bind(sql, parameters)) {
            return query.executeUpdate();
        }
    }

    private boolean exists(String sql, Object... parameters) throws SQLException {
        // An empty result counts as false, because a failed next() skips getBoolean.
        return fetch(resultSet -> resultSet.next() && resultSet.getBoolean(1), sql, parameters);
    }

    private List<String> column(String sql, Object... parameters) throws SQLException {
        return fetch(DpMySQLSqlDialectTest::strings, sql, parameters);
    }

    private <R> R fetch(DpResultSetHandler<R> handler, String sql, Object... parameters) throws SQLException {
        try (DpQuery query = bind(sql, parameters)) {
            return query.executeAndFetch(handler);
        }
    }

    /**
     * Values bind in the order given, so each caller must list them in the statement's placeholder
     * order.
     */
    private DpQuery bind(String sql, Object... parameters) throws SQLException {
        DpQuery query = new DpQuery(connection, sql);
        for (Object parameter : parameters) {
            query.addParameter(parameter);
        }
        return query;
    }

    /**
     * Reads only column 1 of each row, in the order the rows come back.
     */
    private static List<String> strings(java.sql.ResultSet resultSet) throws SQLException {
        List<String> values = new ArrayList<>();
        while (resultSet.next()) {
            values.add(resultSet.getString(1));
        }
        return values;
    }
}
