// Stand-in for the workflow engine's class of the same name; the engine itself is not part of this project.
package com.garnedor.dp.conductor.model;

public class DpTaskModel {

    public enum Status {
        SCHEDULED,
        COMPLETED
    }

    private Status status = Status.SCHEDULED;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
