// Stands in for the maker's task helper of its activity base library: named background tasks.
package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs named tasks off the main thread: serial tasks one after another on one thread, the others
 * on a shared pool.
 */
public final class TaskHelper {
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(r -> newThread(r, "TaskHelper-serial"));
    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool(r -> newThread(r, "TaskHelper"));

    private TaskHelper() {
    }

    private static Thread newThread(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }

    public static void execute(NamedTask task, boolean serial) {
        (serial ? SERIAL : PARALLEL).execute(() -> {
            Thread thread = Thread.currentThread();
            String oldName = thread.getName();
            thread.setName(task.name);
            try {
                task.run();
            } finally {
                thread.setName(oldName);
            }
        });
    }

    /**
     * A task with a name, shown as the worker thread's name while it runs.
     */
    public abstract static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }
    }
}
