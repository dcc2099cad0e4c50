/*
 * One-method interface for a computation over the gift list.
 */
package app.gift.query;

import com.prisario.appwall.GiftEntity;

import java.util.List;

/**
 * A question asked of the current gift list (GiftDataSource.query).
 *
 * @param <T> the answer's type
 */
public interface GiftQuery<T> {
    T apply(List<GiftEntity> gifts);
}
