// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads), without an ad server: a
// banner slot that never receives an ad, so it stays empty (no children, no height).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served; the request is dropped and the slot stays empty. */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "AdView: no ad served (ads are not available in this build)");
    }
}
