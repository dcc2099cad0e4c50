/*
 * Holds a mutable code and payload. The no-argument form starts at code 0 with no payload, and set
 * or setData may fill them after construction, so one object can be posted again with a new code.
 */
package event;

/**
 * A coded message posted on the app's event bus: a code that tells what happened and an optional
 * payload. The main screen reacts to codes 100-118 and 1200-1204, the bookmark lists to 113 and the
 * weather screen to 300-302 and 400.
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
}
