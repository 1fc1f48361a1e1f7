/*
 * Starts a Spring context with an ObjectMapper bean registered and the empty-task package scanned,
 * then looks up the bean named EMPTY as a system task. It checks that executing that bean on a new
 * task reports a change and moves the task to COMPLETED.
 */
package com.garnedor.dp.conductor.tasks.empty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.dp.conductor.core.execution.DpWorkflowExecutor;
import com.garnedor.dp.conductor.core.execution.tasks.DpWorkflowSystemTask;
import com.garnedor.dp.conductor.model.DpTaskModel;
import com.garnedor.dp.conductor.model.DpWorkflowModel;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class DpEmptyTaskTest {

    @Test
    void theEmptyBeanCompletesItsTask() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(ObjectMapper.class);
            context.scan("com.garnedor.dp.conductor.tasks.empty");
            // Refresh creates the scanned beans, and getBean only works once the context is
            // active, so refresh has to come before the lookup.
            context.refresh();
            DpWorkflowSystemTask task = context.getBean("EMPTY", DpWorkflowSystemTask.class);
            // A new task starts as SCHEDULED, so the COMPLETED check below passes only if execute
            // set the status.
            DpTaskModel model = new DpTaskModel();

            assertEquals("EMPTY", task.getTaskType());
            assertTrue(task.execute(new DpWorkflowModel(), model, new DpWorkflowExecutor()));
            assertEquals(DpTaskModel.Status.COMPLETED, model.getStatus());
        }
    }
}
