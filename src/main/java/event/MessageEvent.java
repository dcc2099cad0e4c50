package event;

/**
 * A coded message posted on the app's event bus: a code that tells what happened and an optional
 * payload. The main screen reacts to codes 100-118 and 1200-1204, the bookmark lists to 113 and the
 * weather screen to 300-302 and 400.
 *
 * <p>The setters taking a payload and a code are one operation under the names the callers use.
 */
public class MessageEvent {

    private int code;
    private Object data;

    public MessageEvent() {
    }

    public MessageEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /** Sets the payload and the code. */
    public void set(Object data, int code) {
        this.data = data;
        this.code = code;
    }

    public void setData(Object data, int code) {
        set(data, code);
    }

    public void setValue(Object data, int code) {
        set(data, code);
    }

    public void setMessage(Object data, int code) {
        set(data, code);
    }

    public void setEvent(Object data, int code) {
        set(data, code);
    }

    public void init(Object data, int code) {
        set(data, code);
    }
}
