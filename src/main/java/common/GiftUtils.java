/*
 * Turns a gift's clicked and opened states into a pair of badge flags. It needs a non-null gift
 * and builds a new array on every call.
 */
package common;

import com.prisario.appwall.GiftEntity;

/**
 * Small helpers for the app-wall gift items.
 */
public final class GiftUtils {

    private GiftUtils() {
    }

    /**
     * Which badge a gift item shows: [0] the primary badge, for a gift the user has never tapped;
     * [1] the secondary badge, for one tapped but never opened. Callers show the primary one when
     * both are set.
     */
    public static boolean[] getBadgeFlags(GiftEntity gift) {
        return new boolean[]{!gift.isClicked(), !gift.isOpened()};
    }
}
