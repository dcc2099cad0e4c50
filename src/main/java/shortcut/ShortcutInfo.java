/*
 * Holds the result of one shortcut-permission check: one of the three TYPE_ constants and the
 * operation code that was passed to poll. Both fields are final, so the result does not change
 * once built.
 */
package shortcut;

import android.content.Context;

import com.prisario.appwall.GiftEntity;

/**
 * What is known about the launcher's permission to add home-screen shortcuts, as found by
 * {@link ShortcutHandler#poll}.
 */
public class ShortcutInfo {

    /** Shortcuts can be added. */
    public static final int TYPE_GRANTED = 0;
    /** The launcher refuses shortcuts until the user allows them in the settings. */
    public static final int TYPE_DENIED = 1;
    /** Not known: the launcher may refuse silently, so the user may be asked to check. */
    public static final int TYPE_UNKNOWN = 2;

    /**
     * When built by poll it is one of TYPE_GRANTED, TYPE_DENIED or TYPE_UNKNOWN; the constructor
     * does not check the value.
     */
    private final int type;
    private final int operation;

    public ShortcutInfo(int type, int operation) {
        this.type = type;
        this.operation = operation;
    }

    public int getType() {
        return type;
    }

    /** The operation that was checked. */
    public int getOperation() {
        return operation;
    }

    /**
     * Would add a home-screen shortcut that promotes a gift's app (the app wall's, an ad). This
     * build shows no ads, so it adds none and never calls back.
     */
    public static void install(Context context, GiftEntity gift, Runnable onAdded) {
    }
}
