/*
 * Exposes one colour resource id as a constant; the class cannot be instantiated.
 */
package app.resources;

import org.easyweb.browser.R;

/**
 * Colours the gift prompt classes use.
 */
public final class ColorIds {
    /** Background of a gift prompt's action (install) button. */
    public static final int giftAction = R.color.gift_action_background;

    private ColorIds() {
    }
}
