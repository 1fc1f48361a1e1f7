package com.garnedor.dp.conductor.mysql.util;

import java.sql.SQLException;

/**
 * SQL查询函数。
 *
 * @param <R> 返回结果
 */
@FunctionalInterface
public interface DpQueryFunction<R> {

    /**
     * 执行SQL查询动作，并返回结果。
     *
     * @param dpQuery SQL参数构建器
     * @return 查询结果
     * @throws SQLException SQL执行或转换异常
     */
    R apply(DpQuery dpQuery) throws SQLException;
}
