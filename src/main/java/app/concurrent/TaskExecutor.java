/*
 * One shared instance hands every task to the IO executor of BackgroundExecutor; it adds no queue
 * or ordering of its own.
 */
package app.concurrent;

import executor.BackgroundExecutor;

/**
 * Runs the bookmark import and export tasks off the main thread.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        BackgroundExecutor.getIoExecutor().execute(task);
    }
}
