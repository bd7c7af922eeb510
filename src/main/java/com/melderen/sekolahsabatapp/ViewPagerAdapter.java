/*
 * Supplies a fixed set of eight pager pages, each a SampleFragment made for its position index,
 * with page titles read from the array passed to the constructor.
 */
package com.melderen.sekolahsabatapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * The count is fixed at 8 whatever the length of titles, so titles needs at least 8 entries or
     * getPageTitle throws ArrayIndexOutOfBoundsException.
     */
    final int PAGE_COUNT = 8;
    private String titles[];

    public ViewPagerAdapter(FragmentManager supportFragmentManager, String[] titles) {
        super(supportFragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        SampleFragment fragment;
        // Cases 0 to 7 all do the same thing; any other position returns null, and the pager does
        // not request such positions because getCount caps them at 7.
        switch (position) {
            case 0:
                fragment = SampleFragment.newInstance(position);
                break;
            case 1:
                fragment = SampleFragment.newInstance(position);
                break;
            case 2:
                fragment = SampleFragment.newInstance(position);
                break;
            case 3:
                fragment = SampleFragment.newInstance(position);
                break;
            case 4:
                fragment = SampleFragment.newInstance(position);
                break;
            case 5:
                fragment = SampleFragment.newInstance(position);
                break;
            case 6:
                fragment = SampleFragment.newInstance(position);
                break;
            case 7:
                fragment = SampleFragment.newInstance(position);
                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
