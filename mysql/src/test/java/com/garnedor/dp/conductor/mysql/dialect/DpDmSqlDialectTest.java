/*
 * Checks the Dameng dialect's own logic without a Dameng server. It covers the pagination clause
 * text, that bindPagination binds the offset before the page size, that DOMAIN is quoted once
 * wherever it stands as a whole word, and that only SQL state 40001 counts as a deadlock.
 */
package com.garnedor.dp.conductor.mysql.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garnedor.dp.conductor.mysql.DpTestDatabase;
import com.garnedor.dp.conductor.mysql.util.DpQuery;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/** No Dameng server runs here: the dialect's own logic is checked, its SQL is not run. */
class DpDmSqlDialectTest {

    private final DpConductorSqlDialect dialect = DpDmSqlDialect.INSTANCE;

    @Test
    void paginationBindsOffsetBeforeSize() throws SQLException {
        assertEquals(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", dialect.paginationClause());
        try (Connection connection = DpTestDatabase.dataSource().getConnection();
                DpQuery query = dialect.bindPagination(new DpQuery(connection, "SELECT ?, ?"), 20, 40)) {
            assertEquals("40,20", query.executeAndFetch(resultSet -> {
                resultSet.next();
                return resultSet.getInt(1) + "," + resultSet.getInt(2);
            }));
        }
    }

    @Test
    void domainIsQuotedOnce() {
        String sql = "SELECT DOMAIN, \"DOMAIN\", MY_DOMAIN FROM T WHERE DOMAIN = ?";
        String quoted = dialect.quoteReservedColumns(sql);
        assertEquals("SELECT \"DOMAIN\", \"DOMAIN\", MY_DOMAIN FROM T WHERE \"DOMAIN\" = ?", quoted);
        // Quoting an already quoted statement changes nothing, so running the method twice is
        // harmless.
        assertEquals(quoted, dialect.quoteReservedColumns(quoted));
        assertNull(dialect.quoteReservedColumns(null));
    }

    @Test
    void onlySqlState40001IsADeadlock() {
        assertTrue(dialect.isDeadlockError(new SQLException("serialization", "40001", 0)));
        // MySQL's error 1213 with state HY000 is not a deadlock for this dialect, unlike the MySQL
        // dialect.
        assertFalse(dialect.isDeadlockError(new SQLException("deadlock", "HY000", 1213)));
        assertFalse(dialect.isDeadlockError(null));
    }
}
