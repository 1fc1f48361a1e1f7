/*
 * Checks how detect picks a dialect. The real test database and a product named KingbaseES both
 * give the MySQL dialect, and DM DBMS gives the Dameng one. A null product name, or a data source
 * that throws when asked for a connection, falls back to MySQL. The fake data sources are built
 * from JDK dynamic proxies.
 */
package com.garnedor.dp.conductor.mysql.dialect;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.garnedor.dp.conductor.mysql.DpTestDatabase;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

class DpConductorSqlDialectsTest {

    @Test
    void detectsTheDialectByProductName() throws SQLException {
        assertSame(DpMySQLSqlDialect.INSTANCE, DpConductorSqlDialects.detect(DpTestDatabase.dataSource()));
        assertSame(DpDmSqlDialect.INSTANCE, DpConductorSqlDialects.detect(named("DM DBMS")));
        assertSame(DpMySQLSqlDialect.INSTANCE, DpConductorSqlDialects.detect(named("KingbaseES")));
        assertSame(DpMySQLSqlDialect.INSTANCE, DpConductorSqlDialects.detect(named(null)));
        DataSource unreachable = proxy(DataSource.class, (p, method, args) -> {
            throw new SQLException("connection refused");
        });
        assertSame(DpMySQLSqlDialect.INSTANCE, DpConductorSqlDialects.detect(unreachable));
    }

    /** A data source whose connections report the given database product name. */
    private static DataSource named(String product) {
        // Every metadata method returns the product string, so getDatabaseProductName returns it
        // as well.
        DatabaseMetaData metaData = proxy(DatabaseMetaData.class, (p, method, args) -> product);
        Connection connection = proxy(Connection.class,
                (p, method, args) -> "getMetaData".equals(method.getName()) ? metaData : null);
        return proxy(DataSource.class, (p, method, args) -> connection);
    }

    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
