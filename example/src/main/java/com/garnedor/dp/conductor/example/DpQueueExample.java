/*
 * Runs the queue SQL of the dialect detected for a MariaDB data source directly over JDBC. It
 * creates the queue row if missing, upserts one message per id, peeks, pops the first peeked id
 * and prints each queue's size and unacked count. It then reads this queue's message rows through
 * a MyBatis-Plus mapper on the same data source, which shows the state the SQL left. The query
 * helper binds parameters in the order given, so each call must list them in the statement's
 * placeholder order.
 */
package com.garnedor.dp.conductor.example;

import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.MybatisSqlSessionFactoryBuilder;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garnedor.dp.conductor.mysql.dialect.DpConductorSqlDialect;
import com.garnedor.dp.conductor.mysql.dialect.DpConductorSqlDialects;
import com.garnedor.dp.conductor.mysql.entity.DpQueueMessage;
import com.garnedor.dp.conductor.mysql.mapper.DpQueueMessageMapper;
import com.garnedor.dp.conductor.mysql.util.DpQuery;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Pushes messages to a queue, peeks, pops one and reads the queue back.
 * Arguments: queue name, then message ids. DP_DB_URL, DP_DB_USER and DP_DB_PASSWORD choose the database.
 */
public class DpQueueExample {

    public static void main(String[] args) throws SQLException {
        String queue = args[0];
        MariaDbDataSource dataSource = new MariaDbDataSource(
                System.getenv().getOrDefault("DP_DB_URL", "jdbc:mariadb://localhost:3306/dp_conductor"));
        dataSource.setUser(System.getenv().getOrDefault("DP_DB_USER", "dp"));
        dataSource.setPassword(System.getenv().getOrDefault("DP_DB_PASSWORD", "dp"));
        // Detection runs before any statement is built, so every statement below follows whichever
        // dialect it picks.
        DpConductorSqlDialect dialect = DpConductorSqlDialects.detect(dataSource);
        System.out.println("dialect: " + dialect.getClass().getSimpleName());

        try (Connection connection = dataSource.getConnection()) {
            // The queue row must exist before messages are written; running this again is
            // harmless, because the statement inserts only when the row is absent.
            query(connection, dialect.insertQueueIfAbsent(), queue).executeUpdate();
            for (int i = 1; i < args.length; i++) {
                // Each id's argument position becomes its priority: for ids a and b, a gets 1 and
                // b gets 2.
                query(connection, dialect.upsertQueueMessage(), 0, queue, args[i], i, 0, "payload of " + args[i])
                        .executeUpdate();
            }
            // The limit is args.length, one more than the number of ids, so the limit alone never
            // hides a pushed message.
            List<String> peeked = query(connection, dialect.peekMessages(), queue, args.length)
                    .executeAndFetch(resultSet -> {
                        List<String> ids = new ArrayList<>();
                        while (resultSet.next()) {
                            ids.add(resultSet.getString("MESSAGE_ID"));
                        }
                        return ids;
                    });
            System.out.println("peeked: " + peeked);
            // With no ids nothing is peeked, and the pop is skipped.
            if (!peeked.isEmpty()) {
                // A pop changes one row only the first time, so this prints true; popping the same
                // id again changes no rows.
                int popped = query(connection, dialect.popMessage(), queue, peeked.get(0)).executeUpdate();
                System.out.println("popped " + peeked.get(0) + ": " + (popped == 1));
            }
            // The statement takes no parameters, so it reports on queues in general and is not
            // limited to this queue.
            query(connection, dialect.queuesDetailVerbose()).executeAndFetch(resultSet -> {
                while (resultSet.next()) {
                    System.out.println("queue " + resultSet.getString("QUEUE_NAME") + ": size "
                            + resultSet.getLong("SIZE") + ", unacked " + resultSet.getLong("UACKED"));
                }
                return null;
            });
        }

        MybatisConfiguration configuration = new MybatisConfiguration(
                new Environment("example", new JdbcTransactionFactory(), dataSource));
        configuration.addMapper(DpQueueMessageMapper.class);
        // The session autocommits, so the select needs no transaction handling.
        try (SqlSession session = new MybatisSqlSessionFactoryBuilder().build(configuration).openSession(true)) {
            for (DpQueueMessage message : session.getMapper(DpQueueMessageMapper.class)
                    .selectList(new QueryWrapper<DpQueueMessage>().eq("QUEUE_NAME", queue))) {
                System.out.println("message " + message.getMessageId() + ": priority " + message.getPriority()
                        + ", popped " + message.getPopped() + ", payload " + message.getPayload());
            }
        }
    }

    /** The statement with its parameters bound; it is closed with the connection. */
    private static DpQuery query(Connection connection, String sql, Object... parameters) throws SQLException {
        DpQuery query = new DpQuery(connection, sql);
        // An empty parameter list leaves the statement with nothing bound, which suits statements
        // without placeholders such as queuesDetailVerbose.
        for (Object parameter : parameters) {
            query.addParameter(parameter);
        }
        return query;
    }
}
