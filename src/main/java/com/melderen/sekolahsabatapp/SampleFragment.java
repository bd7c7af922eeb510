/*
 * Builds pager pages that keep their position in the arguments bundle, so the position is restored
 * when the system recreates the fragment.
 */
package com.melderen.sekolahsabatapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A page of ViewPagerAdapter, knowing only its position.
 */
public class SampleFragment extends Fragment {
    public static SampleFragment newInstance(int position) {
        SampleFragment fragment = new SampleFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
