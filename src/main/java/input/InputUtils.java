/*
 * A null view or null text gives an empty string, and trim drops only outer blanks, so "  ab c "
 * gives "ab c".
 */
package input;

import android.widget.TextView;

/** Reading what the user typed. */
public final class InputUtils {

    private InputUtils() {
    }

    /** The field's text without surrounding blanks; "" when it holds none. */
    public static String text(TextView view) {
        CharSequence text = view == null ? null : view.getText();
        return text == null ? "" : text.toString().trim();
    }
}
