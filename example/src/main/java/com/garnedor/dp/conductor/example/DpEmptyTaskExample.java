package com.garnedor.dp.conductor.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.dp.conductor.core.execution.DpWorkflowExecutor;
import com.garnedor.dp.conductor.core.execution.tasks.DpWorkflowSystemTask;
import com.garnedor.dp.conductor.model.DpTaskModel;
import com.garnedor.dp.conductor.model.DpWorkflowModel;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the workflow engine's part for one system task: loads the task beans, looks one up by the
 * task type given as argument and executes it on a new task.
 */
public class DpEmptyTaskExample {

    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            context.registerBean(ObjectMapper.class);
            context.scan("com.garnedor.dp.conductor.tasks.empty");
            context.refresh();
            DpWorkflowSystemTask systemTask = context.getBean(args[0], DpWorkflowSystemTask.class);
            DpTaskModel task = new DpTaskModel();
            System.out.println("task type: " + systemTask.getTaskType() + ", status: " + task.getStatus());
            boolean changed = systemTask.execute(new DpWorkflowModel(), task, new DpWorkflowExecutor());
            System.out.println("executed: " + changed + ", status: " + task.getStatus());
        }
    }
}
