package com.ixrizo.yoyostatusvideos.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixrizo.yoyostatusvideos.R;
import com.ixrizo.yoyostatusvideos.adapters.HomeTabsPagerAdater;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * The dashboard's home: a toolbar handed to the host, and the Latest and Following tabs of
 * HomeTabsPagerAdater. The entry fragments read the two filter flags in onResume and reload from
 * page 1 while one is set.
 */
public class HomeFragment extends Fragment {

    public static boolean filterAppliedAll = false;
    public static boolean filterAppliedFollowing = false;

    private Toolbar toolbar;
    private OnUserHomeInteractionListener mListener;

    ViewPager tabsViewPager;
    SmartTabLayout tabsTabLayout;
    HomeTabsPagerAdater adapter;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.home_toolbar);

        tabsViewPager = view.findViewById(R.id.home_viewpager);
        tabsTabLayout = view.findViewById(R.id.home_tabs);
        tabsTabLayout.setCustomTabView(R.layout.custom_tab_text, R.id.custom_text);
        // The tab fragments are children of this fragment, so they go when it is replaced.
        adapter = new HomeTabsPagerAdater(getActivity(), getChildFragmentManager());
        tabsViewPager.setAdapter(adapter);
        tabsTabLayout.setViewPager(tabsViewPager);

        mListener.onHomeFragmentInitialised(toolbar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUserHomeInteractionListener) {
            mListener = (OnUserHomeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUserHomeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnUserHomeInteractionListener {
        public void onHomeFragmentInitialised(Toolbar toolbar);
    }
}
