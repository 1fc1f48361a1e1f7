/*
 * Defines a workflow system task, registered as a Spring bean under the EMPTY name, whose execute
 * marks the task completed at once without reading the workflow or using the executor.
 */
package com.garnedor.dp.conductor.tasks.empty;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.dp.conductor.core.execution.DpWorkflowExecutor;
import com.garnedor.dp.conductor.core.execution.tasks.DpWorkflowSystemTask;
import com.garnedor.dp.conductor.model.DpTaskModel;
import com.garnedor.dp.conductor.model.DpWorkflowModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * System task that does nothing and completes immediately.
 **/
@Component(DpEmptyTask.NAME)
public class DpEmptyTask extends DpWorkflowSystemTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(DpEmptyTask.class);

    /**
     * Serves as both the Spring component name and the task type passed to the superclass, so the
     * two always match.
     */
    public static final String NAME = "EMPTY";

    public DpEmptyTask(ObjectMapper objectMapper) {
        super(DpEmptyTask.NAME);
    }

    @Override
    public boolean execute(DpWorkflowModel workflow, DpTaskModel task, DpWorkflowExecutor workflowExecutor) {
        // Completion is set straight on the task model on the first execute call, and no output is
        // written.
        task.setStatus(DpTaskModel.Status.COMPLETED);
        return true;
    }
}
