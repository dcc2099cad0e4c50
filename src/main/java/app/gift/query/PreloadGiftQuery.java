/*
 * Picks at most two gifts whose posters should load ahead: optionally the opened gift, plus the
 * first later gift that is not installed and has a poster.
 */
package app.gift.query;

import com.prisario.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts whose posters should be fetched ahead: the gift after the opened one that is not
 * installed and has a poster, and also the opened gift itself while its item is still animating.
 */
public class PreloadGiftQuery implements GiftQuery<List<GiftEntity>> {
    private final GiftEntity openedGift;
    private final boolean containsSelf;

    public PreloadGiftQuery(GiftEntity openedGift, boolean containsSelf) {
        this.openedGift = openedGift;
        this.containsSelf = containsSelf;
    }

    @Override
    public List<GiftEntity> apply(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        // The opened gift is added without an install check, only needing a poster.
        if (containsSelf && openedGift != null && openedGift.getPosterUrl() != null) {
            result.add(openedGift);
        }
        // indexOf gives -1 when the opened gift is null or absent, so the scan starts at 0. For
        // [A, B installed, C] with A opened, the scan starts at B, skips it and returns C.
        int start = gifts.indexOf(openedGift) + 1;
        for (int i = start; i < gifts.size(); i++) {
            GiftEntity gift = gifts.get(i);
            // The identity check skips a later copy of the same opened gift object.
            if (gift != openedGift && !gift.isInstalled() && gift.getPosterUrl() != null) {
                result.add(gift);
                break;
            }
        }
        return result;
    }
}
