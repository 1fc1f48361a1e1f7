package com.garnedor.dp.conductor.mysql.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 结果集处理函数。
 *
 * @param <R> 返回结果
 */
@FunctionalInterface
public interface DpResultSetHandler<R> {

    /**
     * 将结果集转换为特定对象。
     *
     * @param resultSet 结果集
     * @return 转换结果
     * @throws SQLException 转换异常
     */
    R apply(ResultSet resultSet) throws SQLException;
}
