/*
 * Compares package names with TextUtils.equals, so two gifts whose package names are both null
 * also match; a null gift or target never matches.
 */
package giftfilter;

import android.text.TextUtils;

import com.prisario.appwall.GiftEntity;

/**
 * Matches the gifts that promote the same app (same package) as a given gift.
 */
public class GiftEntityFilter {
    private final GiftEntity target;

    public GiftEntityFilter(GiftEntity target) {
        this.target = target;
    }

    public boolean accept(GiftEntity gift) {
        return gift != null && target != null && TextUtils.equals(gift.getPackageName(), target.getPackageName());
    }
}
