/*
 * Supplies the two home-screen tabs to a ViewPager: position 0 holds the all-entries fragment and
 * position 1 the following-entries fragment, with titles taken from string resources.
 * FragmentStatePagerAdapter creates and destroys fragments as pages scroll. instantiateItem and
 * destroyItem keep registeredFragments in step with that, so getRegisteredFragment returns the
 * live fragment for a page, or null when the page is not attached.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.fragments.UserAllEntriesFragment;
import com.ixrizo.yoyostatusvideos.fragments.UserFollowingEntriesFragment;

public class HomeTabsPagerAdater extends FragmentStatePagerAdapter {

    Context ctx;
    /**
     * Holds only the pages that are currently instantiated; destroyItem drops each entry.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public HomeTabsPagerAdater(Context ctx,FragmentManager fm) {
        super(fm);
        this.ctx =ctx;
    }

    /**
     * Called only when no fragment exists for the position yet. The default branch is not reached
     * while getCount returns 2.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position){

            case 0:
                return UserAllEntriesFragment.newInstance();

            case 1:
                return UserFollowingEntriesFragment.newInstance();

            default:
                return UserAllEntriesFragment.newInstance();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment restored from saved state rather than a new one from
        // getItem, so the registry records whatever it returns.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }




    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){

            case 0:
                return ctx.getString(R.string.latest);

            case 1:
                return  ctx.getString(R.string.following);

            default:
                return  "";
        }
    }
}
