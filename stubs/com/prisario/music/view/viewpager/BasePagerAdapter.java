// Stands in for the maker's BasePagerAdapter (its view library's view-pager package): a pager
// adapter of recyclable page holders.
package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are {@link Holder}s: one is created for each shown position (onCreateHolder), bound
 * (onBindHolder) and kept while its page exists. After notifyDataSetChanged a holder that is no
 * longer up to date (isHolderUpToDate) is bound again in place.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final List<Holder> holders = new ArrayList<>();

    /** One page: its view and the position it shows. */
    public static class Holder {
        public final View itemView;
        private int position;

        public Holder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    public abstract Holder onCreateHolder(int position);

    public abstract void onBindHolder(Holder holder);

    /** Whether the holder still shows what its position holds now. */
    public abstract boolean isHolderUpToDate(Holder holder);

    /** The holders of the pages that exist now. */
    public List<Holder> getHolders() {
        return new ArrayList<>(holders);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Holder holder = onCreateHolder(position);
        holder.position = position;
        onBindHolder(holder);
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Holder holder = (Holder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Holder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        Holder holder = (Holder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (!isHolderUpToDate(holder)) {
            onBindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }
}
