// Stands in for the maker's task utilities of its activity base library: the named task handed to
// BActivity.runWhenReady.
package task;

/**
 * Task helpers.
 */
public final class TaskUtils {

    private TaskUtils() {
    }

    /**
     * A task with a name (for logs and thread names); it can also go to TaskHelper.execute.
     */
    public abstract static class NamedTask extends TaskHelper.NamedTask {

        public NamedTask(String name) {
            super(name);
        }
    }
}
