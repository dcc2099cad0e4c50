/*
 * Both methods build the text from the description alone: format passes it through unchanged, and
 * formatWithStyle wraps that same text in one appearance span.
 */
package giftutil;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

/**
 * Turns a gift's description into the text the gift dialogs show.
 */
public final class DescriptionFormatter {

    private DescriptionFormatter() {
    }

    /** The description as shown; null gives an empty text. */
    public static CharSequence format(Context context, String description) {
        return description == null ? "" : description;
    }

    /** The description in the given text appearance (a style resource). */
    public static CharSequence formatWithStyle(Context context, String description, int styleRes) {
        SpannableString text = new SpannableString(format(context, description));
        // The span runs from 0 to the text's length, so every character takes the style.
        text.setSpan(new TextAppearanceSpan(context, styleRes), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
