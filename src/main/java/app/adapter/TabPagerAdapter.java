/*
 * Supplies a fragment pager with fragments and page titles from two internal lists, each refilled
 * by copying. setFragments and setTitles let the caller choose whether to notify, so the
 * constructors fill both lists without triggering a refresh. getItemPosition returns the same
 * constant for every page object, and getFragmentTag builds the tag under which a fragment for a
 * given pager id and item id is registered.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.utils.CollectionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

// Keeps tab fragments and optional tab titles.
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList();
    private final List<String> titles = new ArrayList();

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // The second argument is the behaviour flag, passed unchanged to the FragmentPagerAdapter
        // base class.
        super(fm, 1);
        setFragments(fragments, false);
    }

    public void setFragments(List<Fragment> list, boolean notify) {
        this.fragments.clear();
        // A null or empty list leaves the adapter with no pages.
        if (CollectionUtils.size(list) > 0) {
            this.fragments.addAll(list);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setTitles(List<String> list, boolean notify) {
        this.titles.clear();
        if (CollectionUtils.size(list) > 0) {
            this.titles.addAll(list);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return CollectionUtils.size(this.fragments);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the same value for any object, without checking whether it is still in the list.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles, the fragment's simple class name is shown; with titles, each position
        // reads its own entry, so the list needs one title per page.
        return CollectionUtils.size(this.titles) == 0 ? this.fragments.get(position).getClass().getSimpleName() : this.titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public String getFragmentTag(int viewPagerId, long id) {
        try {
            // Looks up the base class's private name builder by reflection and calls it as a
            // static method.
            Method method = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", Integer.class, Long.class);
            method.setAccessible(true);
            return (String) method.invoke(FragmentPagerAdapter.class, Integer.valueOf(viewPagerId), Long.valueOf(id));
        } catch (Exception e) {
            // On any failure the tag is assembled by hand; pager id 5 and item id 2 give
            // "android:switcher:5:2".
            return "android:switcher:" + viewPagerId + ":" + id;
        }
    }

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, 1);
        setFragments(fragments, false);
        setTitles(titles, false);
    }
}
