/*
 * Chooses the transaction-path SQL dialect by opening one connection and reading the database
 * product name: a name containing DM gets the DM dialect, KINGBASE gets the MySQL dialect, and
 * anything else, a null name or a SQLException falls back to MySQL.
 */
package com.garnedor.dp.conductor.mysql.dialect;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link DpConductorSqlDialect} 的检测与分发工具。
 */
public final class DpConductorSqlDialects
{

    private static final Logger logger = LoggerFactory.getLogger(DpConductorSqlDialects.class);

    private DpConductorSqlDialects()
    {
    }

    /**
     * 根据 {@code DatabaseMetaData#getDatabaseProductName()} 选择事务路径方言；识别不到时按 MySQL 处理。
     */
    public static DpConductorSqlDialect detect(DataSource dataSource)
    {
        // The connection is used only for metadata and is closed on every return path.
        try (Connection connection = dataSource.getConnection())
        {
            String product = connection.getMetaData().getDatabaseProductName();
            // Upper-cased substring match, so "dm dbms" matches; it is tested before KINGBASE.
            if (product != null && product.toUpperCase(Locale.ROOT).contains("DM"))
            {
                logger.info("Conductor 事务路径使用达梦 SQL 方言，databaseProductName={}", product);
                return DpDmSqlDialect.INSTANCE;
            }
            if (product != null && product.toUpperCase(Locale.ROOT).contains("KINGBASE"))
            {
                logger.info("Conductor 事务路径使用金仓(MySQL 兼容)SQL 方言，databaseProductName={}", product);
                return DpMySQLSqlDialect.INSTANCE;
            }
            logger.info("Conductor 事务路径使用 MySQL SQL 方言，databaseProductName={}", product);
        }
        catch (SQLException e)
        {
            // Connection or metadata failures are logged, not rethrown.
            logger.warn("无法识别数据库类型，按 MySQL 方言处理", e);
        }
        return DpMySQLSqlDialect.INSTANCE;
    }
}
