// Stand-in for the workflow engine's class of the same name; the engine itself is not part of this project.
package com.garnedor.dp.conductor.core.execution.tasks;

import com.garnedor.dp.conductor.core.execution.DpWorkflowExecutor;
import com.garnedor.dp.conductor.model.DpTaskModel;
import com.garnedor.dp.conductor.model.DpWorkflowModel;

/**
 * A task that the engine runs itself, looked up by its task type.
 */
public abstract class DpWorkflowSystemTask {
    private final String taskType;

    protected DpWorkflowSystemTask(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * @return true when the task's state changed
     */
    public boolean execute(DpWorkflowModel workflow, DpTaskModel task, DpWorkflowExecutor workflowExecutor) {
        return false;
    }
}
