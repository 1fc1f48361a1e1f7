package com.garnedor.dp.conductor.mysql.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 事物执行函数。
 *
 * @param <R> 事物返回结果
 */
@FunctionalInterface
public interface DpTransactionalFunction<R> {

    /**
     * 执行事物。
     *
     * @param connection 数据库连接
     * @return 事物返回结果
     * @throws SQLException 事物执行异常
     */
    R apply(Connection connection) throws SQLException;
}
