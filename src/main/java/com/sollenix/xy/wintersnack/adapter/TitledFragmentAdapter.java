/*
 * Serves a fixed list of fragments and their tab titles to a ViewPager, matched by index. The page
 * count follows the fragment list, so titles needs an entry for each fragment.
 */
package com.sollenix.xy.wintersnack.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TitledFragmentAdapter extends FragmentStatePagerAdapter {

    List<Fragment> fragments;
    private List<String> titles;

    public TitledFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time, so the list holds every fragment for the adapter's
        // whole life.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return titles.get(position);
    }
}
