/*
 * Supplies a ViewPager2 with fragments that are built elsewhere and held in an ordered list.
 * createFragment and getFragment both index that list, and getItemCount is its size. Callers add
 * fragments in tab order before the pager asks for pages.
 */
package ru.calbero.videos.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a fixed list of tab fragments; position i shows the i-th added fragment.
 */
public class TabsAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public TabsAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void clearList() {
        // The pager only sees the shorter list once the adapter has been notified of the change.
        fragments.clear();
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance, not a new one, so it is the same object that getFragment
        // hands back.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
