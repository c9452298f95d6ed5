// Stand-in for com.booking.rtlviewpager.RtlViewPager (RtlViewPager library): the app uses it as a
// plain ViewPager (setOffscreenPageLimit, setAdapter, SmartTabLayout.setViewPager), so it is one;
// pages keep their left-to-right order in every layout direction.
package com.booking.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
