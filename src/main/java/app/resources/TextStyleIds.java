/*
 * Exposes one text appearance resource id as a constant; the class cannot be instantiated.
 */
package app.resources;

import org.easyweb.browser.R;

/**
 * Text appearances the gift prompt classes use.
 */
public final class TextStyleIds {
    /** The description of a gift prompt. */
    public static final int helperDescription = R.style.GiftHelperDescription;

    private TextStyleIds() {
    }
}
