/*
 * Supplies the two pages of a follow pager, followers and followings, and creates a new fragment
 * when the pager asks for a page. instantiateItem and destroyItem keep registeredFragments in step
 * with the fragments the pager currently holds. As a result, getRegisteredFragment returns the
 * live fragment for a position, or null if that page has not been created yet or has been
 * destroyed.
 */
package com.ixrizo.yoyostatusvideos.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixrizo.yoyostatusvideos.fragments.UserFollowersFragment;
import com.ixrizo.yoyostatusvideos.fragments.UserFollowingFragment;

public class UserFollowersTabsAdapter extends FragmentStatePagerAdapter {

    Context ctx;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public UserFollowersTabsAdapter(Context context, FragmentManager manager) {
        super(manager);
        this.ctx = context;

    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls back to a followers page; getCount limits the pager
        // to those two positions.
        switch (position) {
            case 0:
                return UserFollowersFragment.newInstance();
            case 1:
                return UserFollowingFragment.newInstance();
            default:
                return UserFollowersFragment.newInstance();


        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super.instantiateItem can return a fragment restored from saved state instead of a new
        // one from getItem, so the registry records whatever it returns.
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
        return 2;    //No of Tabs
    }

    /**
     * The titles follow the same order as getItem: position 0 is followers and position 1 is
     * followings. Any other position gets an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "FOLLOWERS";
            case 1:
                return "FOLLOWINGS";

            default:
                return "";
        }
    }
}
