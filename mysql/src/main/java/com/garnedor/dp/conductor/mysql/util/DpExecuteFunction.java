package com.garnedor.dp.conductor.mysql.util;

import java.sql.SQLException;

/**
 * SQL执行函数。
 */
@FunctionalInterface
public interface DpExecuteFunction {

    /**
     * 执行SQL动作。
     *
     * @param dpQuery SQL参数构建器
     * @throws SQLException SQL执行异常
     */
    void apply(DpQuery dpQuery) throws SQLException;
}
