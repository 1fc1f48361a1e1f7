/*
 * Gives tests a MariaDB data source chosen by environment variables, with local defaults, and a
 * connection to it whose tables have all been emptied. The caller owns that connection and must
 * close it.
 */
package com.garnedor.dp.conductor.mysql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The MariaDB that scripts/start-mariadb.sh starts; DP_DB_URL, DP_DB_USER and DP_DB_PASSWORD
 * point elsewhere.
 */
public final class DpTestDatabase {

    /**
     * The tables that cleanConnection empties; a schema table missing from this list keeps its
     * rows between tests.
     */
    private static final String[] TABLES = {"DP_CD_WORKFLOW_PENDING", "DP_CD_WORKFLOW_TO_TASK",
            "DP_CD_TASK_SCHEDULED", "DP_CD_TASK_IN_PROGRESS", "DP_CD_TASK", "DP_CD_POLL_DATA", "DP_CD_QUEUE",
            "DP_CD_QUEUE_MESSAGE", "DP_CD_META_TASK_DEF", "DP_CD_META_WORKFLOW_DEF", "DP_CD_META_EVENT_HANDLER"};

    private DpTestDatabase() {
    }

    public static DataSource dataSource() throws SQLException {
        MariaDbDataSource dataSource = new MariaDbDataSource(
                System.getenv().getOrDefault("DP_DB_URL", "jdbc:mariadb://localhost:3306/dp_conductor"));
        dataSource.setUser(System.getenv().getOrDefault("DP_DB_USER", "dp"));
        dataSource.setPassword(System.getenv().getOrDefault("DP_DB_PASSWORD", "dp"));
        return dataSource;
    }

    /** Empties every table of the schema, so each test starts from no rows. */
    public static Connection cleanConnection() throws SQLException {
        Connection connection = dataSource().getConnection();
        try (Statement statement = connection.createStatement()) {
            for (String table : TABLES) {
                // Each table is cleared with its own DELETE, in the listed order, on the same
                // connection that is returned.
                statement.executeUpdate("DELETE FROM " + table);
            }
        }
        return connection;
    }
}
