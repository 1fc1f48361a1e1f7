// Stand-in for the workflow engine's class of the same name; the engine itself is not part of this project.
package com.garnedor.dp.conductor.core.execution;

public class DpWorkflowExecutor {
}
