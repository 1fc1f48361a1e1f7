/*
 * Checks that the four MyBatis-Plus mappers insert and read back rows of the queue message and
 * metadata entities in the test database. Before each test every table is emptied through a
 * connection that is closed at once. A fresh autocommitting session with all four mappers
 * registered is then built, and it is closed after the test. Because the tables start empty,
 * selectList(null) returns only the row the test inserted, so get(0) is that row.
 */
package com.garnedor.dp.conductor.mysql.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.MybatisSqlSessionFactoryBuilder;
import com.garnedor.dp.conductor.mysql.DpTestDatabase;
import com.garnedor.dp.conductor.mysql.entity.DpMetaEventHandler;
import com.garnedor.dp.conductor.mysql.entity.DpMetaTaskDef;
import com.garnedor.dp.conductor.mysql.entity.DpMetaWorkflowDef;
import com.garnedor.dp.conductor.mysql.entity.DpQueueMessage;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DpMapperTest {

    private SqlSession session;

    @BeforeEach
    void open() throws SQLException {
        // Only the emptying matters here; the connection is closed right away and the session
        // opens its own.
        DpTestDatabase.cleanConnection().close();
        MybatisConfiguration configuration = new MybatisConfiguration(
                new Environment("test", new JdbcTransactionFactory(), DpTestDatabase.dataSource()));
        configuration.addMapper(DpQueueMessageMapper.class);
        configuration.addMapper(DpMetaTaskDefMapper.class);
        configuration.addMapper(DpMetaWorkflowDefMapper.class);
        configuration.addMapper(DpMetaEventHandlerMapper.class);
        // The session autocommits, so inserts need no commit before the session closes.
        session = new MybatisSqlSessionFactoryBuilder().build(configuration).openSession(true);
    }

    @AfterEach
    void close() {
        session.close();
    }

    @Test
    void queueMessagesAreInsertedAndRead() {
        DpQueueMessage message = new DpQueueMessage();
        message.setQueueName("q");
        message.setMessageId("m1");
        message.setPriority(3);
        message.setPopped(false);
        message.setDeliverOn(Timestamp.valueOf("2026-12-16 10:00:00"));
        message.setOffsetTimeSeconds(30);
        message.setPayload("{\"a\":1}");
        DpQueueMessageMapper mapper = session.getMapper(DpQueueMessageMapper.class);
        // insert returns the number of rows written, which is 1 for a single entity.
        assertEquals(1, mapper.insert(message));

        // A null wrapper adds no condition, so every row is selected.
        DpQueueMessage read = mapper.selectList(null).get(0);
        // Joining the fields into one string compares all seven at once; the timestamp reads back
        // with a trailing .0, which is how Timestamp.toString prints it.
        assertEquals("q/m1/3/false/2026-12-16 10:00:00.0/30/{\"a\":1}", read.getQueueName() + "/" + read.getMessageId()
                + "/" + read.getPriority() + "/" + read.getPopped() + "/" + read.getDeliverOn() + "/"
                + read.getOffsetTimeSeconds() + "/" + read.getPayload());
    }

    @Test
    void metadataRowsAreInsertedAndRead() {
        DpMetaTaskDef taskDef = new DpMetaTaskDef();
        taskDef.setName("task");
        taskDef.setJsonData("{}");
        // The insert count is not asserted here; the read below shows the row was stored.
        session.getMapper(DpMetaTaskDefMapper.class).insert(taskDef);
        DpMetaTaskDef readTask = session.getMapper(DpMetaTaskDefMapper.class).selectList(null).get(0);
        assertEquals("task {}", readTask.getName() + " " + readTask.getJsonData());

        DpMetaWorkflowDef workflowDef = new DpMetaWorkflowDef();
        workflowDef.setName("flow");
        // The version goes through the Integer column and must read back as 2.
        workflowDef.setVersion(2);
        workflowDef.setJsonData("{}");
        session.getMapper(DpMetaWorkflowDefMapper.class).insert(workflowDef);
        DpMetaWorkflowDef readFlow = session.getMapper(DpMetaWorkflowDefMapper.class).selectList(null).get(0);
        assertEquals("flow 2 {}", readFlow.getName() + " " + readFlow.getVersion() + " " + readFlow.getJsonData());

        DpMetaEventHandler handler = new DpMetaEventHandler();
        handler.setName("handler");
        handler.setEvent("kafka:topic");
        // The Boolean active column must read back as true.
        handler.setActive(true);
        handler.setJsonData("{}");
        session.getMapper(DpMetaEventHandlerMapper.class).insert(handler);
        DpMetaEventHandler readHandler = session.getMapper(DpMetaEventHandlerMapper.class).selectList(null).get(0);
        assertEquals("handler kafka:topic true {}", readHandler.getName() + " " + readHandler.getEvent() + " "
                + readHandler.getActive() + " " + readHandler.getJsonData());
    }
}
