/*
 * Supplies three pager pages, contacts, recent call log and settings, building a new fragment for
 * a position when asked.
 */
package com.obrovan.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrovan.frendyFragments.ContactsFragment;
import com.obrovan.frendyFragments.RecentCallLogFragment;
import com.obrovan.frendyFragments.SettingsFragment;

public final class TabsPagerAdapter extends FragmentPagerAdapter {
    Context context;
    /**
     * Only its length is read, which fixes the page count at three.
     */
    private Integer[] tabs = new Integer[]{null, null, null};

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public final int getCount() {
        return this.tabs.length;
    }

    @Override
    public final Fragment getItem(int i) {
        Fragment fragment;
        // FragmentPagerAdapter calls getItem only when it holds no fragment yet for a position;
        // any position past 2 yields null.
        switch (i) {
            case 0:
                fragment = new ContactsFragment();
                break;
            case 1:
                fragment = new RecentCallLogFragment();
                break;
            case 2:
                fragment = new SettingsFragment();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }
}
