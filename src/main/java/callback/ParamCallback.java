/*
 * Bundles two values with a Runnable, so that an executor or handler can later pass them to an
 * overridden hook.
 */
package callback;

/**
 * A task that carries two values and hands them to its hook when it runs, so that an anonymous
 * subclass needs no captured fields. A subclass overrides one hook ({@link #call}, {@link #invoke},
 * {@link #execute}, {@link #onResult}, {@link #onRun} or {@link #run(Object, Object)}); the others
 * do nothing.
 *
 * @param <T> the first value, often the object the result goes back to
 * @param <P> the second value
 */
public class ParamCallback<T, P> implements Runnable {
    /**
     * Both values are fixed at construction, may be null and reach every hook unchanged.
     */
    private final T target;
    private final P param;

    public ParamCallback(T target, P param) {
        this.target = target;
        this.param = param;
    }

    /**
     * Calls all six hooks in this fixed order with the same values. A subclass that overrides two
     * hooks therefore runs both, call first and run(T, P) last.
     */
    @Override
    public void run() {
        call(target, param);
        invoke(target, param);
        execute(target, param);
        onResult(target, param);
        onRun(target, param);
        run(target, param);
    }

    public void call(T target, P param) {
    }

    public void invoke(T target, P param) {
    }

    public void execute(T target, P param) {
    }

    public void onResult(T target, P param) {
    }

    public void onRun(T target, P param) {
    }

    public void run(T target, P param) {
    }
}
