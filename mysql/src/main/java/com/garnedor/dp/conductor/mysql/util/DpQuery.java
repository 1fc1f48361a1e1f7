/*
 * Wraps one prepared statement: addParameter binds values to the placeholders left to right, then
 * executeUpdate or executeAndFetch runs it, and close releases it. The bind order must match the
 * placeholder order in the SQL, because the index only moves forward.
 */
package com.garnedor.dp.conductor.mysql.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SQL参数构建器：按顺序绑定占位符参数并执行语句。
 */
public class DpQuery implements AutoCloseable {

    private final PreparedStatement statement;

    /**
     * 下一个待绑定的占位符序号。
     */
    private int index = 1;

    public DpQuery(Connection connection, String sql) throws SQLException {
        this.statement = connection.prepareStatement(sql);
    }

    /**
     * 绑定下一个占位符参数。
     *
     * @param value 参数值
     * @return 当前构建器
     */
    public DpQuery addParameter(Object value) {
        try {
            // The post-increment fills the current slot and then advances, so the first call binds
            // placeholder 1; the index advances even if the bind fails.
            statement.setObject(index++, value);
        } catch (SQLException e) {
            // Wrapped as an unchecked exception so that calls can be chained.
            throw new RuntimeException("绑定SQL参数失败", e);
        }
        return this;
    }

    /**
     * 执行更新语句。
     *
     * @return 影响行数
     * @throws SQLException SQL执行异常
     */
    public int executeUpdate() throws SQLException {
        return statement.executeUpdate();
    }

    /**
     * 执行查询语句，并用结果集处理函数转换结果。
     *
     * @param handler 结果集处理函数
     * @param <R>     返回结果
     * @return 转换结果
     * @throws SQLException SQL执行或转换异常
     */
    public <R> R executeAndFetch(DpResultSetHandler<R> handler) throws SQLException {
        // The result set closes once the handler returns, so the handler must copy what it needs
        // rather than return the set itself.
        try (ResultSet resultSet = statement.executeQuery()) {
            return handler.apply(resultSet);
        }
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }
}
