package com.ixrizo.yoyostatusvideos.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The grid cell image of EntriesAdapter, inflated from its layout. Nothing sets a height ratio,
 * so it measures like a plain image view.
 */
public class DynamicHeightImageView extends AppCompatImageView {

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
