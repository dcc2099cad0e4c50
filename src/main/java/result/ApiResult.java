/*
 * Immutable holder of a result code and an untyped payload; callers compare getCode with the two
 * constants and cast getData themselves.
 */
package result;

/**
 * The outcome of a load: a code (1 = success, 0 = failure) and the data loaded.
 */
public class ApiResult {

    public static final int CODE_FAILURE = 0;
    public static final int CODE_SUCCESS = 1;

    private final int code;
    /**
     * Any object, possibly null; its type depends on the load that produced it.
     */
    private final Object data;

    public ApiResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
