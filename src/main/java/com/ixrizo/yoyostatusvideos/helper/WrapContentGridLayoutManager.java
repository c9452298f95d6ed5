package com.ixrizo.yoyostatusvideos.helper;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The grid counterpart of WrapContentLinearLayoutManager: a layout pass that meets an
 * IndexOutOfBoundsException from a list changed without notify is logged instead of crashing.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("WrapContentLayout", "IndexOutOfBoundsException in RecyclerView", e);
        }
    }
}
